/*
 * Handles the "catuserposition" React Native call by opening MapActivity from the hosting
 * activity. The argument map is ignored, and this method does not invoke the callback, so the
 * caller gets no reply here.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.location;

import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;
import com.zenmetix.cg.zjgzhcg.rnplugins.map.MapActivity;

import java.util.Map;

@RNPlugin(
        method = "catuserposition"
)
public class CatUserPositionPlugin extends BasePlugin<BaseRNActivity> {

    public CatUserPositionPlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> map, Callback callback) {
        activity.startActivity(new Intent(activity, MapActivity.class));
    }
}
