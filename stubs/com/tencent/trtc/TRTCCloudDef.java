// Stand-in for the TRTC SDK's TRTCCloudDef: the constants and parameter classes the code uses.
package com.tencent.trtc;

import java.util.ArrayList;

/**
 * Holds only some of the SDK's constants and parameter classes, and those classes have fewer
 * fields than the SDK's; TRTCMixUser, for one, has no x or y position here.
 */
public class TRTCCloudDef {
    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;
    public static final int TRTC_APP_SCENE_AUDIOCALL = 2;

    public static final int TRTC_VIDEO_RENDER_MODE_FILL = 0;

    public static final int TRTC_VIDEO_PIXEL_FORMAT_NV21 = 4;
    public static final int TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY = 2;

    public static final int TRTC_TranscodingConfigMode_Manual = 1;

    public static final int TRTC_QUALITY_Unknown = 0;
    public static final int TRTC_QUALITY_Excellent = 1;
    public static final int TRTC_QUALITY_Good = 2;
    public static final int TRTC_QUALITY_Poor = 3;
    public static final int TRTC_QUALITY_Bad = 4;
    public static final int TRTC_QUALITY_Vbad = 5;
    public static final int TRTC_QUALITY_Down = 6;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String streamId;
    }

    public static class TRTCVideoFrame {
        public int pixelFormat;
        public int bufferType;
        public byte[] data;
        public int width;
        public int height;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    public static class TRTCMixUser {
        public String userId;
        public String roomId;
        public int zOrder;
        public int width;
        public int height;
    }

    public static class TRTCTranscodingConfig {
        public int videoWidth;
        public int videoHeight;
        public int videoBitrate;
        public int videoFramerate;
        public int videoGOP;
        public int audioSampleRate;
        public int audioBitrate;
        public int audioChannels;
        public int mode;
        public ArrayList<TRTCMixUser> mixUsers;
    }
}
