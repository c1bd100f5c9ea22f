/*
 * Sets up the default EventBus with subscriber indexes, and wraps register and unregister so that
 * repeated or empty registrations do not throw. init has to run before the first
 * EventBus.getDefault call, because after that the default bus already exists and the indexes
 * passed here are dropped.
 */
package com.dallalor.core.util

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException
import org.greenrobot.eventbus.meta.SubscriberInfoIndex

/**
 * EventBus 注册管理。所有页面都会注册，没有 @Subscribe 方法的类和重复注册都直接忽略。
 */
object EventBusManager {

    fun init(indexList: List<SubscriberInfoIndex>) {
        val builder = EventBus.builder()
        for (index in indexList) {
            builder.addIndex(index)
        }
        try {
            builder.installDefaultEventBus()
        } catch (e: EventBusException) {
            // 默认 EventBus 已经建好（同一进程里再次初始化）
        }
    }

    fun register(subscriber: Any) {
        val eventBus = EventBus.getDefault()
        // EventBus throws when the same subscriber is registered twice, so this check comes first.
        if (eventBus.isRegistered(subscriber)) return
        try {
            eventBus.register(subscriber)
        } catch (e: EventBusException) {
            // 没有 @Subscribe 方法
        }
    }

    fun unregister(subscriber: Any) {
        val eventBus = EventBus.getDefault()
        if (eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber)
        }
    }
}
