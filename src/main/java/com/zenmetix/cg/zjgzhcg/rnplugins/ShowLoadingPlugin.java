/*
 * Handles the "showloading" bridge call by showing the host's wait dialog with a fixed loading
 * text. The data and callback are ignored.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;

import java.util.Map;

@RNPlugin(method = "showloading")
public class ShowLoadingPlugin extends BasePlugin<BaseRNActivity> {

    public ShowLoadingPlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> data, Callback call) {
        activity.showWaitDialog("正在加载");
    }
}
