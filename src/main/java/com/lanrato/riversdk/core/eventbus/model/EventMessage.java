package com.lanrato.riversdk.core.eventbus.model;

/**
 * An event posted on the RiverEventBus: its type (LOGIN, LOGOUT, SWITCH_ACCOUNT, ENTER_SERVER)
 * and the data handed to the subscribers of that type.
 */
public class EventMessage {
    private final String eventType;
    private final Object data;

    public EventMessage(String eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }

    public String getEventType() {
        return eventType;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "EventMessage{eventType=" + eventType + ", data=" + data + "}";
    }
}
