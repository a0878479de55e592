/*
 * Handles the "saveUserInfo" bridge call: it stores loginId and deptCode in shared preferences
 * under the same names, then calls loginIM on the host MainActivity.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.MainActivity;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;
import com.zenmetix.cg.zjgzhcg.utils.LmmSharePreferencesUtil;

import java.util.Map;

@RNPlugin(method = "saveUserInfo")
public class SaveUserInfoPlugin extends BasePlugin<BaseRNActivity> {

    public SaveUserInfoPlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> data, Callback call) {
        // Both keys must be present, since toString is called on each value.
        String loginId = data.get("loginId").toString();
        String deptCode = data.get("deptCode").toString();
        LmmSharePreferencesUtil.setValue(activity.getApplication(), "loginId", loginId);
        // Both values are written through the application context before loginIM runs.
        LmmSharePreferencesUtil.setValue(activity.getApplication(), "deptCode", deptCode);
        ((MainActivity) activity).loginIM();
    }

}
