// Stand-in for React Native's bridge Callback (the RN runtime is native and can't run on a JVM).
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
