// Stand-in for React Native's ReadableNativeMap: here a JS object is kept as a Java map of
// null, Boolean, Number, String, Map and List values, as a JSON parser gives them.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {
    protected final Map<String, Object> values;

    protected ReadableNativeMap(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    public ReadableType getType(String key) {
        Object value = values.get(key);
        // A missing key counts as Null here, where React Native throws NoSuchKeyException.
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof Map) {
            return ReadableType.Map;
        } else if (value instanceof List) {
            return ReadableType.Array;
        }
        throw new IllegalArgumentException("Unsupported value for key: " + key);
    }

    public boolean getBoolean(String key) {
        return (Boolean) values.get(key);
    }

    public double getDouble(String key) {
        return ((Number) values.get(key)).doubleValue();
    }

    public int getInt(String key) {
        return ((Number) values.get(key)).intValue();
    }

    public String getString(String key) {
        return (String) values.get(key);
    }

    @SuppressWarnings("unchecked")
    public ReadableNativeMap getMap(String key) {
        // A null value throws NullPointerException from the LinkedHashMap copy, where React
        // Native's getMap returns null.
        return new ReadableNativeMap(new LinkedHashMap<>((Map<String, Object>) values.get(key)));
    }

    public ReadableArray getArray(String key) {
        return new ReadableArray((List<?>) values.get(key));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
