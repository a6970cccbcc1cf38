/*
 * Uses reflection to clear the bottom navigation menu view's private "mShiftingMode" flag, then
 * turns shifting off on each item view. If the field is missing or access is refused, the error is
 * logged under "BNVHelper" before any item is touched, so the view is left as it was.
 */
package com.rennenix.customerservice.utils;

import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;

import java.lang.reflect.Field;

public class BottomNavigationViewHelper {

    /**
     * Turns off the shifting mode, so every item keeps its label and an equal width.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        // The menu view is taken to be the first child. Any other child type throws a
        // ClassCastException, which is not caught here.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // The field is made private again once the flag has been written.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShiftingMode(false);
                // Re-applying the checked state redraws the item without the shift.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            Log.e("BNVHelper", "Unable to get shift mode field", e);
        } catch (IllegalAccessException e) {
            Log.e("BNVHelper", "Unable to change value of shift mode", e);
        }
    }
}
