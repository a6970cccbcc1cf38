package com.rennenix.customerservice.service;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.igexin.sdk.message.GTTransmitMessage;
import com.rennenix.customerservice.BackendTestCase;
import com.rennenix.customerservice.MainActivity;
import com.rennenix.customerservice.R;
import com.rennenix.customerservice.utils.StaticStrings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DemoIntentServiceTest extends BackendTestCase {

    /**
     * The context the push intents are built with. Both fields are set up again for each test,
     * since JUnit creates a new instance of the class for every test method.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * create() runs the service's onCreate before any callback is invoked on it.
     */
    private final DemoIntentService service = Robolectric.buildService(DemoIntentService.class).create().get();

    /** What the push service hands on: a Getui pass-through message, or a data URI with transfer. */
    private Intent push(String faultid, String type, boolean asUri) {
        // The id and type go into the JSON unescaped, which works because the callers pass only
        // digits and plain lowercase words.
        String json = "{\"faultid\":\"" + faultid + "\",\"type\":\"" + type + "\"}";
        if (asUri) {
            // Uri.encode percent-encodes the quotes, braces and comma, so the whole JSON arrives
            // as the single transfer value. This intent is only built here; the caller decides
            // whether it is delivered as a new intent or used to start the activity.
            return new Intent(context, MainActivity.class).setData(Uri.parse("rennenix://push?transfer=" + Uri.encode(json)));
        }
        // The pass-through form goes through the service with the raw JSON bytes, and what comes
        // out must be an activity start.
        service.onReceiveMessageData(service, new GTTransmitMessage(json.getBytes()));
        // getNextStartedActivity takes the intent the service asked to start off Robolectric's
        // queue, so a later call does not see it again. It is null when nothing was started, and
        // the next line then fails.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Hands the intent to the running (singleTask) MainActivity and returns the order's dialog it opens. */
    private Dialog deliver(MainActivity main, Intent intent, String faultid) {
        // Remembering the current latest dialog keeps an earlier one, such as the dialog of a
        // previous loop round, from ending the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        // This is the call the framework makes when a running singleTask activity gets an intent,
        // so the same MainActivity instance handles every push.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && showsCard(ShadowDialog.getLatestDialog(), faultid));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A depth-first search for a TextView whose whole text equals text. isShown() also requires
     * every ancestor to be visible, so a match inside a hidden layout does not count.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        // The instanceof test in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean showsCard(Dialog d, String faultid) {
        return shows(d.getWindow().getDecorView(), "收视卡号：" + BackendServer.order(faultid).getString("card_number"));
    }

    /**
     * The client id is handed to the service before login, and the test expects it to arrive as
     * pushid in the /sysmanager/updateInf request. The grab push is then tried in both forms on
     * the same activity.
     */
    @Test
    public void qiangdanOpensTheGrabDialogAndTheClientIdIsReported() {
        service.onReceiveClientId(service, "cid-5");
        StaticStrings.setSign_status(context, "1");
        MainActivity main = login("13800000005", "123456");
        assertEquals("cid-5", BackendServer.lastParams("/sysmanager/updateInf").get("pushid"));
        for (boolean asUri : new boolean[]{false, true}) {
            Dialog grab = deliver(main, push("10008", "qiangdan", asUri), "10008");
            assertTrue(showsCard(grab, "10008"));
            // The 抢单 text marks the grab dialog. Dismissing it makes the next round's dialog a new
            // one.
            assertTrue(shows(grab.getWindow().getDecorView(), "抢单"));
            grab.dismiss();
        }
    }

    /**
     * Each dispatch push type is paired by index with a view of MainActivity. After each push, the
     * order's dialog must open and that view's text must be white.
     */
    @Test
    public void dispatchPushesReloadTheirTabAndOpenTheOrder() {
        StaticStrings.setSign_status(context, "1");
        MainActivity main = login("13800000004", "123456");
        String[][] pushes = {{"10003", "diaodu"}, {"10007", "zhipai"}, {"10018", "wangcheng"}};
        int[] tabs = {R.id.daifuwunum, R.id.yiyuyuenum, R.id.yiwanchenglayout};
        for (boolean asUri : new boolean[]{false, true}) {
            for (int i = 0; i < pushes.length; i++) {
                Dialog detail = deliver(main, push(pushes[i][0], pushes[i][1], asUri), pushes[i][0]);
                // The push type is the assertion message, so a failure names the type that did not
                // open its order.
                assertTrue(pushes[i][1], showsCard(detail, pushes[i][0]));
                assertEquals(Color.WHITE, ((TextView) main.findViewById(tabs[i])).getCurrentTextColor());
                detail.dismiss();
            }
        }
    }

    /**
     * Finishing the logged-in activity leaves none running. The started intent of the pass-through
     * push is then used to build a fresh MainActivity, and setup() runs its lifecycle through
     * resume.
     */
    @Test
    public void pushStartsMainActivityWhenItIsNotRunning() {
        StaticStrings.setSign_status(context, "1");
        login("13800000004", "123456").finish();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push("10018", "wangcheng", false)).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && showsCard(ShadowDialog.getLatestDialog(), "10018"));
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.yiwanchenglayout)).getCurrentTextColor());
    }
}
