// Part of the React Native stand-in: what getJSModule hands back. It records each event sent to
// JavaScript, in order, so that tests and the example read them.
package com.facebook.react.bridge;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.List;

public class RecordingJSModule implements RCTEventEmitter, DeviceEventManagerModule.RCTDeviceEventEmitter {
    public final List<Event> events = new ArrayList<>();

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        events.add(new Event(eventName, targetTag, event));
    }

    @Override
    public void emit(String eventName, Object data) {
        events.add(new Event(eventName, -1, data));
    }

    public static final class Event {
        public final String name;
        /** The view an event of RCTEventEmitter is sent to; -1 for a device event. */
        public final int viewTag;
        public final Object data;

        Event(String name, int viewTag, Object data) {
            this.name = name;
            this.viewTag = viewTag;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + (viewTag == -1 ? "" : " to view " + viewTag) + ": " + data;
        }
    }
}
