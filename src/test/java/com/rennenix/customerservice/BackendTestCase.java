package com.rennenix.customerservice;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, whose state each test starts
 * afresh from its seed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {

    @Before
    public void startBackend() {
        BackendServer.start();
        // The reset gives each test the seed state. Without it, a test would see changes left by
        // the one before.
        BackendServer.reset();
    }

    /**
     * Runs the main looper (moving its clock on) until the condition holds, so that the stand-in's
     * answers reach the app's handlers.
     */
    public static void waitFor(BooleanSupplier condition) {
        // This deadline uses wall-clock time, because idleFor moves only the looper's own clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The sleep gives the backend's threads real time to answer before the looper runs
                // again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Each round moves the looper clock 50 ms, so delayed messages and posted callbacks
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the requests an action sent have been answered and handled. */
    public static void settle() {
        long start = System.currentTimeMillis();
        // At least 300 ms pass even when BackendServer.quiet(300) already holds at the start.
        waitFor(() -> System.currentTimeMillis() - start > 300 && BackendServer.quiet(300));
    }

    /** Runs the action and waits until the stand-in has answered the request it sends to the path. */
    public static Map<String, String> answered(String path, Runnable action) {
        Map<String, String> before = BackendServer.lastParams(path);
        action.run();
        // This compares by identity. The wait ends when lastParams returns another map object,
        // even one with equal contents. before is null for a path not yet called.
        waitFor(() -> BackendServer.lastParams(path) != before);
        settle();
        return BackendServer.lastParams(path);
    }

    /** Sets the date in the picker that a tap on the field opens. */
    public static void pick(View field, LocalDate date) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0 and LocalDate's from 1, so March is 3 there and 2
        // here.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button click queued, before the caller reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through LoginActivity and starts the MainActivity it opens. */
    public static MainActivity login(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.denglu_phonenum)).setText(username);
        ((EditText) login.findViewById(R.id.denglu_mima)).setText(password);
        login.findViewById(R.id.denglu_denglubtn).performClick();
        // LoginActivity finishes only after the login answer is handled and the next activity is
        // started.
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built with the captured intent, so it gets whatever extras LoginActivity
        // put in it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
