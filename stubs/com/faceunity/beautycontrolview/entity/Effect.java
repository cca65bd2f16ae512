// Stand-in for FaceUnity's Effect entity: a sticker effect, passed on as it is.
package com.faceunity.beautycontrolview.entity;

public class Effect {
}
