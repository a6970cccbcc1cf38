/*
 * Checks StartPageActivity under Robolectric. After at least 3000 ms of uptime the splash finishes
 * and starts LoginActivity, or MainActivity once a user id is stored. When BackendServer reports
 * versionNumber 2, an update dialog comes first. The prompt helper sets the version fields, builds
 * the splash into a one-element array so the test can reach it, and returns the new dialog; each
 * test then checks where every button and version type leads.
 */
package com.rennenix.customerservice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.rennenix.customerservice.utils.StaticStrings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartPageActivityTest extends BackendTestCase {

    /** Starts the splash and returns what it opens, checking that it waited its 3 s. */
    private Intent startAndWait() {
        long started = SystemClock.uptimeMillis();
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        waitFor(splash::isFinishing);
        // Fails if the splash finished in under 3000 ms of SystemClock uptime, measured from just
        // before it was built.
        assertTrue(SystemClock.uptimeMillis() - started >= 3000);
        // getNextStartedActivity pops the queued intent, so a second call returns the next one or
        // null; the later test relies on this to count launches.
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

    /** Makes the stand-in's version newer than the app's, starts the splash and returns its prompt. */
    private Dialog prompt(StartPageActivity[] splash, String type) {
        // Field names such as verstionType are used as they stand; they are the keys the splash
        // reads from the version response.
        BackendServer.version().put("versionNumber", 2);
        BackendServer.version().put("verstionType", type);
        BackendServer.version().put("versionDesc", "修复签到定位问题");
        Dialog before = ShadowDialog.getLatestDialog();
        splash[0] = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // ShadowDialog keeps reporting the last dialog across calls, so the wait needs a different
        // instance than before; checking for non-null would return the previous prompt.
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复签到定位问题", ((TextView) dialog.findViewById(R.id.details)).getText().toString());
        return dialog;
    }

    @Test
    public void newerVersionPromptsAndUpdateOpensDownload() {
        // The one-element array lets prompt hand back the splash it builds while returning the
        // dialog.
        StartPageActivity[] splash = new StartPageActivity[1];
        prompt(splash, "1").findViewById(R.id.update).performClick();
        assertTrue(splash[0].isFinishing());
        Intent view = shadowOf(splash[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(BackendServer.version().getString("downloadurl"), view.getDataString());
    }

    @Test
    public void cancelOrTypeThreeGoesOnAndTypeTwoHidesCancel() {
        StartPageActivity[] splash = new StartPageActivity[1];
        prompt(splash, "1").findViewById(R.id.cancel).performClick();
        waitFor(splash[0]::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash[0]).getNextStartedActivity().getComponent().getClassName());

        // With type "3" the splash finishes and opens LoginActivity by itself while the dialog
        // still shows, with no button pressed.
        Dialog dialog = prompt(splash, "3");
        waitFor(splash[0]::isFinishing);
        assertTrue(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(splash[0]).getNextStartedActivity().getComponent().getClassName());

        // Pressing cancel on a type-3 prompt still yields exactly one launch: after idling 5 s the
        // first pop is the LoginActivity intent and the second is null.
        prompt(splash, "3").findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash[0]).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash[0]).getNextStartedActivity());

        // Type "2" hides cancel, and even 5 s of idling does not finish the splash, so it never
        // moves on by itself.
        dialog = prompt(splash, "2");
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(splash[0].isFinishing());
    }
}
