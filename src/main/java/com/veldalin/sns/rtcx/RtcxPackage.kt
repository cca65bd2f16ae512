/*
 * Both methods build new instances on every call, so the native module and the view manager of one
 * class are different objects. TRTCViewModule keeps its call state in its companion object, which
 * both of its instances share.
 */
package com.veldalin.sns.rtcx

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * What React Native asks for this app's native parts: the preview and call view managers, which
 * are also the modules that JavaScript calls their @ReactMethods on.
 */
class RtcxPackage : ReactPackage {

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        return mutableListOf(BeautyVideoPreviewView(reactContext), TRTCViewModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*>> {
        return mutableListOf(BeautyVideoPreviewView(reactContext), TRTCViewModule(reactContext))
    }
}
