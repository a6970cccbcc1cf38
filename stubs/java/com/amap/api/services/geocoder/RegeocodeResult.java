// Stand-in for AMap's RegeocodeResult: the real search SDK is a client of AMap's web service,
// which cannot be reached from here; the stand-in GeocodeSearch fills it.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
