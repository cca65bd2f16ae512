// Stand-in for the TRTC SDK's TRTCCloud, whose real form is native code over the vendor's cloud.
// It keeps what it is given, answers enterRoom and exitRoom on the main thread as the SDK does, and
// hands the custom video frames it is sent to the local render listener. A test plays the remote
// side by calling the listener kept here.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {
    private static TRTCCloud sharedInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    public TRTCCloudListener listener;
    /** The room entered, null when out of a room. */
    public TRTCCloudDef.TRTCParams room;
    public int scene;
    public boolean customVideoCapture;
    public boolean localAudio;
    public int localViewFillMode;
    public final Map<String, Integer> remoteViewFillModes = new HashMap<>();
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    public final Set<String> mutedUsers = new HashSet<>();
    public TRTCCloudDef.TRTCTranscodingConfig mixConfig;
    public TRTCCloudListener.TRTCVideoRenderListener localRenderListener;
    public int localRenderPixelFormat;
    public int localRenderBufferType;
    public TRTCCloudDef.TRTCVideoFrame lastVideoFrame;

    /**
     * The context is ignored here, and no SDK is set up.
     */
    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new TRTCCloud();
        }
        return sharedInstance;
    }

    public static synchronized void destroySharedInstance() {
        sharedInstance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** Answers with onEnterRoom(the milliseconds that entering took, rounded up). */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        room = params;
        this.scene = scene;
        long start = System.nanoTime();
        // Entering never fails in this stub, so onEnterRoom never gets the negative error code
        // that the SDK can give.
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onEnterRoom((System.nanoTime() - start + 999_999) / 1_000_000);
            }
        });
    }

    /** Leaving the room ends the remote videos too. */
    public void exitRoom() {
        if (room == null) {
            return;
        }
        room = null;
        remoteViews.clear();
        TRTCCloudListener exiting = listener;
        mainHandler.post(() -> {
            if (exiting != null) {
                exiting.onExitRoom(0);
            }
        });
    }

    public void startLocalAudio() {
        // Only the flag changes here, and no microphone is opened.
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void enableCustomVideoCapture(boolean enable) {
        customVideoCapture = enable;
    }

    public void setLocalViewFillMode(int mode) {
        localViewFillMode = mode;
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        remoteViewFillModes.put(userId, mode);
    }

    /** The remote video is drawn on a surface that the SDK adds to the view. */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
        if (view != null && view.getSurfaceView() == null) {
            // Nothing is ever drawn on this surface in the stub.
            view.addView(new SurfaceView(view.getContext()));
        }
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        if (mute) {
            mutedUsers.add(userId);
        } else {
            mutedUsers.remove(userId);
        }
    }

    public void setMixTranscodingConfig(TRTCCloudDef.TRTCTranscodingConfig config) {
        // The config is only kept in this stub, and no streams are mixed, unlike the SDK.
        mixConfig = config;
    }

    public void setLocalVideoRenderListener(int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoRenderListener renderListener) {
        localRenderPixelFormat = pixelFormat;
        localRenderBufferType = bufferType;
        localRenderListener = renderListener;
    }

    /** Frames are taken only while custom capture is on, and shown to the local render listener. */
    public void sendCustomVideoData(TRTCCloudDef.TRTCVideoFrame frame) {
        if (!customVideoCapture) {
            return;
        }
        lastVideoFrame = frame;
        if (localRenderListener != null) {
            localRenderListener.onRenderVideoFrame(room == null ? "" : room.userId, 0, frame);
        }
    }
}
