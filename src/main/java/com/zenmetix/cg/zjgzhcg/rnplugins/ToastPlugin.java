/*
 * Handles the "showinfo" bridge call by showing the "info" value as a long toast.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;

import java.util.Map;

@RNPlugin(method = "showinfo")
public class ToastPlugin extends BasePlugin<BaseRNActivity> {
    /**
     * Holds the same activity that is passed to super.
     */
    private BaseRNActivity activity;
    public ToastPlugin(BaseRNActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void doAction(Map map, Callback call) {
        // Without an "info" key nothing is shown, and no reply is sent.
        if (map.containsKey("info"))
            Toast.makeText(activity, map.get("info").toString(), Toast.LENGTH_LONG).show();
    }
}
