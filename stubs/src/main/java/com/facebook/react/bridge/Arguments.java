// Stand-in for React Native's Arguments: makes the maps that cross the bridge.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    /** The JS side's part: a JS object (as parsed from JSON) handed to native code. */
    public static ReadableNativeMap makeNativeMap(Map<String, Object> values) {
        return new ReadableNativeMap(new LinkedHashMap<>(values));
    }
}
