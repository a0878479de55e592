/*
 * Answers the "getlocationservicestate" React Native call by checking whether LocationService is
 * running. It passes the callback a map whose "state" is 1 when the service runs and 0 when it
 * does not.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.location;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;
import com.zenmetix.cg.zjgzhcg.service.LocationService;
import com.zenmetix.cg.zjgzhcg.utils.ServiceUtil;

import java.util.Map;

@RNPlugin(
        method = "getlocationservicestate"
)
public class GetLocationServiceStatePlugin extends BasePlugin<BaseRNActivity> {
    public GetLocationServiceStatePlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> map, Callback callback) {
        WritableMap maps = Arguments.createMap();
        // These codes are the reverse of the ones in the "locationservice" call, where 1 means the
        // service was just started and 0 means it was stopped.
        if (!ServiceUtil.isServiceRunning(activity, LocationService.class.getName())) {
            maps.putInt("state", 0);
        } else {
            maps.putInt("state", 1);
        }
        callback.invoke(maps);
    }
}
