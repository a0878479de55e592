/*
 * Handles the "setBlueThooth" bridge call by opening DeviceListActivity for a result. No reply
 * goes to the callback here.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.blueteeth.DeviceListActivity;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;

import java.util.Map;

@RNPlugin(method = "setBlueThooth")
public class SetBlueToothPlugin extends BasePlugin<BaseRNActivity> {
    /**
     * The host activity's onActivityResult must compare against this code to pick up the chosen
     * device.
     */
    public static final int REQUEST_CODE_SetBlueTooth = 17;

    public SetBlueToothPlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> data, Callback call) {
        activity.startActivityForResult(new Intent(activity, DeviceListActivity.class), REQUEST_CODE_SetBlueTooth);
    }
}
