/*
 * Answers the deviceinfo call at once through the callback it was given, with a single device
 * entry: "pda" when the application reports the model "PDA" or "Hand-held Terminal", and otherwise
 * the model string unchanged.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.zenmetix.cg.zjgzhcg.MainApplication;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;

import java.util.Map;

@RNPlugin(method = "deviceinfo")
public class DevicePlugin extends BasePlugin<BaseRNActivity> {
    public DevicePlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> paramsObj, Callback callback) {
        WritableMap map = Arguments.createMap();

        String deviceModel =((MainApplication)activity.getApplication()).getDeviceModel();
        // Both handheld model names collapse to one value, so "Hand-held Terminal" is reported as
        // "pda", while a model such as "Phone" is passed through as is.
        if(deviceModel.equals("PDA") || deviceModel.equals("Hand-held Terminal")){
            map.putString("device", "pda");
        }else{
            map.putString("device", ((MainApplication)activity.getApplication()).getDeviceModel());
        }
        callback.invoke(map);
    }
}
