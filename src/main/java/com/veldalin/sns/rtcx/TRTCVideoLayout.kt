/*
 * Hosts a two-party video call: the local camera view and one remote view, with one filling the
 * screen and the other shown as a small rounded window that can be dragged. A placeholder image
 * takes the remote slot while no remote user is present. Construction builds the views, their
 * gesture handling, the custom camera capture and the custom renderer, but adds no child views;
 * addCameraView, addTxVideo and removeTxVideo attach them and bind the two entries in
 * mLayoutEntityList. switchVideoView swaps which view is full screen, tracked by the companion
 * flag isCameraBig. Beauty callbacks reach FURenderer only after its handler reports ready, and
 * setOnShotPreview turns one preview frame into an uploaded JPEG whose URL goes back through a
 * callback.
 */
package com.veldalin.sns.rtcx

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.os.Environment
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.facebook.react.bridge.Callback
import com.faceunity.beautycontrolview.FURenderer
import com.faceunity.beautycontrolview.OnFaceUnityControlListener
import com.faceunity.beautycontrolview.entity.Effect
import com.faceunity.beautycontrolview.entity.Filter
import com.google.gson.Gson
import com.veldalin.sns.R
import com.veldalin.sns.rtcx.customCapture.RenderVideoFrame
import com.veldalin.sns.rtcx.customCapture.SendCustomCameraData
import com.veldalin.sns.util.DeviceUtils
import com.veldalin.sns.util.LogUtils
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.upyun.library.common.UploadEngine
import com.upyun.library.listener.UpCompleteListener
import com.upyun.library.listener.UpProgressListener
import com.upyun.library.utils.UpYunUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Implements OnFaceUnityControlListener so a beauty control panel can drive the renderer through
 * this view. Implements OnCameraSwitchListener so the capture object can report when the camera
 * closes or opens.
 */
open class TRTCVideoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs), OnFaceUnityControlListener, SendCustomCameraData.OnCameraSwitchListener {
    private var mCustomRender: RenderVideoFrame? = null
    private var mCustomCameraCapture: SendCustomCameraData? = null

    private var mCustomRemoteRenderMap: HashMap<String, RenderVideoFrame>? = null

    private var mTRTCCloud: TRTCCloud? = null
    private var mScreenWidth: Int = 0

    private var isRemoteUserEnter = false
    /**
     * Holds two slots, filled in initView: the local one (index 0, type 0) and the remote one
     * (index 1, type 1). An entry whose userId is empty is unbound and can be claimed by
     * addCameraView or addTxVideo.
     */
    private var mLayoutEntityList: MutableList<TRTCLayoutEntity>? = null

    /**
     * Both views are public and can be null after onDetachedFromWindow, so callers outside this
     * class must check them.
     */
    var txLocalVideoView: TXCloudVideoView? = null
    var txCloudVideoView: TXCloudVideoView? = null

    private var listener: OnBigVideoClickListener? = null
    /**
     * Tagged "placeholderImage" so that findViewWithTag can tell whether it is currently a child
     * of this layout.
     */
    var imageView: ImageView? = null
    private val mPreviewSize = intArrayOf(720, 1280)

    /**
     * Width of the small window in pixels. The height is recomputed in initView to match the
     * screen's aspect ratio.
     */
    private val smallVideoWidth = 300
    private var smallVideoHeight = 500

    private var previewWidth: Int = 0
    private var previewHeight: Int = 0
    private var leftMargin: Int = 0
    private var topMargin: Int = 0
    private var rightMargin: Int = 0
    private var bottomMargin: Int = 0

    /**
     * One shared full-screen params object, handed to whichever view is currently big.
     */
    private val mLayoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

    /**
     * One shared small-window params object. Its margins follow the last drag, so a view made
     * small by a later swap appears where the window was last left.
     */
    private var mSmallLayoutParams = RelativeLayout.LayoutParams(smallVideoWidth, smallVideoHeight)

    /**
     * Set only by the FURenderer handler callback. Every beauty setter checks it before
     * forwarding.
     */
    private var isHandlerInitialized = false
    private var handlerListener: OnFUHandlerInitializedListener? = null

