// Stand-in for AMap's UiSettings (3D map SDK): the real SDK renders through device-native GL
// libraries that this host cannot load, so the placeholder map draws no controls and only keeps
// the switch the app sets.
package com.amap.api.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
