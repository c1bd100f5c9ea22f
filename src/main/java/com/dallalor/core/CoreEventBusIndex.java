/*
 * Gives EventBus an empty subscriber index, so getSubscriberInfo returns null for every class and
 * EventBus finds @Subscribe methods by reflection instead.
 */
package com.dallalor.core;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * EventBus 订阅者索引（core 库）。core 库的类没有 @Subscribe 方法，所以表为空。
 */
public class CoreEventBusIndex implements SubscriberInfoIndex {
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        return SUBSCRIBER_INDEX.get(subscriberClass);
    }
}
