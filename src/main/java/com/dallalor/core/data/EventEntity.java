/*
 * Immutable event posted through EventBus. The value can be null, as it is for the network-change
 * event, so subscribers cannot rely on it being set.
 */
package com.dallalor.core.data;

/**
 * EventBus 事件：key 区分事件，value 为可选的数据
 */
public class EventEntity {

    private final String key;
    private final Object value;

    public EventEntity(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
