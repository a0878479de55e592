/*
 * Foreground service that starts continuous Baidu location in onCreate and stops it in onDestroy.
 * Each fix is only logged, with latitude, longitude and street, and START_STICKY asks the system
 * to recreate the service after it is killed.
 */
package com.zenmetix.cg.zjgzhcg.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.zenmetix.cg.zjgzhcg.utils.BDGPSUtils;
import com.zenmetix.cg.zjgzhcg.utils.ServiceUtil;

/**
 * 定位服务：前台运行，持续定位直到被停止。
 */
public class LocationService extends Service {

    private static final String TAG = "LocationService";
    /**
     * Differs from CallService's 1001, so each service keeps its own notification.
     */
    private static final int NOTIFICATION_ID = 1002;

    private BDGPSUtils bdgpsUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceUtil.startForeground(this, NOTIFICATION_ID, "定位服务", android.R.drawable.ic_menu_mylocation);
        bdgpsUtils = new BDGPSUtils(new BDGPSUtils.GPSReturn() {
            @Override
            public void retrunGPSInfo(BDLocation location) {
                Log.i(TAG, location.getLatitude() + "," + location.getLongitude() + " " + location.getStreet());
            }
        }, this);
        bdgpsUtils.startGPS();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // onCreate always runs before this, so bdgpsUtils is set; stopping it ends the periodic
        // fixes before the notification is removed.
        bdgpsUtils.stopGPS();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
