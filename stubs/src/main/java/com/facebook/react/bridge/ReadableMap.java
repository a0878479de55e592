// Stand-in for React Native's ReadableMap: a JS object handed to native code.
package com.facebook.react.bridge;

public interface ReadableMap {
    ReadableMapKeySetIterator keySetIterator();
}
