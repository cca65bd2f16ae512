// Stand-in for FaceUnity's FURenderer, a beauty renderer that is not served here. It keeps each
// level and filter it is given, reports its handler initialised once capture starts it, and hands
// frames on unchanged.
package com.faceunity.beautycontrolview;

import android.content.Context;

import com.faceunity.beautycontrolview.entity.Effect;
import com.faceunity.beautycontrolview.entity.Filter;

import java.util.HashMap;
import java.util.Map;

public class FURenderer {
    /** The face-beauty levels by name; they change only while needUpdateFaceBeauty holds. */
    public final Map<String, Float> levels = new HashMap<>();
    public Filter filter;
    public float filterLevel;
    public Effect effect;
    public boolean needUpdateFaceBeauty = true;
    private OnHandlerInitializedListener onHandlerInitializedListener;

    public FURenderer(Context context) {
    }

    public void setOnHandlerInitializedListener(OnHandlerInitializedListener listener) {
        onHandlerInitializedListener = listener;
    }

    /** Called as capture starts: the renderer's handler is ready from then on. */
    public void onSurfaceCreated() {
        if (onHandlerInitializedListener != null) {
            onHandlerInitializedListener.onHandlerInitialize();
        }
    }

    /** Renders one NV21 frame and returns it. */
    public byte[] onDrawFrame(byte[] nv21, int width, int height) {
        return nv21;
    }

    public void setNeedUpdateFaceBeauty(boolean needUpdate) {
        needUpdateFaceBeauty = needUpdate;
    }

    public void onFilterSelected(Filter filter) {
        this.filter = filter;
    }

    public void onFilterLevelSelected(float level) {
        filterLevel = level;
    }

    public void onEffectSelected(Effect effect) {
        this.effect = effect;
    }

    public void onBlurLevelSelected(float level) {
        setLevel("blurLevel", level);
    }

    public void onALLBlurLevelSelected(float isAll) {
        setLevel("allBlurLevel", isAll);
    }

    public void onBeautySkinTypeSelected(float skinType) {
        setLevel("skinType", skinType);
    }

    public void onColorLevelSelected(float level) {
        setLevel("colorLevel", level);
    }

    public void onRedLevelSelected(float level) {
        setLevel("redLevel", level);
    }

    public void onBrightEyesSelected(float level) {
        setLevel("brightEyes", level);
    }

    public void onBeautyTeethSelected(float level) {
        setLevel("beautyTeeth", level);
    }

    public void onEnlargeEyeSelected(float level) {
        setLevel("enlargeEye", level);
    }

    public void onCheekThinSelected(float level) {
        setLevel("cheekThin", level);
    }

    public void onChinLevelSelected(float level) {
        setLevel("chinLevel", level);
    }

    public void onForeheadLevelSelected(float level) {
        setLevel("foreheadLevel", level);
    }

    public void onThinNoseLevelSelected(float level) {
        setLevel("thinNoseLevel", level);
    }

    public void onMouthShapeSelected(float level) {
        setLevel("mouthShape", level);
    }

    private void setLevel(String name, float level) {
        if (needUpdateFaceBeauty) {
            levels.put(name, level);
        }
    }

    public interface OnHandlerInitializedListener {
        void onHandlerInitialize();
    }
}
