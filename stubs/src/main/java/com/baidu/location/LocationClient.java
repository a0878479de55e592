// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager
// (GPS and network providers) and, when an address is asked for, to Android's Geocoder for the street.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.GeoServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String TAG = "LocationClient";
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final LocationListener locationListener = location -> deliver(location);
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /** 开始定位：先给最近一次已知位置，再按 scanSpan 持续更新；已开始时不重复 */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        String[] providers = option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        Location last = null;
        for (String provider : providers) {
            try {
                locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0,
                        locationListener, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, provider + ": " + e.getMessage());
            }
        }
        if (last != null) {
            final Location first = last;
            handler.post(() -> deliver(first));
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(locationListener);
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        // Coordinates are Android's WGS-84 values and coorType is ignored, unlike Baidu's SDK,
        // which returns them in the set type, such as bd09ll.
        BDLocation bdLocation = new BDLocation(location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), location.getBearing(), option.isNeedAddress ? street(location) : null);
        if (option.scanSpan < 1000) {
            stop();
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    private String street(Location location) {
        try {
            // The street comes from Android's Geocoder through GeoServer rather than from Baidu's
            // address service; with no result or an error it is null.
            List<Address> addresses = GeoServer.geocoder().getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getThoroughfare();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
