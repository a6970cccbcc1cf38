// Stand-in for AMap's 3D MapView: the real SDK renders through device-native GL libraries that
// this host cannot load, so the view is a plain placeholder (a light panel titled "地图" with a
// line telling the camera zoom and the current my-location fix).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private final TextView stateView;
    private AMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#E8EEF2"));
        setMinimumHeight(dp(120));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView title = new TextView(context);
        title.setText("地图");
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#5A6B78"));
        title.setGravity(Gravity.CENTER);
        column.addView(title);
        stateView = new TextView(context);
        stateView.setTextSize(12);
        stateView.setTextColor(Color.parseColor("#7A8A96"));
        stateView.setGravity(Gravity.CENTER);
        stateView.setVisibility(View.GONE);
        column.addView(stateView);
        addView(column, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * The saved state is ignored in this stub. AMap's MapView uses it to restore the map.
     */
    public void onCreate(Bundle savedInstanceState) {
        getMap();
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(getContext(), this);
        }
        return map;
    }

    public void onDestroy() {
        if (map != null) {
            map.destroy();
        }
    }

    void showState(String text) {
        stateView.setText(text);
        stateView.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
