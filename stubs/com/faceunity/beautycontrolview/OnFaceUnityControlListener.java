// Stand-in for FaceUnity's OnFaceUnityControlListener: what a beauty control panel calls.
package com.faceunity.beautycontrolview;

import com.faceunity.beautycontrolview.entity.Effect;
import com.faceunity.beautycontrolview.entity.Filter;

public interface OnFaceUnityControlListener {
    void onFilterSelected(Filter filter);

    void onFilterLevelSelected(float progress);

    void onBlurLevelSelected(float level);

    void onRedLevelSelected(float progress);

    void onBrightEyesSelected(float progress);

    void onBeautyTeethSelected(float progress);

    void onFaceShapeSelected(float faceShape);

    void onCheekThinSelected(float progress);

    void onEnlargeEyeSelected(float progress);

    void onColorLevelSelected(float progress);

    void onThinNoseLevelSelected(float progress);

    void onForeheadLevelSelected(float progress);

    void onBeautySkinTypeSelected(float skinType);

    void onALLBlurLevelSelected(float isAll);

    void onMouthShapeSelected(float progress);

    void onChinLevelSelected(float progress);

    void onEffectSelected(Effect effect);

    void onMusicFilterTime(long time);
}
