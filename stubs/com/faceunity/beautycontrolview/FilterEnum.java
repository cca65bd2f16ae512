// Stand-in for FaceUnity's FilterEnum: the filters on offer, each of a type; the names are this
// stand-in's own.
package com.faceunity.beautycontrolview;

import com.faceunity.beautycontrolview.entity.Filter;

import java.util.ArrayList;
import java.util.List;

public enum FilterEnum {
    ORIGIN("origin", 1),
    WARM("warm", 1),
    COOL("cool", 1),
    FRESH("fresh", 1),
    MONO("mono", 0);

    private final String filterName;
    private final int filterType;

    FilterEnum(String filterName, int filterType) {
        this.filterName = filterName;
        this.filterType = filterType;
    }

    public static List<Filter> getFiltersByFilterType(int filterType) {
        List<Filter> filters = new ArrayList<>();
        for (FilterEnum f : values()) {
            if (f.filterType == filterType) {
                filters.add(new Filter(f.filterName, f.filterType));
            }
        }
        return filters;
    }
}
