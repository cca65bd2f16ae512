// Stand-in for React Native's ReactContext: the host's context, with its current activity and the
// JavaScript modules, here one recorder of every event sent to JavaScript.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ReactContext extends ContextWrapper {
    private Activity currentActivity;
    private final RecordingJSModule jsModule;

    protected ReactContext(Context base, RecordingJSModule jsModule) {
        super(base);
        this.jsModule = jsModule;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The host calls it when an activity comes to the front. */
    public void onHostResume(Activity activity) {
        // This stub only stores the activity; React Native's ReactContext also calls its lifecycle
        // listeners' onHostResume here.
        currentActivity = activity;
    }

    public <T> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(jsModule);
    }
}
