// Stand-in for FaceUnity's Filter entity: one filter by name and type.
package com.faceunity.beautycontrolview.entity;

public class Filter {
    public final String name;
    public final int type;

    public Filter(String name, int type) {
        this.name = name;
        this.type = type;
    }
}
