// Stand-in for React Native's Arguments, whose maps here need no native library.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
