/*
 * Toggles LocationService for the "locationservice" React Native call. If the service is not
 * running, it is started and the callback gets state 1. Otherwise it is stopped and the callback
 * gets state 0, so the state reports the service's status after the toggle.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.location;

import android.content.Intent;
import android.os.Build;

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
        method = "locationservice"
)
public class LocationServicePlugin extends BasePlugin<BaseRNActivity> {
    public LocationServicePlugin(BaseRNActivity activity) {
        super(activity);
    }

    @Override
    protected void doAction(Map<String, Object> map, Callback callback) {
        WritableMap maps = Arguments.createMap();
        if (!ServiceUtil.isServiceRunning(activity, LocationService.class.getName())) {
            maps.putInt("state", 1);
            Intent intent = new Intent(activity, LocationService.class);
            // From Android 8.0 (API 26), a start from the background must use
            // startForegroundService. The service must then call startForeground promptly, or the
            // system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(intent);
            } else {
                activity.startService(intent);
            }
        } else {
            maps.putInt("state", 0);
            Intent intent = new Intent(activity, LocationService.class);
            activity.stopService(intent);
        }
        callback.invoke(maps);
    }
}
