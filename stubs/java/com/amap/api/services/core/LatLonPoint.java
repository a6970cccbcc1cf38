// Stand-in for AMap's search-SDK LatLonPoint: the real search SDK is a client of AMap's web
// service, which cannot be reached from here, so the geocoder beside it is a stand-in too.
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
