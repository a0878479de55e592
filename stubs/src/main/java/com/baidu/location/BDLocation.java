// Stand-in for the Baidu location SDK's BDLocation: one fix from Android's LocationManager.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final float direction;
    private final String street;

    /**
     * The constructor is package-private and the fields are final, whereas the SDK's BDLocation
     * has a public constructor and setters.
     */
    BDLocation(double latitude, double longitude, float radius, float direction, String street) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.street = street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** 精度（米） */
    public float getRadius() {
        return radius;
    }

    /** 方向（度） */
    public float getDirection() {
        return direction;
    }

    /** 街道名，来自 Android Geocoder；未要求地址或查不到时为 null */
    public String getStreet() {
        return street;
    }
}
