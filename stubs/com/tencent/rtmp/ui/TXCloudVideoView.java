// Stand-in for the TRTC SDK's TXCloudVideoView: the frame that a user's video is drawn in.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public void addVideoView(TextureView view) {
        addView(view);
    }

    /** The surface the video is drawn on, or null while it has none. */
    public SurfaceView getSurfaceView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SurfaceView) {
                return (SurfaceView) getChildAt(i);
            }
        }
        return null;
    }
}
