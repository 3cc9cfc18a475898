package com.rendanix.aoyuandata.common.event;

/**
 * What AppSession hands to its observers: the event's name and its data.
 */
public class NotifyEvent {
    private final String event;
    private final Object data;

    public NotifyEvent(String event, Object data) {
        this.event = event;
        this.data = data;
    }

    public boolean matches(String name) {
        return event.equals(name);
    }

    public Object getData() {
        return data;
    }
}
