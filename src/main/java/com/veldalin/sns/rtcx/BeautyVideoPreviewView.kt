/*
 * Hosts a camera preview with beauty adjustments as a React Native native view, backed by a TRTC
 * room and a TRTCVideoLayout. createViewInstance inflates the layout and keeps the layout, the
 * video view, the activity and the shared TRTCCloud in companion-object state, so every instance
 * of this manager shares them. The "sign" prop or openCamera supplies credentials, and a
 * permission check gates showPreview. If permissions are missing, showPreview runs later from the
 * permission callback. showPreview enters a room with custom capture and raises
 * onPreviewVideoAttach_Event to JS. The beauty methods rescale 0–100 values to 0–1 for videoView,
 * and detaching from the window tears down the camera, the room, the audio and the shared
 * TRTCCloud.
 */
package com.veldalin.sns.rtcx

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.faceunity.beautycontrolview.FilterEnum
import com.veldalin.sns.MainActivity
import com.veldalin.sns.R
import com.veldalin.sns.util.LogUtils
import com.veldalin.sns.util.ToastUtil
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef
import com.tencent.trtc.TRTCCloudListener

/**
 * Registers itself with the activity for permission results and with the video layout for FU
 * handler readiness, so both callbacks land in this manager.
 */
class BeautyVideoPreviewView(var mApplicationContext: ReactApplicationContext) : SimpleViewManager<LinearLayout>(), MainActivity.OnRequestPermissionResultListener, TRTCVideoLayout.OnFUHandlerInitializedListener {
    companion object {
        const val BEAUTY_VIEW = "BeautyVideoPreview"
        const val TAG = "BeautyVideoPreviewView"
        // TRTC SDKAppID（测试环境）
        private const val SDK_APP_ID_DEV = 0
        // TRTC SDKAppID（正式环境）
        private const val SDK_APP_ID = 0
        /**
         * These live in the companion object, so a second createViewInstance overwrites the
         * layout, video view and activity seen by all calls.
         */
        private var mLinearLayout: LinearLayout? = null
        private var currentActivity: MainActivity? = null
        /**
         * onRequestPermissionResult ignores any result whose code differs from this one.
         */
        private var REQ_PERMISSION_CODE = 0x1001
        private var isDev = false
        /**
         * Both stay empty until the prop or openCamera fills them. showPreview parses userId as
         * the room number, so it must hold digits by then.
         */
        private var mSign = ""
        private var userId = ""
        internal var mTRTCCloud: TRTCCloud? = null
        internal var videoView: TRTCVideoLayout? = null
    }


    protected override fun createViewInstance(reactContext: ThemedReactContext): LinearLayout {
        // Needs the current activity to be a MainActivity. A null or different activity makes this
        // cast throw.
        currentActivity = mApplicationContext.currentActivity as MainActivity

        mLinearLayout = object : LinearLayout(reactContext) {
            // requestLayout 之后手动 measure 和 layout，保证子 View 正常渲染
            override fun requestLayout() {
                super.requestLayout()
                // Posting defers the manual pass until the pending layout request has run.
                // Children added natively then get an EXACTLY measure at the current size, and
                // nothing is done while the wrapper still has zero width or height.
                post {
                    if (width > 0 && height > 0) {
                        val measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                        val measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                        measure(measuredWidth, measuredHeight)
                        layout(left, top, right, bottom)
                    }
                }
            }

            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                LogUtils.d(TAG, "onAttachedToWindow  FrameLayout")
            }

            override fun onDetachedFromWindow() {
                super.onDetachedFromWindow()
                LogUtils.d(TAG, "onDetachedFromWindow  FrameLayout")
                // Teardown order: close the camera, leave the room, stop the microphone, and only
                // then destroy the shared instance that the earlier calls use.
                videoView?.closeCamera()
                mTRTCCloud?.exitRoom()
                mTRTCCloud?.stopLocalAudio()
                TRTCCloud.destroySharedInstance()
            }

        }
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mLinearLayout?.layoutParams = layoutParams

