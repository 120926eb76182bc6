/*
 * Stand-in for the host SDK's tracking event (the host SDK is not available here).
 */
package com.wa.sdk.track.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class WAEvent {
    private final String defaultEventName;
    private final float defaultValue;
    private final Map<String, Object> defaultEventValues;
    private final Map<String, String> channelEventNames;
    private final Set<String> disabledChannels;

    private WAEvent(Builder builder) {
        defaultEventName = builder.defaultEventName;
        defaultValue = builder.defaultValue;
        defaultEventValues = builder.defaultEventValues;
        channelEventNames = builder.channelEventNames;
        disabledChannels = builder.disabledChannels;
    }

    @Override
    public String toString() {
        return "WAEvent{name=" + defaultEventName + ", value=" + defaultValue + ", values=" + new TreeMap<>(defaultEventValues)
                + ", channelNames=" + channelEventNames + ", disabledChannels=" + disabledChannels + "}";
    }

    public static class Builder {
        private String defaultEventName;
        private float defaultValue;
        private Map<String, Object> defaultEventValues = new HashMap<>();
        private final Map<String, String> channelEventNames = new HashMap<>();
        private final Set<String> disabledChannels = new HashSet<>();

        public Builder setDefaultEventName(String name) {
            defaultEventName = name;
            return this;
        }

        public Builder setDefaultValue(float value) {
            defaultValue = value;
            return this;
        }

        public Builder setDefaultEventValues(Map<String, Object> values) {
            defaultEventValues = values;
            return this;
        }

        public Builder setChannelEventName(String channel, String name) {
            channelEventNames.put(channel, name);
            return this;
        }

        public Builder disableChannel(String channel) {
            disabledChannels.add(channel);
            return this;
        }

        public WAEvent build() {
            return new WAEvent(this);
        }
    }
}
