// Stand-in for React Native's ReadableArray: a JS array handed to native code.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadableArray {
    private final List<?> values;

    ReadableArray(List<?> values) {
        this.values = values;
    }

    /** As in React Native: numbers come out as Double, objects as HashMap, arrays as ArrayList. */
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : values) {
            list.add(toJava(value));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Object toJava(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        } else if (value instanceof List) {
            return new ReadableArray((List<?>) value).toArrayList();
        }
        return value;
    }
}
