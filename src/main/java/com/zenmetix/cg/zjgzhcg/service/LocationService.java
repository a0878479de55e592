package com.zenmetix.cg.zjgzhcg.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.baidu.location.BDLocation;
import com.zenmetix.cg.zjgzhcg.R;
import com.zenmetix.cg.zjgzhcg.utils.BDGPSUtils;

/**
 * 定位服务：前台运行，持续定位直到被停止。
 */
public class LocationService extends Service {

    private static final String TAG = "LocationService";
    private static final int NOTIFICATION_ID = 1002;
    private static final String CHANNEL_ID = "location_service";

    private BDGPSUtils bdgpsUtils;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "定位服务", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("定位服务运行中")
                .setOngoing(true)
                .build());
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
        bdgpsUtils.stopGPS();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
