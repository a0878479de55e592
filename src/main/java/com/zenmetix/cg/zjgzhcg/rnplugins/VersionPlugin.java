/*
 * Answers the "getversion" bridge method at once with the app's version name and code, taken from
 * BuildConfig at build time; the request data is not read.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.zenmetix.cg.zjgzhcg.BuildConfig;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;

import java.util.Map;

@RNPlugin(method = "getversion")
public class VersionPlugin extends BasePlugin<BaseRNActivity> {

    public VersionPlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> data, Callback call) {
        WritableMap map = Arguments.createMap();
        map.putString("versionName", BuildConfig.VERSION_NAME);
        map.putInt("versionCode", BuildConfig.VERSION_CODE);
        // Replies through the callback passed with this call, as a map holding "versionName" as a
        // string and "versionCode" as an int.
        call.invoke(map);
    }
}
