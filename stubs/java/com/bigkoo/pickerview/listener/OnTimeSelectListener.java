// Stand-in for the picker library's OnTimeSelectListener (com.bigkoo:pickerview): the library is
// not served by any registry reachable here, so the date picker is the platform's.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
