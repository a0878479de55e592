/*
 * Configures one Baidu LocationClient in the constructor and forwards every fix it receives to the
 * caller's GPSReturn; startGPS and stopGPS start and stop that client.
 */
package com.zenmetix.cg.zjgzhcg.utils;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 持续定位（带街道地址），每次定位结果交给 GPSReturn，直到 stopGPS
 */
public class BDGPSUtils {

    private final LocationClient mLocationClient;

    public BDGPSUtils(final GPSReturn gpsReturn, Context context) {
        mLocationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // bd09ll makes results come as Baidu BD-09 latitude and longitude.
        option.setCoorType("bd09ll");
        // Sets 5000 ms between requests, so there is about one callback every five seconds while
        // the client is started.
        option.setScanSpan(5000);
        // Needed for address fields such as the street that LocationService logs.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Passes each fix on unchecked, whatever its result type.
                gpsReturn.retrunGPSInfo(location);
            }
        });
    }

    public void startGPS() {
        mLocationClient.start();
    }

    public void stopGPS() {
        mLocationClient.stop();
    }

    public interface GPSReturn {
        void retrunGPSInfo(BDLocation location);
    }
}
