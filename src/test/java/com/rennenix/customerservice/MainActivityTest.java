/*
 * Checks MainActivity's header, its sign-in and sign-off dialogs and its tabs across different
 * roles. Some tests log in through BackendServer; others use startAs, which writes the user's
 * fields into StaticStrings and starts the activity with no login request. giveFix feeds a GPS
 * reading to the platform location manager, while loginOnDuty signs in without any reading.
 * assertShown first settles pending work and then requires exactly one visible fragment of the
 * expected class.
 */
package com.rennenix.customerservice;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rennenix.customerservice.home.fragment.IndexFragment;
import com.rennenix.customerservice.tongji.fragment.Tj2Fragment;
import com.rennenix.customerservice.tongji.fragment.TjFragment;
import com.rennenix.customerservice.utils.StaticStrings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends BackendTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        // A dialog's views are found through its window's decor view.
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** Starts MainActivity for a user stored as if logged in. */
    private MainActivity startAs(String uid, String role, String nickname, String areaname, String signStatus) {
        StaticStrings.setUser_id(app, uid);
        StaticStrings.setRole_type(app, role);
        StaticStrings.setNickname(app, nickname);
        StaticStrings.setAreaname(app, areaname);
        // An empty sign status makes the activity open the sign-in dialog for a role that signs
        // in. A successful sign-in stores "1", and a sign-off stores "0".
        StaticStrings.setSign_status(app, signStatus);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Gives the platform location manager a fix, as the device's GPS would. */
    private void giveFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // These values come back as "103.8343,36.0611", longitude first, in the location sent, and
        // as rounded degrees in the address line.
        fix.setLatitude(36.0611);
        fix.setLongitude(103.8343);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Settling lets any location callback run on the main looper before the dialog button is
        // tapped.
        settle();
    }

    /** Logs in and signs in through the dialog that MainActivity opens, without a fix. */
    private MainActivity loginOnDuty(String username) {
        MainActivity main = login(username, "123456");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first tap sends the sign-in, and success changes this same button's label to the
        // entry text. The second tap then closes the dialog.
        dialog.findViewById(R.id.submit_fault).performClick();
        waitFor(() -> text(dialog, R.id.submit_fault).equals("进入今日工单"));
        dialog.findViewById(R.id.submit_fault).performClick();
        return main;
    }

    @Test
    public void headerShowsUserAndSettingLogsOut() {
        MainActivity main = loginOnDuty("13800000004");
        View root = main.getWindow().getDecorView();
        assertEquals("城关区", text(root, R.id.username));
        // For role 4, the header joins the role label and the nickname with "_".
        assertEquals("调度员_赵丽娟", text(root, R.id.company));
        root.findViewById(R.id.setting).performClick();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", StaticStrings.getUser_id(app));
        // Logging out sends a sign-off with status 0 after the activity has finished, so the test
        // waits for that request to arrive.
        waitFor(() -> BackendServer.lastParams("/sysmanager/signmanager").get("status").equals("0"));
        assertEquals("1004", BackendServer.lastParams("/sysmanager/signmanager").get("userid"));
    }

    @Test
    public void roleDecidesHeaderSignInAndOffDutyReport() {
        View root = startAs("1005", "5", "刘志强", "东岗网格", "1").getWindow().getDecorView();
        assertEquals("维修员_刘志强", text(root, R.id.company));
        // Role 5 gets the sign-off control on the right of the header.
        assertEquals(View.VISIBLE, root.findViewById(R.id.right_headlayout).getVisibility());

        MainActivity main = startAs("1001", "1", "王建国", "甘肃省", "");
        root = main.getWindow().getDecorView();
        // Role 1 sees only the nickname, gets no sign-in dialog and has both header controls
        // hidden. Logging out then sends no sign-off.
        assertEquals("王建国", text(root, R.id.company));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.left_headlayout).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.right_headlayout).getVisibility());
        root.findViewById(R.id.setting).performClick();
        settle();
        assertNull(BackendServer.lastParams("/sysmanager/signmanager"));
    }

    @Test
    public void signInSendsLocationAndShowsSummary() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login("13800000005", "123456");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The sign-in dialog cannot be dismissed until the sign-in succeeds.
        assertFalse(shadowOf(dialog).isCancelable());
        giveFix();
        dialog.findViewById(R.id.submit_fault).performClick();
        // The test waits until both the task count and the address line have been filled in.
        waitFor(() -> text(dialog, R.id.tasknum).length() > 0 && text(dialog, R.id.signaddress).length() > 0);
        Map<String, String> sent = BackendServer.lastParams("/sysmanager/signmanager");
        assertEquals("1", sent.get("status"));
        assertEquals("103.8343,36.0611", sent.get("location"));
        assertEquals("签到成功", text(dialog, R.id.times));
        assertEquals("签到人员：刘志强", text(dialog, R.id.name));
        // The address line shows the coordinates rounded to two decimals: 36.0611 becomes 36.06
        // and 103.8343 becomes 103.83.
        assertEquals("签到地址：北纬36.06, 东经103.83附近", text(dialog, R.id.signaddress));
        // The number of unfinished work orders comes from the server's seed for user 1005.
        assertEquals("今日还有4个工单未完成", text(dialog, R.id.tasknum));
        assertEquals("1", StaticStrings.getSign_status(app));
        // After success the dialog becomes cancelable, and one more tap closes it.
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.submit_fault).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signOffNeedsLocationFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = startAs("1005", "5", "刘志强", "东岗网格", "1");
        main.findViewById(R.id.right_headlayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确认离岗", text(dialog, R.id.submit_fault));
        // Permission is granted but no reading exists yet, so the tap is refused with the GPS
        // toast and no request goes out.
        dialog.findViewById(R.id.submit_fault).performClick();
        assertEquals("未获取到位置信息，请确认GPS是否开启", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(BackendServer.lastParams("/sysmanager/signmanager"));

        giveFix();
        dialog.findViewById(R.id.submit_fault).performClick();
        // The toast is already there on the tap, before the server answers, so it is read before
        // the test waits.
        assertEquals("您已经离岗，将不接受推送服务", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(dialog, R.id.signaddress).length() > 0);
        assertEquals("0", BackendServer.lastParams("/sysmanager/signmanager").get("status"));
        assertEquals("离岗成功", text(dialog, R.id.times));
        assertEquals("工作状态：离岗", text(dialog, R.id.workstatus));
        assertEquals("0", StaticStrings.getSign_status(app));
    }

    @Test
    public void refusedSignInShowsServerMessageAndKeepsDialog() {
        // User 9999 is not in the server's seed, so the sign-in is refused with the server's
        // message.
        startAs("9999", "5", "刘志强", "东岗网格", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.submit_fault).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        // After the refusal, the button keeps its confirm label, the dialog stays uncancelable and
        // the stored status remains empty.
        assertEquals("确认签到", text(dialog, R.id.submit_fault));
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("", StaticStrings.getSign_status(app));
    }

    @Test
    public void bottomNavigationSwitchesTabsAndOpensPage() {
        MainActivity main = loginOnDuty("13800000004");
        assertShown(main, IndexFragment.class);
        main.findViewById(R.id.navigation_dashboard).performClick();
        assertShown(main, Tj2Fragment.class);
        main.findViewById(R.id.navigation_home).performClick();
        assertShown(main, IndexFragment.class);
        // The third item opens a page in WebViewActivity rather than switching tab, and the
        // checked item stays on home.
        main.findViewById(R.id.navigation_notifications2).performClick();
        assertTrue(main.navigation.getMenu().findItem(R.id.navigation_home).isChecked());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The started intent is replayed to check that its url reaches the web view, which is the
        // only child of the content frame.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        ViewGroup content = (ViewGroup) web.findViewById(android.R.id.content);
        assertEquals("https://c.eqxiu.com/s/mWIBv5RQ", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void recreatedActivityShowsItsTabsAgain() {
        startAs("1005", "5", "刘志强", "东岗网格", "1");
        // recreate() destroys and rebuilds the activity. The tabs must still come up with exactly
        // one visible fragment and keep switching.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        assertShown(main, IndexFragment.class);
        main.findViewById(R.id.navigation_dashboard).performClick();
        assertShown(main, Tj2Fragment.class);
    }

    @Test
    public void homeTabHoldsProvinceTableForOtherRoles() {
        // For role 1, the home tab holds the province table instead of the index.
        assertShown(startAs("1001", "1", "王建国", "甘肃省", ""), TjFragment.class);
    }

    /** Asserts that exactly one fragment, of the given class, is shown in the container. */
    private static void assertShown(MainActivity main, Class<? extends Fragment> shown) {
        // Settling first lets pending requests and fragment transactions finish before visibility
        // is counted.
        settle();
        int visible = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The fragment list can hold null entries, so those are skipped.
            if (f != null && f.isVisible()) {
                visible++;
                assertEquals(shown, f.getClass());
            }
        }
        assertEquals(1, visible);
    }
}
