package com.zenmetix.cg.zjgzhcg;

import android.app.Application;
import android.os.Build;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.zenmetix.cg.zjgzhcg.rn.plugin.RNJsBridgePackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost() {
        @Override
        public List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(new RNJsBridgePackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }
}
