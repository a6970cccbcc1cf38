// Stand-in for AMap's CameraUpdateFactory (3D map SDK): the real SDK renders through
// device-native GL libraries that this host cannot load; here it builds the zoom-only
// CameraUpdate of the placeholder map.
package com.amap.api.maps;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom);
    }
}
