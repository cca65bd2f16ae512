// Stand-in for React Native's ReadableMap: a map that JavaScript hands in.
package com.facebook.react.bridge;

public interface ReadableMap {
    String getString(String name);

    boolean getBoolean(String name);

    int getInt(String name);
}
