// Stands in for Baidu's geocoding servers (no SDK class of its own): the one android.location.Geocoder
// that LocationClient, GeoCoder and SuggestionSearch ask, so a run or a test can feed it
// (Robolectric's ShadowGeocoder keeps its results per Geocoder instance).
package com.baidu.mapapi;

import android.app.ActivityThread;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;

public final class GeoServer {
    private static Application application;
    private static Geocoder geocoder;

    private GeoServer() {
    }

    /** 当前应用的 Geocoder（应用换了就新建） */
    public static synchronized Geocoder geocoder() {
        Application app = ActivityThread.currentApplication();
        if (geocoder == null || application != app) {
            application = app;
            geocoder = new Geocoder(app);
        }
        return geocoder;
    }

    /** 地点名：featureName，没有时取第一行地址 */
    public static String nameOf(Address address) {
        String name = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
        return name != null ? name : "";
    }
}
