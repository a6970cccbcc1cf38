// Stand-in for AMap's RegeocodeQuery: the real search SDK is a client of AMap's web service, which
// cannot be reached from here; the stand-in GeocodeSearch answers from the query's point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    private final LatLonPoint point;
    private final float radius;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }

    /**
     * Package-private here, unlike AMap's public getPoint().
     */
    LatLonPoint getPoint() {
        return point;
    }
}
