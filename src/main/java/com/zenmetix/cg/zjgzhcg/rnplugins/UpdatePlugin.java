/*
 * Handles the "updateApp" bridge call by reading "url", "content" and "version_no" and showing an
 * update alert titled with the version. Confirming starts DownloadAppService with the URL in the
 * "downloadUrl" extra.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;
import com.zenmetix.cg.zjgzhcg.service.DownloadAppService;
import com.zenmetix.cg.zjgzhcg.utils.AlertUtils;

import java.util.Map;

@RNPlugin(method = "updateApp")
public class UpdatePlugin extends BasePlugin<BaseRNActivity> {
    /**
     * These fields start empty and are overwritten only when the key is present, so a call without
     * a key reuses the value from the last call on this instance.
     */
    String downLoadUrl = "";
    String tipContent = "";
    String versionNo = "";

    public UpdatePlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> data, Callback call) {
        if (data.containsKey("url")) {
            downLoadUrl = data.get("url").toString();
        }
        if (data.containsKey("content")) {
            tipContent = data.get("content").toString();
        }
        if (data.containsKey("version_no")) {
            versionNo = data.get("version_no").toString();
        }
        AlertUtils.updateAlert(activity, "发现新版本" + versionNo, tipContent, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // downLoadUrl is read when the button is clicked, not when the alert is built.
                Intent intent = new Intent(activity, DownloadAppService.class);
                intent.putExtra("downloadUrl", downLoadUrl);
                activity.startService(intent);
            }
        });
    }

}
