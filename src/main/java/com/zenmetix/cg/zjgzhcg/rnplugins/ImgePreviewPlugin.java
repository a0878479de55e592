/*
 * Handles the "imagepreview" bridge call: it splits the "imgs" string on semicolons into a URL
 * list and opens ImagePreviewActivity with that list as the "imgs" extra.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.imagepreview.ImagePreviewActivity;

import java.util.ArrayList;
import java.util.Map;

@RNPlugin(method = "imagepreview")
public class ImgePreviewPlugin extends BasePlugin<BaseRNActivity> {
    ArrayList<String> imgUrls = new ArrayList<>();

    public ImgePreviewPlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> data, Callback call) {
        String imgStr = data.get("imgs").toString();
        // Clearing first keeps URLs from an earlier call on this plugin out of the new list.
        imgUrls.clear();
        // split drops trailing empty entries: "a.jpg;b.jpg;" gives two URLs, while ";b.jpg" keeps
        // an empty first entry.
        for (String url : imgStr.split(";")) {
            imgUrls.add(url);
        }
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putStringArrayListExtra("imgs", imgUrls);
        activity.startActivity(intent);
    }
}
