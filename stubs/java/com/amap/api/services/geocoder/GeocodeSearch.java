// Stand-in for AMap's GeocodeSearch: the real search SDK is a client of AMap's web service, which
// cannot be reached from here. A reverse query is answered on the main thread with an address
// written from the query's own coordinates (e.g. "北纬36.06, 东经103.83附近").
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    /** Coordinates in AMap's own (GCJ-02) system. */
    public static final String AMAP = "autonavi";
    /** Result code of a search that succeeded. */
    private static final int CODE_SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Always answers 1000, with an address built from the point alone. AMap's search asks its web
     * service and can fail with other codes.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(
                new RegeocodeAddress(describe(query.getPoint())));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    private static String describe(LatLonPoint point) {
        double lat = point.getLatitude();
        double lon = point.getLongitude();
        return String.format(Locale.US, "%s%.2f, %s%.2f附近",
                lat >= 0 ? "北纬" : "南纬", Math.abs(lat),
                lon >= 0 ? "东经" : "西经", Math.abs(lon));
    }
}
