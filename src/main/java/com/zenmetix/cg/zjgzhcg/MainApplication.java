/*
 * Application entry point. It supplies the React Native host with a single package, the JS bridge,
 * and starts Umeng push registration when the process starts. Registration reports back through a
 * callback. On success the token is stored under "pushToken"; on failure it is only logged.
 */
package com.zenmetix.cg.zjgzhcg;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.zenmetix.cg.zjgzhcg.rn.plugin.RNJsBridgePackage;
import com.zenmetix.cg.zjgzhcg.utils.LmmSharePreferencesUtil;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost() {
        @Override
        public List<ReactPackage> getPackages() {
            // This is the only package handed to React Native, so a native module that is not
            // created through it cannot be reached from JS.
            return Arrays.<ReactPackage>asList(new RNJsBridgePackage());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册推送,成功后保存设备token,供getPushToken读取
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                LmmSharePreferencesUtil.setValue(MainApplication.this, "pushToken", deviceToken);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                // Nothing is written on failure, so a token saved on an earlier run, if any, is
                // left as it was.
                Log.e("MainApplication", "推送注册失败: " + errCode + " " + errDesc);
            }
        });
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        // The same host instance is returned on every call; it is created together with the
        // application object.
        return mReactNativeHost;
    }

    public String getDeviceModel() {
        // The device model string from the platform build properties.
        return Build.MODEL;
    }
}
