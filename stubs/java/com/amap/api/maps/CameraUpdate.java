// Stand-in for AMap's CameraUpdate (3D map SDK): the real SDK renders through device-native GL
// libraries that this host cannot load, so the map is a placeholder and a camera update only
// carries the zoom level the app asks for.
package com.amap.api.maps;

public final class CameraUpdate {
    private final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }

    float getZoom() {
        return zoom;
    }
}