        // Inflated with a null root, so the inflated view is added to the wrapper without its own
        // layout params.
        val layoutBeautyVideoPreivew = LayoutInflater.from(reactContext.currentActivity).inflate(R.layout.layout_beauty_video_preivew, null)
        videoView = layoutBeautyVideoPreivew.findViewById(R.id.trtc_video_layout)
        mLinearLayout?.addView(layoutBeautyVideoPreivew)

        // The shared instance is what the detach handler later destroys; the next
        // createViewInstance obtains a new one.
        mTRTCCloud = TRTCCloud.sharedInstance(reactContext)
        videoView?.setOnFUHandlerInitializedListener(this)
        currentActivity?.setOnRequestPermissionResultListener(this)
        return mLinearLayout!!
    }

    @ReactMethod
    fun closeCameraPreview() {
        videoView?.closeCamera()
    }

    @ReactMethod
    fun updateBeautyWhite(level: Float) {
        LogUtils.i(TAG, "Hello=====$level")
        videoView?.onColorLevelSelected(level / 100)
    }

    @ReactMethod
    fun updateBlurLevel(level: Float) {
        videoView?.onBlurLevelSelected(level / 100)
    }

    @ReactMethod
    fun updateRedLevel(level: Float) {
        videoView?.onRedLevelSelected(level / 100)

    }

    @ReactMethod
    fun updateBrightEye(level: Float) {
        videoView?.onBrightEyesSelected(level / 100)
    }

    @ReactMethod
    fun updateBeautyTeeth(level: Float) {
        videoView?.onBeautyTeethSelected(level / 100)
    }


    @ReactMethod
    fun updateEyeBigger(level: Float) {
        videoView?.onEnlargeEyeSelected(level / 100)
    }


    @ReactMethod
    fun updateCheekThinner(level: Float) {
        videoView?.onCheekThinSelected(level / 100)
    }


    @ReactMethod
    fun updateChinLevel(level: Float) {
        videoView?.onChinLevelSelected(level / 100)
    }


    @ReactMethod
    fun updateForeheadLevel(level: Float) {
        videoView?.onForeheadLevelSelected(level / 100)
    }


    @ReactMethod
    fun updateThinNoseLevel(level: Float) {
        videoView?.onThinNoseLevelSelected(level / 100)
    }


    @ReactMethod
    fun updateMouthShapeLevel(level: Float) {
        videoView?.onMouthShapeSelected(level / 100)
    }


    @ReactMethod
    fun setFilterName(index: Int) {
        // Indexes into the type-1 filter list. A negative index is ignored, but an index at or
        // past the list size throws.
        val filterList = FilterEnum.getFiltersByFilterType(1)
        if (index >= 0) {
            LogUtils.d(TAG, "Filter设置了 filter.length=${filterList.size} 索引=${index}")

            videoView?.onFilterSelected(filterList[index])
            if (videoView != null) {
                LogUtils.d(TAG, "Filter设置了 不为null")
            } else {
                LogUtils.d(TAG, "Filter设置了 is null ~~~~~~~~~~~~~~")
            }
        }
    }


    @ReactMethod
    fun setFilterLevel(level: Float) {
        LogUtils.d(TAG, "Filter设置了 值是${level}")
        videoView?.onFilterLevelSelected(level / 100)
    }

    @ReactMethod
    fun openCamera(sign: String) {
        mSign = sign
        if (checkPermission()) {
            showPreview()
        } else {
            ToastUtil.showKevinToast(mApplicationContext, "请打开相机权限")
        }
    }

    @ReactProp(name = "sign")
    fun setPreview(view: LinearLayout?, config: ReadableMap) {
        mSign = config.getString("sign")!!
        userId = config.getString("userId")!!
        isDev = config.getBoolean("isDev")
        LogUtils.d(TAG, "userId=${userId},isDev=${isDev}")

        if (checkPermission()) {
            showPreview()
        } else {
            ToastUtil.showKevinToast(mApplicationContext, "请打开相机权限")
        }
    }

    /**
     * Builds room parameters from the stored credentials, picking the dev or production app id by
     * isDev. Custom capture is enabled so the SDK takes frames pushed by the app rather than
     * opening the camera itself, and the camera view is added before entering the room.
     */
    private fun showPreview() {
        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = if (isDev) {
            SDK_APP_ID_DEV
        } else {
            SDK_APP_ID
        }
        params.userId = userId
        params.userSig = mSign
        // For example, userId "10023" gives room 10023, so each user previews in a room numbered
        // by their own id.
        params.roomId = userId.toInt()
        params.streamId = ""
        mTRTCCloud?.setLocalViewFillMode(TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FILL)
        mTRTCCloud?.enableCustomVideoCapture(true)
        videoView?.addCameraView(userId)
        mTRTCCloud?.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL)
        mTRTCCloud?.startLocalAudio()
        // The listener is attached after enterRoom is called; room entry and errors arrive through
        // it.
        mTRTCCloud?.setListener(object : TRTCCloudListener() {
            override fun onEnterRoom(result: Long) {
                super.onEnterRoom(result)
                LogUtils.d(TAG, "进房成功")
                // Targets the wrapper's view id so the event reaches the JS component that owns
                // this preview.
                mApplicationContext.getJSModule(RCTEventEmitter::class.java)
                        .receiveEvent(mLinearLayout!!.getId(), "onPreviewVideoAttach_Event", Arguments.createMap())
            }

            override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
                super.onError(errCode, errMsg, extraInfo)
                LogUtils.d(TAG, "errorCode=${errCode}, errorMsg=${errMsg}")
                // Errors only produce a log and a toast; no event is sent to JS.
                ToastUtil.showKevinToast(mApplicationContext, "开启预览失败errorCode=${errCode}")
            }
        })
    }

    /**
     * Maps the native event name to the JS prop onPreviewVideoAttach.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any>? {
        val builder = MapBuilder.builder<String, Any>()
        builder.put("onPreviewVideoAttach_Event", MapBuilder.of("registrationName", "onPreviewVideoAttach"))
        return builder.build()
    }

    /**
     * 动态申请权限
     */
    private fun checkPermission(): Boolean {
        // Before Android 6.0 permissions are granted at install time, so the check falls through
        // to true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            val permissionsList = mutableListOf<String>()
            if (ActivityCompat.checkSelfPermission(currentActivity!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (ActivityCompat.checkSelfPermission(currentActivity!!, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.CAMERA)
            if (ActivityCompat.checkSelfPermission(currentActivity!!, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.RECORD_AUDIO)

            if (ActivityCompat.checkSelfPermission(currentActivity!!, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED)
                permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE)



            // Requests every missing permission at once and returns false. The preview then starts
            // from onRequestPermissionResult instead of from the caller.
            if (permissionsList.size != 0) {
                ActivityCompat.requestPermissions(currentActivity!!, permissionsList.toTypedArray(), REQ_PERMISSION_CODE)
                return false
            }
        }
        return true
    }

    override fun onRequestPermissionResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        // Collects the granted entries so their count can be compared with the total.
        val list = mutableListOf<Int>()
        if (requestCode == REQ_PERMISSION_CODE && grantResults != null) {
            LogUtils.d(TAG, "grantResults.size=${grantResults.size}")
            for (x in grantResults) {
                LogUtils.i(TAG, "x=${x}")
                if (x == PackageManager.PERMISSION_GRANTED) {
                    list.add(x)
                }
            }
            LogUtils.d(TAG, "list.size=${list.size},grantResults.size=${grantResults.size}")

            // Preview starts only when grantResults is non-empty and every entry is granted.
            if (grantResults.isNotEmpty() && list.size == grantResults.size) {
                showPreview()
            } else {
                LogUtils.i(TAG, "失败了")
            }
        } else {
            LogUtils.i(TAG, "去授权相关权限")
        }
    }

    override fun onFUHandlerInitialized() {
        // Sends the same event as onEnterRoom, so JS can receive onPreviewVideoAttach twice for
        // one preview.
        mApplicationContext.getJSModule(RCTEventEmitter::class.java)
                .receiveEvent(mLinearLayout!!.getId(), "onPreviewVideoAttach_Event", Arguments.createMap())
    }

    override fun getName(): String {
        // The name JS uses to refer to this native view.
        return BEAUTY_VIEW
    }


}