    private var fuRenderer: FURenderer? = null

    init {
        initView(context)
    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.i(TAG, "onAttachedToWindow")
    }

    /**
     * initView runs only from init, so after this clean-up the views and layout entries are not
     * rebuilt for this instance. Resetting the shared isCameraBig flag also affects any other
     * instance.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.i(TAG, "onDetachedFromWindow")
        removeAllViews()
        txLocalVideoView = null
        txCloudVideoView = null
        mLayoutEntityList!!.clear()
        isCameraBig = true
    }

    /**
     * Takes sizes from the device and builds the local view, the remote view and the placeholder.
     * It then creates the TRTC, capture and render objects and registers the renderer and camera
     * listeners. Nothing is added to the layout here.
     */
    private fun initView(context: Context) {
        LogUtils.i(TAG, "initView")

        setBackgroundColor(Color.WHITE)

        previewWidth = DeviceUtils.getScreenWidth(context)
        previewHeight = DeviceUtils.getRealScreenHeight(context)
        mScreenWidth = DeviceUtils.getScreenWidth(context)

        // Keeps the small window at the screen's aspect ratio. For example, a 1080 x 2340 screen
        // gives 2340 * 300 / 1080 = 650 px with integer division.
        smallVideoHeight = previewHeight * smallVideoWidth / previewWidth
        mSmallLayoutParams = RelativeLayout.LayoutParams(smallVideoWidth, smallVideoHeight)

        // 设置右上角小画面距离右边以及上边的距离，单位是像素

        leftMargin = mScreenWidth - smallVideoWidth - DeviceUtils.dpTpx(context, 10)
        // Also serves as the smallest top gap and the smallest bottom gap when the small window is
        // dragged.
        topMargin = DeviceUtils.dip2px(context, 90f)
        mLayoutEntityList = ArrayList()

        // local video
        var entity: TRTCLayoutEntity

        txLocalVideoView = TXCloudVideoView(context)

        txLocalVideoView!!.outlineProvider = VideoViewOutlineProvider(0f)  //本地画面初始为全屏，不设圆角
        txLocalVideoView!!.clipToOutline = true  // 这两个值不可漏掉
        txLocalVideoView!!.layoutParams = mLayoutParams
        // The local slot starts with an empty userId until addCameraView binds it.
        entity = TRTCLayoutEntity()
        entity.index = 0
        entity.txLayout = txLocalVideoView
        entity.type = 0
        mLayoutEntityList!!.add(entity)

        // remote video
        entity = TRTCLayoutEntity()
        entity.index = 1
        txCloudVideoView = TXCloudVideoView(context)

        txCloudVideoView!!.outlineProvider = VideoViewOutlineProvider(20f)  //为远端小窗口设置圆角
        txCloudVideoView!!.clipToOutline = true  // 这两个值不可漏掉

        // rightMargin and bottomMargin are never assigned and stay 0. Only the left and top
        // margins place the small window.
        mSmallLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin)
        txCloudVideoView!!.layoutParams = mSmallLayoutParams
        entity.txLayout = txCloudVideoView
        entity.type = 1
        mLayoutEntityList!!.add(entity)

        //占位图片
        imageView = ImageView(context)
        imageView!!.outlineProvider = VideoViewOutlineProvider(20f)  //为占位图小窗口设置圆角
        imageView!!.clipToOutline = true  // 这两个值不可漏掉
        // The placeholder shares the same params object as txCloudVideoView, so both start in the
        // same corner.
        imageView!!.layoutParams = mSmallLayoutParams
        imageView!!.setTag("placeholderImage")
        imageView!!.setBackgroundResource(R.drawable.ic_close_camera_tips)

        // Must run after the three views above exist, because it attaches touch listeners to each
        // of them with !!.
        initGestureListener()

        // Init TRTC SDK
        mTRTCCloud = TRTCCloud.sharedInstance(context)

        // Init custom camera for video capture
        mCustomCameraCapture = SendCustomCameraData(context)
        // Init custom render for video render preview
        mCustomRender = RenderVideoFrame()


