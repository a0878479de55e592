// Stand-in for React Native's WritableNativeMap: the map Arguments.createMap() gives.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {
    public WritableNativeMap() {
        super(new LinkedHashMap<>());
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }
}
