/*
 * Each test and the example builds one ReactHost. Its init clears the static TRTC and camera
 * state, so nothing from an earlier run leaks in, and then asks RtcxPackage for the managers.
 * Views come from createView already measured, idle runs the main looper, and events reads what
 * the recording JavaScript module collected.
 */
package com.veldalin.sns

import android.Manifest
import android.media.RingtoneManager
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.RecordingJSModule
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.veldalin.sns.rtcx.RtcxPackage
import com.tencent.trtc.TRTCCloud
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Does React Native's part, under Robolectric: starts MainActivity, makes the
 * ReactApplicationContext with it as the current activity, asks the package for its view
 * managers and puts the views they create into the activity, sized to the screen. The device's part is the ringtone
 * that the media player finds, the permissions a user grants and the camera's frames
 * (ShadowPreviewCamera).
 */
class ReactHost {
    /**
     * setup() takes the activity through create, start and resume before it is used as a context.
     */
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val reactContext = ReactApplicationContext(activity)
    val viewManagers: List<ViewManager<*>>
    /** Like React Native's views, the root lays out no child: the host sizes and places each. */
    private val root = object : FrameLayout(activity) {
        override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {}
    }
    /**
     * View tags start at 1 and grow by one per createView, so every view in a run has its own tag.
     */
    private var nextTag = 1

    init {
        // The shared TRTCCloud and the last previewing camera are static and outlive a test, so
        // both are cleared before anything asks for them.
        TRTCCloud.destroySharedInstance()
        ShadowPreviewCamera.previewing = null
        // This is done before the managers are made, so any manager created below already sees
        // this activity as the current one.
        reactContext.onHostResume(activity)
        viewManagers = RtcxPackage().createViewManagers(reactContext)
        activity.setContentView(root)
        val ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        // Registers the default ringtone with Robolectric's media player as 30000 ms long and
        // prepared with no delay, so TRTCViewModule's startRinging can set it as its data source
        // and prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, ringtone), ShadowMediaPlayer.MediaInfo(30000, 0))
    }

    /** Every event sent to JavaScript so far. */
    val events: List<RecordingJSModule.Event>
        get() = reactContext.getJSModule(RecordingJSModule::class.java).events

    /**
     * Returns the first manager of type T; when there is none of that type, first() throws
     * NoSuchElementException.
     */
    inline fun <reified T : ViewManager<*>> manager(): T = viewManagers.filterIsInstance<T>().first()

    /**
     * The root's onLayout places nothing, so this method gives the view an exact screen-sized
     * measure and lays it out at the origin itself; on a 720 x 1280 px screen the view gets
     * exactly 720 x 1280.
     */
    fun <V : View> createView(manager: ViewManager<V>): V {
        val view = manager.createView(nextTag++, ThemedReactContext(reactContext, activity))
        root.addView(view)
        val screen = activity.resources.displayMetrics
        view.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, screen.widthPixels, screen.heightPixels)
        return view
    }

    /**
     * Removing a view runs its detach callbacks, which the detach tests rely on.
     */
    fun removeView(view: View) = root.removeView(view)

    /** Detaches every view, as React Native does when the app closes. */
    fun close() = root.removeAllViews()

    /**
     * Grants the same four permissions that the preview asks for, so later permission checks pass
     * without a request.
     */
    fun grantPermissions() = shadowOf(activity.application).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Runs what the main thread has queued. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
