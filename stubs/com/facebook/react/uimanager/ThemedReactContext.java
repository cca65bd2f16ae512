// Stand-in for React Native's ThemedReactContext: the context a view is created with; it answers
// with the ReactApplicationContext's activity and JavaScript modules.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {
    private final ReactApplicationContext reactApplicationContext;

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base) {
        super(base, null);
        this.reactApplicationContext = reactApplicationContext;
    }

    @Override
    public Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }

    @Override
    public <T> T getJSModule(Class<T> moduleInterface) {
        return reactApplicationContext.getJSModule(moduleInterface);
    }
}
