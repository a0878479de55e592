// Stand-in for the Baidu search SDK's GeoCoder: reverse geocoding through Android's Geocoder; the
// addresses within the radius of the point come back as PoiInfo, on the main thread.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.GeoServer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private static final int MAX_RESULTS = 10;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng point = option.location;
        // getFromLocation blocks the calling thread while it queries the platform geocoding
        // service, unlike the SDK, which searches in the background; it throws
        // IllegalArgumentException for a latitude or longitude out of range, which is reported
        // here as NETWORK_ERROR.
        try {
            List<Address> addresses = GeoServer.geocoder().getFromLocation(point.latitude, point.longitude, MAX_RESULTS);
            float[] distance = new float[1];
            for (Address address : addresses) {
                LatLng at = address.hasLatitude() && address.hasLongitude()
                        ? new LatLng(address.getLatitude(), address.getLongitude()) : point;
                Location.distanceBetween(point.latitude, point.longitude, at.latitude, at.longitude, distance);
                if (distance[0] <= option.radius) {
                    String line = address.getAddressLine(0);
                    result.poiList.add(new PoiInfo(GeoServer.nameOf(address), line != null ? line : "", at));
                }
            }
            result.error = result.poiList.isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        } catch (IOException | IllegalArgumentException e) {
            result.error = SearchResult.ERRORNO.NETWORK_ERROR;
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
