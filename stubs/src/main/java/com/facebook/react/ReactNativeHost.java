// Stand-in for React Native's ReactNativeHost: lists the app's React packages.
package com.facebook.react;

import java.util.List;

public abstract class ReactNativeHost {
    public abstract List<ReactPackage> getPackages();
}
