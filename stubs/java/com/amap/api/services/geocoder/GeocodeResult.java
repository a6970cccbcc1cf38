// Stand-in for AMap's GeocodeResult: the real search SDK is a client of AMap's web service, which
// cannot be reached from here. The stand-in geocoder only answers reverse queries, so this is a
// type for the listener's signature.
package com.amap.api.services.geocoder;

public class GeocodeResult {

    GeocodeResult() {
    }
}
