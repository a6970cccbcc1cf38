/*
 * Drives ProcessOrderActivity under Robolectric against BackendServer. Each grab opens the
 * activity for one fault id, clicks its button and waits for a toast. The test then checks the
 * toast text and the order's stored fields, first as user 1005 on an order it can take, then on
 * one it cannot.
 */
package com.rennenix.customerservice;

import android.content.Intent;

import com.rennenix.customerservice.utils.StaticStrings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;

public class ProcessOrderActivityTest extends BackendTestCase {

    private void grab(String faultid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessOrderActivity.class).putExtra("faultid", faultid);
        ProcessOrderActivity activity = Robolectric.buildActivity(ProcessOrderActivity.class, intent).setup().get();
        activity.findViewById(R.id.button).performClick();
        // The click's result shows up only as a toast, so the wait ends once any toast exists.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void buttonTakesTheOrderOrSaysItFailed() {
        StaticStrings.setUser_id(RuntimeEnvironment.getApplication(), "1005");
        grab("10007");
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", BackendServer.order("10007").getString("status"));
        assertEquals("1005", BackendServer.order("10007").getString("repairManId"));
        // Without this reset the first grab's toast would already satisfy the wait in the second
        // grab, and its text would be read back as the second result.
        ShadowToast.reset();
        grab("10009");
        assertEquals("抢单失败了", ShadowToast.getTextOfLatestToast());
        assertEquals("3", BackendServer.order("10009").getString("status"));
    }
}
