/*
 * Gives React Native a new RNJsBridgeModule for each React application context, built on that
 * context; it is the only native module this package declares.
 */
package com.zenmetix.cg.zjgzhcg.rn.plugin;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 把RNJsBridgeModule交给React Native
 */
public class RNJsBridgePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new RNJsBridgeModule(reactContext));
        return modules;
    }
}
