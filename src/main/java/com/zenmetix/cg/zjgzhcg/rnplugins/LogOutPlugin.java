/*
 * Handles the "logout" bridge call by calling logOut on the host activity. The host must be a
 * MainActivity, or the cast throws ClassCastException.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.MainActivity;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;

import java.util.Map;

@RNPlugin(method = "logout")
public class LogOutPlugin extends BasePlugin<BaseRNActivity> {

    public LogOutPlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> data, Callback call) {
        ((MainActivity) activity).logOut();
    }

}
