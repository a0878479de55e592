/*
 * Opens ChooseInMapActivity for the chooselocation call with request code 34, passing a starting
 * lat and lon that default to 0 when a key is missing or its value is an empty string; this plugin
 * returns nothing itself.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.map.ChooseInMapActivity;

import java.util.Map;

@RNPlugin(method = "chooselocation")
public class ChooseInMapPlugin extends BasePlugin<BaseRNActivity> {

    public ChooseInMapPlugin(BaseRNActivity activity) {
        super(activity);
    }
    public static final int ReqCode_ChooseLocation = 34;

    @Override
    protected void doAction(Map<String, Object> paramsObj, Callback callback) {
        double lat = 0;
        double lon = 0;

        if(paramsObj.containsKey("lat") && !paramsObj.get("lat").toString().equals("")) {
            // The cast unboxes the value, so it must already be a Double; the empty-string check
            // above only filters out blank values.
            lat = (double)(paramsObj.get("lat"));
        }

        if(paramsObj.containsKey("lon") && !paramsObj.get("lon").toString().equals("")) {
            lon = (double)(paramsObj.get("lon"));
        }

        Intent intent = new Intent(activity, ChooseInMapActivity.class);
        intent.putExtra("lat",lat);
        intent.putExtra("lon",lon);
        activity.startActivityForResult(intent, ReqCode_ChooseLocation);
    }
}
