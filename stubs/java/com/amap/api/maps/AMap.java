// Stand-in for AMap's map controller (3D map SDK): the real SDK renders through device-native GL
// libraries that this host cannot load. The my-location layer is real: it takes its fixes from
// the platform LocationManager (on a device the GPS/network providers; under Robolectric the
// shadow location manager) and hands them to the app's listener on the main thread.
package com.amap.api.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public final class AMap {
    private static final String TAG = "AMap";
    /** Every fix of the providers is taken: the layer is shown only briefly, in a dialog. */
    private static final long UPDATE_INTERVAL_MS = 0L;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context context;
    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        // Still abstract on devices before Android 11, so it is implemented.
        @SuppressWarnings("deprecation")
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    private OnMyLocationChangeListener myLocationChangeListener;
    private boolean myLocationEnabled;
    private boolean listening;
    private Location myLocation;
    private float zoom = Float.NaN;

    AMap(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    /**
     * Only the zoom is kept and shown as text here. AMap's moveCamera moves the drawn map.
     */
    public void moveCamera(CameraUpdate update) {
        zoom = update.getZoom();
        showState();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            startLocationUpdates();
        } else {
            stopLocationUpdates();
            myLocation = null;
        }
        showState();
    }

    /** Called by MapView.onDestroy: the platform updates must not outlive the map. */
    void destroy() {
        myLocationEnabled = false;
        stopLocationUpdates();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void startLocationUpdates() {
        LocationManager manager = locationManager();
        if (manager == null) {
            return;
        }
        List<String> providers = manager.getAllProviders();
        Location lastKnown = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!providers.contains(provider)) {
                continue;
            }
            try {
                checkPermission(provider);
                manager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, locationListener,
                        Looper.getMainLooper());
                listening = true;
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (lastKnown == null || last.getTime() > lastKnown.getTime())) {
                    lastKnown = last;
                }
            } catch (SecurityException e) {
                // No location permission: the my-location layer stays empty.
                Log.w(TAG, "no location permission for " + provider);
            }
        }
        if (lastKnown != null) {
            // Posted, so that a listener set right after setMyLocationEnabled(true) gets it too.
            final Location first = lastKnown;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (myLocationEnabled && myLocation == null) {
                        deliver(first);
                    }
                }
            });
        }
    }

    /**
     * Throws like the platform does when the app may not use the provider. Checked here as well
     * because Robolectric's location manager does not enforce the permissions.
     */
    private void checkPermission(String provider) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        boolean fine = context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pid, uid)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pid, uid)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && !(coarse && LocationManager.NETWORK_PROVIDER.equals(provider))) {
            throw new SecurityException("location permission not granted for " + provider);
        }
    }

    private void stopLocationUpdates() {
        if (!listening) {
            return;
        }
        listening = false;
        LocationManager manager = locationManager();
        if (manager != null) {
            manager.removeUpdates(locationListener);
        }
    }

    private void deliver(Location location) {
        if (!myLocationEnabled) {
            return;
        }
        myLocation = location;
        showState();
        if (myLocationChangeListener != null) {
            myLocationChangeListener.onMyLocationChange(location);
        }
    }

    private void showState() {
        StringBuilder text = new StringBuilder();
        if (!Float.isNaN(zoom)) {
            text.append(String.format(Locale.US, "缩放 %.0f", zoom));
        }
        if (myLocationEnabled) {
            if (text.length() > 0) {
                text.append('\n');
            }
            if (myLocation == null) {
                text.append("正在定位…");
            } else {
                text.append(String.format(Locale.US, "我的位置 %.5f, %.5f",
                        myLocation.getLatitude(), myLocation.getLongitude()));
            }
        }
        mapView.showState(text.toString());
    }
}
