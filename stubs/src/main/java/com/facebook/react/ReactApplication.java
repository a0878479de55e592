// Stand-in for React Native's ReactApplication: the application type that hosts React Native.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
