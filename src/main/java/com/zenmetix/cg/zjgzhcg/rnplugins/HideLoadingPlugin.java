/*
 * Handles the "hideloading" bridge call by closing the host activity's wait dialog. The data and
 * callback are ignored, and no reply is sent.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;

import java.util.Map;

@RNPlugin(method = "hideloading")
public class HideLoadingPlugin extends BasePlugin<BaseRNActivity> {

    public HideLoadingPlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> data, Callback call) {
            activity.hideWaitDialog();
    }
}
