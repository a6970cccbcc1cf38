package com.rennenix.customerservice;

import android.content.Intent;
import android.os.SystemClock;

import com.rennenix.customerservice.utils.StaticStrings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartPageActivityTest extends BackendTestCase {

    /** Starts the splash and returns what it opens, checking that it waited its 3 s. */
    private Intent startAndWait() {
        long started = SystemClock.uptimeMillis();
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        waitFor(splash::isFinishing);
        assertTrue(SystemClock.uptimeMillis() - started >= 3000);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutStoredUserOpensLogin() {
        assertEquals(LoginActivity.class.getName(), startAndWait().getComponent().getClassName());
    }

    @Test
    public void withStoredUserOpensMain() {
        StaticStrings.setUser_id(RuntimeEnvironment.getApplication(), "5001");
        assertEquals(MainActivity.class.getName(), startAndWait().getComponent().getClassName());
    }
}