        // Init custom renders for remote video views
        mCustomRemoteRenderMap = HashMap()

        // If handlerListener is not yet set when the handler reports ready, only
        // isHandlerInitialized records it. A listener registered later is not called for that
        // event.
        fuRenderer = mCustomCameraCapture?.fURenderer
        fuRenderer?.setOnHandlerInitializedListener( object : FURenderer.OnHandlerInitializedListener {
            override fun onHandlerInitialize() {
                isHandlerInitialized = true
                handlerListener?.onFUHandlerInitialized()
            }
        })
        mCustomCameraCapture?.setOnCameraSwitchListener(this)

    }

    val fURender: FURenderer?
        get() = fuRenderer

    /**
     * Sets up three detectors with the same drag clamping. The remote view and the placeholder can
     * be dragged only while the camera is big, since they are the small window then. The local
     * view can be dragged only while the camera is small. A tap on whichever view is small swaps
     * the two; a tap on the full-screen view calls the OnBigVideoClickListener.
     */
    private fun initGestureListener() {
        val marginValue = DeviceUtils.dpTpx(context, 10)
        LogUtils.i("TRTCVideo", "screenWidth=" + DeviceUtils.getScreenWidth(context) + ",screenHeight=" + DeviceUtils.getScreenHeight(context))
        val gestureDetector = GestureDetector(getContext(), object : GestureDetector.SimpleOnGestureListener() {
            // Returning true for the down event makes onTouch return true. The view then keeps
            // receiving the move and up events that the scroll and tap callbacks need.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (isCameraBig) {
                    switchVideoView()
                } else {
                    listener?.onBigVideoClick()
                }
                return true
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if (e1 == null) return false
                if (isCameraBig) {
                    if (txCloudVideoView!!.layoutParams is RelativeLayout.LayoutParams) {
                        val params = txCloudVideoView!!.layoutParams as RelativeLayout.LayoutParams
                        // Adds the offset between the gesture's down event and the current event,
                        // in view coordinates, to the current margins.
                        val left = (params.leftMargin + (e2.x - e1.x)).toInt()
                        val top = (params.topMargin + (e2.y - e1.y)).toInt()
                        // Clamps the left margin to [marginValue, screenWidth - marginValue -
                        // 300]. For example, with a 1080 px screen and marginValue 30, a computed
                        // left of 800 becomes 750 and 10 becomes 30.
                        if (left < marginValue) {
                            params.leftMargin = marginValue
                        } else if (left > DeviceUtils.getScreenWidth(context) - marginValue - smallVideoWidth) {
                            params.leftMargin = DeviceUtils.getScreenWidth(context) - marginValue - smallVideoWidth
                        } else {
                            params.leftMargin = left
                        }
                        // Clamps the top margin to [topMargin, screenHeight - topMargin -
                        // smallVideoHeight], keeping the window clear of the top and bottom by the
                        // same gap.
                        if (top < topMargin) {
                            params.topMargin = topMargin
                        } else if (top > DeviceUtils.getScreenHeight(context) - topMargin - smallVideoHeight) {

                            params.topMargin = DeviceUtils.getScreenHeight(context) - topMargin - smallVideoHeight
                        } else {
                            params.topMargin = top
                        }

                        LogUtils.d("TRTCVideoLayout", "topMargin=$topMargin,leftMargin=$leftMargin")

                        // Copies the clamped position into the shared small params, so a later
                        // swap puts the small view at the same spot.
                        mSmallLayoutParams.setMargins(params.leftMargin, params.topMargin, rightMargin, bottomMargin)
                        txCloudVideoView!!.layoutParams = params
                    }
                }
                return true
            }
        })
        txCloudVideoView!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                return gestureDetector.onTouchEvent(motionEvent)
            }
        })

        // Same tap and drag logic as the remote view, for the placeholder that stands in the
        // remote slot.
        val placeholderGestureDetector = GestureDetector(getContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (isCameraBig) {
                    switchVideoView()
                } else {
                    listener?.onBigVideoClick()
                }
                return true
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if (e1 == null) return false

                if (isCameraBig) {
                    if (imageView!!.layoutParams is RelativeLayout.LayoutParams) {
                        val params = imageView!!.layoutParams as RelativeLayout.LayoutParams
                        val left = (params.leftMargin + (e2.x - e1.x)).toInt()
                        val top = (params.topMargin + (e2.y - e1.y)).toInt()
                        if (left < marginValue) {
                            params.leftMargin = marginValue
                        } else if (left > DeviceUtils.getScreenWidth(context) - marginValue - smallVideoWidth) {
                            params.leftMargin = DeviceUtils.getScreenWidth(context) - marginValue - smallVideoWidth
                        } else {
                            params.leftMargin = left
                        }
                        if (top < topMargin) {
                            params.topMargin = topMargin
                        } else if (top > DeviceUtils.getScreenHeight(context) - topMargin - smallVideoHeight) {
                            params.topMargin = DeviceUtils.getScreenHeight(context) - topMargin - smallVideoHeight
                        } else {
                            params.topMargin = top
                        }

                        LogUtils.d("TRTCVideoLayout", "topMargin=$topMargin,leftMargin=$leftMargin")

                        mSmallLayoutParams.setMargins(params.leftMargin, params.topMargin, rightMargin, bottomMargin)
                        imageView!!.layoutParams = params
                    }
                }
                return true
            }

        })

        imageView!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                return placeholderGestureDetector.onTouchEvent(motionEvent)
            }
        })


        // Conditions are inverted here because the local view is the small window only when
        // isCameraBig is false.
        val localGestureDetector = GestureDetector(getContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (!isCameraBig) {
                    switchVideoView()
                } else {
                    listener?.onBigVideoClick()
                }
                return true
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if (e1 == null) return false
                if (!isCameraBig) {
                    if (txLocalVideoView!!.layoutParams is RelativeLayout.LayoutParams) {
                        val params = txLocalVideoView!!.layoutParams as RelativeLayout.LayoutParams
                        val left = (params.leftMargin + (e2.x - e1.x)).toInt()
                        val top = (params.topMargin + (e2.y - e1.y)).toInt()
                        if (left < marginValue) {
                            params.leftMargin = marginValue
                        } else if (left > DeviceUtils.getScreenWidth(context) - marginValue - smallVideoWidth) {
                            params.leftMargin = DeviceUtils.getScreenWidth(context) - marginValue - smallVideoWidth
                        } else {
                            params.leftMargin = left
                        }
                        if (top < topMargin) {
                            params.topMargin = topMargin
                        } else if (top > DeviceUtils.getScreenHeight(context) - topMargin - smallVideoHeight) {
                            params.topMargin = DeviceUtils.getScreenHeight(context) - topMargin - smallVideoHeight
                        } else {
                            params.topMargin = top
                        }
                        mSmallLayoutParams.setMargins(params.leftMargin, params.topMargin, rightMargin, bottomMargin)
                        txLocalVideoView!!.layoutParams = params
                    }
                }
                return true
            }
        })
        txLocalVideoView!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                return localGestureDetector.onTouchEvent(motionEvent)
            }
        })
    }

    fun showBarrier(isShow: Boolean, tag: String) {
        mCustomCameraCapture?.showBarrier(isShow, tag)
    }

    /**
     * True while the local camera fills the layout.
     */
    val cameraWindowStatus: Boolean
        get() = isCameraBig

    /**
     * When the camera is reported closed, this returns at once and c is never invoked. Otherwise
     * the capture object delivers one preview frame to the callback below.
     */
    fun setOnShotPreview(key: String, c: Callback) {
        if (isCameraClose) return
        mCustomCameraCapture?.setOneShotPreviewCallback(object : Camera.PreviewCallback {
            override fun onPreviewFrame(nv21Data: ByteArray?, camera: Camera?) {
                // A frame that arrives without a camera also returns without invoking c.
                if (camera == null) {
                    return
                }

                try {
                    val parameters = camera.parameters
                    if (parameters != null) {
                        val size = parameters.previewSize
                        // Wraps the NV21 frame, compresses the whole preview area to JPEG at
                        // quality 80, and decodes it as RGB_565, which uses 2 bytes per pixel
                        // instead of 4.
                        val image = YuvImage(nv21Data, ImageFormat.NV21, size.width, size.height, null)
                        val stream = ByteArrayOutputStream()
                        image.compressToJpeg(Rect(0, 0, size.width, size.height), 80, stream)
                        val opts = BitmapFactory.Options()
                        opts.inPreferredConfig = Bitmap.Config.RGB_565
                        val bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size(), opts)
                        val matrix = Matrix()                                                   // 旋转90度
                        // Rotates -90 degrees with filtering, so a 1280 x 720 preview becomes a
                        // 720 x 1280 portrait bitmap.
                        matrix.postRotate(-90f)
                        val bmpRotated = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)

                        // Uses a fixed file name under a folder named after the package, so each
                        // shot overwrites the previous temporary file.
                        val imagePath = Environment.getExternalStorageDirectory().toString() + File.separator + context.packageName + File.separator + "Temp.jpg"
                        LogUtils.d(TAG, "imagePath==$imagePath")

                        // saveBitmap recycles bmpRotated, so it must not be used after this call.
                        val file = saveBitmap(bmpRotated, imagePath)

                        if (file != null) {
                            val params = HashMap<String, Any>()
                            // save-key is the caller's key and decides where the upload is stored.
                            // The operator credential is passed through UpYunUtils.md5 before the
                            // form upload.
                            params["bucket"] = "YOUR_UPYUN_BUCKET"
                            params["save-key"] = key

                            // The upload runs asynchronously. Its completion deletes the temporary
                            // file whether or not the upload succeeded.
                            UploadEngine.getInstance().formUpload(file, params, "YOUR_UPYUN_OPERATOR", UpYunUtils.md5("YOUR_UPYUN_PASSWORD"), object : UpCompleteListener {
                                override fun onComplete(isSuccess: Boolean, result: String?) { // 成功或失败的处理
                                    val f = File(imagePath)
                                    if (f.exists()) {
                                        if (f.delete()) {
                                            LogUtils.d(TAG, "delete success")
                                        } else {
                                            LogUtils.d(TAG, "delete failed")
                                        }
                                    }
                                    // c is a React Native callback and may be invoked once. Each
                                    // branch invokes it once: with the uploaded url, or with "" on
                                    // upload failure, when no file was saved or when the frame
                                    // could not be made into one.
                                    if (isSuccess) {
                                        // Parses the JSON response with Gson into UpResult and
                                        // passes its url field back to the caller.
                                        val upResult = Gson().fromJson(result, UpResult::class.java)
                                        LogUtils.d(TAG, "Hello==============Hello========http://media.example" + upResult.url)
                                        c.invoke(upResult.url)
                                    } else {
                                        c.invoke("")
                                    }
                                }
                            }, object : UpProgressListener {
                                override fun onRequestProgress(bytesWrite: Long, contentLength: Long) {
                                }
                            })

                        } else {
                            c.invoke("")
                        }
                        stream.close()
                    }

                } catch (e: Exception) {
                    // Any exception while converting, saving or starting the upload reports an
                    // empty string to c.
                    e.printStackTrace()
                    c.invoke("")
                }
            }
        })
    }

    /**
     * Needs mounted external storage. It creates the parent folders and the file if they are
     * missing, then writes the bitmap as JPEG at quality 40. It recycles the bitmap it was given,
     * so callers must not use that bitmap afterwards. Returns the file, or null when storage is
     * not mounted or an IOException occurs.
     */
    fun saveBitmap(bitmap: Bitmap, path: String): File? {
        val status = Environment.getExternalStorageState()
        if (status == Environment.MEDIA_MOUNTED) {
            try {
                val filename = File(path)
                if (!filename.exists()) {
                    filename.parentFile.mkdirs()
                    filename.createNewFile()
                }
                val fos = FileOutputStream(filename)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, fos)
                fos.flush()
                fos.close()
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
                Log.i("tag", "saveBitmap success: " + filename.absolutePath)
                return filename
            } catch (e: IOException) {
                Log.e("tag", "saveBitmap: " + e.message)
                return null
            }

        } else {
            Log.e("tag", "saveBitmap failure : sdcard not mounted")
            return null
        }
    }


    fun switchVideoView() {
        LogUtils.i("TRTCVideoLayout", "isCameraBig=$isCameraBig")

        // Returns null once addTxVideo has removed the placeholder. The swap then pairs the local
        // view with txCloudVideoView instead of the image.
        val placeholderImage = findViewWithTag<ImageView>("placeholderImage")
        if (placeholderImage != null) {
            // Each branch exchanges the full and small params and the corner radii. It then brings
            // the newly small view to the front so it draws over the full one, and flips
            // isCameraBig.
            if (isCameraBig) {
                //set local userId small
                txLocalVideoView!!.layoutParams = mSmallLayoutParams
                imageView!!.layoutParams = mLayoutParams
                txLocalVideoView!!.outlineProvider = VideoViewOutlineProvider(20f)
                imageView!!.outlineProvider = VideoViewOutlineProvider(0f)
                bringChildToFront(txLocalVideoView)
                isCameraBig = false
            } else {
                //set local userId big
                txLocalVideoView!!.layoutParams = mLayoutParams
                imageView!!.layoutParams = mSmallLayoutParams
                txLocalVideoView!!.outlineProvider = VideoViewOutlineProvider(0f)
                imageView!!.outlineProvider = VideoViewOutlineProvider(20f)
                bringChildToFront(imageView)
                isCameraBig = true
            }


        } else {
            if (isCameraBig) {
                //set local userId small
                txLocalVideoView!!.layoutParams = mSmallLayoutParams
                txCloudVideoView!!.layoutParams = mLayoutParams
                txLocalVideoView!!.outlineProvider = VideoViewOutlineProvider(20f)
                txCloudVideoView!!.outlineProvider = VideoViewOutlineProvider(0f)
                bringChildToFront(txLocalVideoView)
                isCameraBig = false
            } else {
                //set local userId big
                txLocalVideoView!!.layoutParams = mLayoutParams
                txCloudVideoView!!.layoutParams = mSmallLayoutParams
                txLocalVideoView!!.outlineProvider = VideoViewOutlineProvider(0f)
                txCloudVideoView!!.outlineProvider = VideoViewOutlineProvider(20f)
                bringChildToFront(txCloudVideoView)
                isCameraBig = true
            }
        }
        LogUtils.d("TRTCVideoLayout", "isCameraBig=$isCameraBig")
    }

    fun switchBarrier() {

    }

    /**
     * Switching goes through the capture object, which may report a close or open back through
     * onCameraSwitchListener.
     */
    fun switchCameraVideoView() {
        mCustomCameraCapture?.changeCamera()
    }

    /**
     * 启动摄像头预览
     */
    fun openCameraPreview() {
        // Use custom rendering to preview the video
        mCustomCameraCapture?.start()
        // Routes TRTC's local video frames to mCustomRender, which draws them on the TextureView
        // started below.
        mTRTCCloud?.setLocalVideoRenderListener(2, 3, mCustomRender)
        // Unlike addCameraView, this always makes the local view full screen and neither adds it
        // to this layout nor binds a layout entry.
        if (null != mCustomRender) {
            val localSurfaceView = TextureView(context)
            txLocalVideoView!!.addVideoView(localSurfaceView)
            mCustomRender!!.start(localSurfaceView)
            txLocalVideoView!!.layoutParams = mLayoutParams
            bringChildToFront(txLocalVideoView)
        }
    }


    /**
     * Starts capture and attaches a new TextureView for local rendering. The local view is sized
     * according to isCameraBig. The view is added to the layout only while the local entry is
     * still unbound, so a second call does not add it twice.
     */
    fun addCameraView(userId: String) {
        LogUtils.d("Beauty", "addCameraView")
        mCustomCameraCapture?.start()

        mTRTCCloud?.setLocalVideoRenderListener(2, 3, mCustomRender)
        // Use custom rendering to preview the video
        if (null != mCustomRender) {
            LogUtils.d("Beauty", "addCameraView111111111111")
            val localSurfaceView = TextureView(context)
            txLocalVideoView!!.addVideoView(localSurfaceView)
            mCustomRender!!.start(localSurfaceView)
            if (isCameraBig) {
                txLocalVideoView!!.layoutParams = mLayoutParams
            } else {
                txLocalVideoView!!.layoutParams = mSmallLayoutParams
            }
            for (entity in mLayoutEntityList!!) {
                if ("" == entity.userId && entity.txLayout == txLocalVideoView) {
                    entity.userId = userId
                    entity.index = 0
                    addView(txLocalVideoView)
                }
            }
            // Brings the local view to the front so that, when it is the small window, it draws
            // above the remote view.
            bringChildToFront(txLocalVideoView)
        }
    }

    /**
     * Removes the placeholder if it is attached and binds the remote slot to userId. Only an entry
     * with an empty userId and type 1 matches, so a second remote user arriving while one is bound
     * changes nothing.
     */
    fun addTxVideo(userId: String) {
        val placeholderImage = findViewWithTag<ImageView>("placeholderImage")
        if (placeholderImage != null) {
            removeView(placeholderImage)
        }
        isRemoteUserEnter = true
        for (entity in mLayoutEntityList!!) {
            // This matches the unbound remote entity. removeTxVideo sets txLayout to null, so it
            // is bound to txCloudVideoView again here.
            if ("" == entity.userId && entity.type == 1) {
                entity.userId = userId
                entity.index = 1
                entity.txLayout = txCloudVideoView
                // Clears the surface's z-order flags so the remote surface does not draw above the
                // local small window. The step is skipped when surfaceView is null.
                val videoView = txCloudVideoView!!.surfaceView
                if (videoView != null) {
                    videoView.setZOrderOnTop(false)
                    videoView.setZOrderMediaOverlay(false)
                }

                addView(txCloudVideoView)
                // With the camera small, the remote view fills the screen behind it.
                if (!isCameraBig) {
                    txCloudVideoView!!.layoutParams = mLayoutParams
                    txCloudVideoView!!.outlineProvider = VideoViewOutlineProvider(0f)
                    bringChildToFront(txLocalVideoView)
                }
            }
        }

    }

    /**
     * Unbinds every entry whose userId matches, removing its view and clearing txLayout, including
     * the local entry if it carries the same id. It then puts the placeholder into the remote
     * slot: small when the camera is big, full screen behind the local view otherwise. imageView
     * must not already be a child here, because addView throws IllegalStateException for a view
     * that already has a parent.
     */
    fun removeTxVideo(userId: String) {
        isRemoteUserEnter = false
        for (entity in mLayoutEntityList!!) {
            if (entity.userId == userId) {
                if (entity.txLayout != null) {
                    removeView(entity.txLayout)
                    entity.userId = ""
                    entity.txLayout = null
                }
            }
        }
        if (isCameraBig) {
            imageView!!.layoutParams = mSmallLayoutParams
            imageView!!.outlineProvider = VideoViewOutlineProvider(20f)
            addView(imageView)
            bringChildToFront(imageView)
        } else {
            imageView!!.layoutParams = mLayoutParams
            imageView!!.outlineProvider = VideoViewOutlineProvider(0f)
            addView(imageView)
            bringChildToFront(txLocalVideoView)
        }

    }

    /**
     * isCameraClose changes only through onCameraSwitchListener, not here.
     */
    fun closeCamera() {
        // Stop custom camera capture
        mCustomCameraCapture?.stop()
    }

    fun setOnBigVideoClickListener(l: OnBigVideoClickListener) {
        listener = l
    }

    fun setOnFUHandlerInitializedListener(l: OnFUHandlerInitializedListener) {
        handlerListener = l
    }

    /**
     * Describes one video slot. An empty userId means unbound, type 0 is local, type 1 is remote,
     * and index and type stay -1 until initView sets them.
     */
    private class TRTCLayoutEntity {
        var index = -1
        var txLayout: TXCloudVideoView? = null
        var userId = ""
        var type = -1
    }

    interface OnFUHandlerInitializedListener {
        fun onFUHandlerInitialized()
    }

    interface OnBigVideoClickListener {
        fun onBigVideoClick()
    }

    /**
     * This setter and the others below drop the value while the FURenderer handler is not
     * initialized. Settings chosen before then are lost, not queued.
     */
    override fun onFilterSelected(filter: Filter?) {
        if (isHandlerInitialized) {
            fuRenderer?.onFilterSelected(filter)
        }
    }

    override fun onFilterLevelSelected(progress: Float) {
        LogUtils.w(TAG, "onFilterLevelSelected handler===,$isHandlerInitialized")
        if(fuRenderer == null){
            LogUtils.w(TAG, "funRender is null")
        }else{
            LogUtils.w(TAG, "funRender is not null")
        }
        if (isHandlerInitialized) {
            fuRenderer?.onFilterLevelSelected(progress)
        }
    }

    override fun onBlurLevelSelected(level: Float) {
        if (isHandlerInitialized) {
            fuRenderer?.onBlurLevelSelected(level)
        }
    }

    override fun onRedLevelSelected(progress: Float) {
        if (isHandlerInitialized) {
            fuRenderer?.onRedLevelSelected(progress)
        }
    }

    override fun onBrightEyesSelected(progress: Float) {
        if (isHandlerInitialized) {
            fuRenderer?.onBrightEyesSelected(progress)
        }
    }

    override fun onBeautyTeethSelected(progress: Float) {
        if (isHandlerInitialized) {
            fuRenderer?.onBeautyTeethSelected(progress)
        }
    }

    override fun onFaceShapeSelected(faceShape: Float) {
    }

    override fun onCheekThinSelected(progress: Float) {
        if (isHandlerInitialized) {
            fuRenderer?.onCheekThinSelected(progress)
        }
    }

    override fun onEnlargeEyeSelected(progress: Float) {
        if (isHandlerInitialized) {
            fuRenderer?.onEnlargeEyeSelected(progress)
        }
    }

    override fun onColorLevelSelected(progress: Float) {
        if (isHandlerInitialized) {
            fuRenderer?.onColorLevelSelected(progress)
        }
    }

    override fun onThinNoseLevelSelected(progress: Float) {
        if (isHandlerInitialized) {
            fuRenderer?.onThinNoseLevelSelected(progress)
        }
    }

    override fun onForeheadLevelSelected(progress: Float) {
        if (isHandlerInitialized) {
            fuRenderer?.onForeheadLevelSelected(progress)
        }
    }

    override fun onBeautySkinTypeSelected(skinType: Float) {
        if (isHandlerInitialized) {
            fuRenderer?.onBeautySkinTypeSelected(skinType)
        }
    }

    override fun onALLBlurLevelSelected(isAll: Float) {
        if (isHandlerInitialized) {
            fuRenderer?.onALLBlurLevelSelected(isAll)
        }
    }

    override fun onMouthShapeSelected(progress: Float) {
        if (isHandlerInitialized) {
            fuRenderer?.onMouthShapeSelected(progress)
        }
    }

    override fun onChinLevelSelected(progress: Float) {
        if (isHandlerInitialized) {
            fuRenderer?.onChinLevelSelected(progress)
        }
    }

    override fun onEffectSelected(effect: Effect?) {
        if (isHandlerInitialized) {
            fuRenderer?.onEffectSelected(effect)
        }
    }

    override fun onMusicFilterTime(time: Long) {

    }

    fun clearEffect() {
        fuRenderer?.setNeedUpdateFaceBeauty(false)
    }

    /**
     * Stores the reported state in the shared flag that setOnShotPreview checks before capturing.
     */
    override fun onCameraSwitchListener(isClose: Boolean) {
        isCameraClose = isClose
        LogUtils.d(TAG, "icCameraClose=$isCameraClose")
    }

    /**
     * These flags belong to the class, not to an instance, so every TRTCVideoLayout shares them
     * and they outlive any one view. isCameraClose starts true, so setOnShotPreview does nothing
     * until the capture reports the camera open.
     */
    companion object {
        internal val TAG = TRTCVideoLayout::class.java.simpleName
        private var isCameraBig = true
        private var isCameraClose = true
    }
}
