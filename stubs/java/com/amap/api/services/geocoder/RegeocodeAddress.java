// Stand-in for AMap's RegeocodeAddress: the real search SDK is a client of AMap's web service,
// which cannot be reached from here, so the address is the text the stand-in GeocodeSearch builds.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
