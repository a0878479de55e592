/*
 * Handles the "getlocation" bridge call by requesting coarse and fine location permission and
 * starting the Baidu location helper once permission is granted. The location callback builds a
 * map with the street as "address" and the coordinates as "lat" and "lon", hands it to
 * getCallBack(), and stops GPS. Denial shows a toast and a dialog, and no reply is sent.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils.DialogUtil;
import com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils.XPermissionUtils;
import com.zenmetix.cg.zjgzhcg.rn.BaseRNActivity;
import com.zenmetix.cg.zjgzhcg.rn.annotation.RNPlugin;
import com.zenmetix.cg.zjgzhcg.rn.plugin.BasePlugin;
import com.zenmetix.cg.zjgzhcg.utils.BDGPSUtils;

import java.util.Map;

@RNPlugin(method = "getlocation")
public class GetLocationPlugin extends BasePlugin<BaseRNActivity> {

    /**
     * Built once in the constructor and reused for every call on this plugin instance.
     */
    BDGPSUtils bdgpsUtils;

    public GetLocationPlugin(BaseRNActivity activity) {
        super(activity);
        bdgpsUtils = new BDGPSUtils(new BDGPSUtils.GPSReturn() {
            @Override
            public void retrunGPSInfo(BDLocation location) {
                // A null fix is skipped and GPS is left running.
                if (location != null) {
                    //更新地址信息
                    String currentAddress = location.getStreet();
                    // 获取经纬度
                    double currentLatitude = location.getLatitude();
                    double currentLongitude = location.getLongitude();
                    WritableMap map = Arguments.createMap();
                    map.putString("address", currentAddress);
                    map.putDouble("lat", currentLatitude);
                    map.putDouble("lon", currentLongitude);
                    // Stopping GPS right after the first non-null fix ends updates for this
                    // request.
                    getCallBack().invoke(map);
                    bdgpsUtils.stopGPS();
                }
            }
        }, activity);
    }

    /**
     * Used for both the request and the remind dialog, so a retried request comes back under the
     * same code.
     */
    int PERMISSION_REQUEST_CODE_LOCATION = 2456;

    /**
     * 调用动态权限管理类
     */
    private void requestPermission() {
        XPermissionUtils.requestPermissions(activity, PERMISSION_REQUEST_CODE_LOCATION,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                new XPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // Only the coarse permission is checked again before GPS starts.
                        boolean hasPermission = ContextCompat.checkSelfPermission(activity,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED;
                        if (hasPermission) {
                            bdgpsUtils.startGPS();
                        }
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                        Toast.makeText(activity, "获取位置信息失败", Toast.LENGTH_SHORT).show();
                        // With alwaysDenied the user can only change the permission in settings.
                        // Otherwise the remind dialog can ask again with the denied list.
                        if (alwaysDenied) {
                            //用户之前已经点击过"不再提醒"，且拒绝了权限申请。
                            DialogUtil.showPermissionDeniedDialog(activity, "获取位置信息");
                        } else {
                            DialogUtil.showPermissionRemindDiaog(activity, "获取位置信息", deniedPermissions, PERMISSION_REQUEST_CODE_LOCATION);
                        }
                    }
                });
    }

    @Override
    protected void doAction(Map<String, Object> data, Callback call) {
        // onPermissionGranted starts GPS, at once when location is already allowed, else once the
        // user allows it.
        requestPermission();
    }
}
