/*
 * Handles the "getPushToken" bridge call by reading the push token saved in shared preferences. An
 * empty token records a "pushTokenFail" analytics event, shows a toast, and returns without
 * invoking the callback. Otherwise the callback receives the token with "type" set to "android".
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;
import com.zenmetix.cg.zjgzhcg.utils.LmmSharePreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

@RNPlugin(method = "getPushToken")
public class getPushTokenPlugin extends BasePlugin<BaseRNActivity> {

    public getPushTokenPlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> data, Callback call) {
        String Token = LmmSharePreferencesUtil.getValue(activity.getApplication(), "pushToken");
        //获取token异常
        if (Token.equalsIgnoreCase("")) {
            HashMap<String, Object> pTokenFailMap = new HashMap<>();
            // The failure event is sent with an empty property map.
            MobclickAgent.onEventObject(activity, "pushTokenFail", pTokenFailMap);
            Toast.makeText(activity, "推送Token获取失败,请联系管理员", Toast.LENGTH_SHORT).show();
            return;
        }

        WritableMap map = Arguments.createMap();
        map.putString("token", Token);
        map.putString("type", "android");
        call.invoke(map);
    }
}
