// Stand-in for React Native's ViewManager: the host creates each view through createView, which
// gives the view its React tag as id.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.NativeModule;

import java.util.Map;

public abstract class ViewManager<T extends View> implements NativeModule {
    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(int reactTag, ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
