/*
 * Exercises the home tab of MainActivity under Robolectric against BackendServer, logged in as one
 * of three users whose four tabs list different order statuses. Helpers find rows by order id, tap
 * them to open the order's dialog, and send touch gestures through the activity so pull-to-refresh
 * and a row's swipe menu run as they would for a finger. After each click the test settles before
 * it reads views, toasts or the stored order. status(id) reads that stored order, so each step
 * checks both the screen and the data sent.
 */
package com.rennenix.customerservice.home.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennenix.customerservice.BackendTestCase;
import com.rennenix.customerservice.MainActivity;
import com.rennenix.customerservice.R;
import com.rennenix.customerservice.utils.DateUtil;
import com.rennenix.customerservice.utils.StaticStrings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IndexFragmentTest extends BackendTestCase {

    /**
     * The context and app shadow are taken once per test instance; app's started-activity queue
     * and granted permissions are used in the call test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * main, root and list are set by open and stay valid until the next open replaces them.
     */
    private MainActivity main;
    private View root;
    private ListView list;

    /** Logs in a user already on duty and shows the home tab with its first list. */
    private void open(String user) {
        // The sign status is stored before login so the home tab opens as on duty.
        StaticStrings.setSign_status(context, "1");
        main = login(user, "123456");
        root = main.getSupportFragmentManager().findFragmentByTag("indexFragment").getView();
        list = root.findViewById(R.id.orderlist);
        // Settling lets the first list load arrive before any row lookup.
        settle();
    }

    private void click(View v) {
        v.performClick();
        settle();
    }

    /**
     * Compares the row map's "id" entry. It returns -1 when the order is absent, which the tests
     * assert after an order leaves the tab.
     */
    private int row(String id) {
        for (int i = 0; i < list.getCount(); i++) {
            if (id.equals(((Map<?, ?>) list.getItemAtPosition(i)).get("id"))) {
                return i;
            }
        }
        return -1;
    }

    private Dialog tap(String id) {
        // An absent id passes -1 as the position, so callers only tap orders known to be listed.
        list.performItemClick(null, row(id), row(id));
        settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Drags a finger from the view's point (x, y) by (dx, dy) through the activity's window. */
    private void drag(View v, float x, float y, float dx, float dy) {
        // Coordinates are made window-relative because the events go to the activity, which routes
        // them by window position.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        x += at[0];
        y += at[1];
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 10 ms apart, each a quarter of the distance; for dx = -200 the finger sits at
        // x-50, x-100, x-150 and x-200, and ACTION_UP lands at the end 50 ms after the down.
        for (int i = 1; i <= 4; i++) {
            main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        settle();
    }

    /** Swipes the order's row to the left and taps the menu item with that title. */
    private void swipeMenu(String id, String title) {
        // setSelection scrolls the row into view so it has a child view; getChildAt needs an index
        // relative to the first visible position.
        list.setSelection(row(id));
        settle();
        View rowView = list.getChildAt(row(id) - list.getFirstVisiblePosition());
        // The drag starts 20 px in from the row's right edge and 20 px down, then moves 200 px
        // left to open the menu.
        drag(rowView, rowView.getWidth() - 20, 20, -200, 0);
        click(find(rowView, title));
    }

    /**
     * Depth-first, it returns the first shown TextView whose text matches exactly. isShown skips
     * hidden views, such as menu items not yet revealed, and the result is null when none match.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String status(String id) {
        return BackendServer.order(id).getString("status");
    }

    // Each role's four tabs list the orders of their statuses, with counts and highlight.
    @Test
    public void tabsListTheirOrdersWithTheirCounts() {
        // Each pair is the view to click and the view whose text holds the count; for some tabs
        // both are the same view.
        int[][] tabs = {{R.id.daifuwunum, R.id.daifuwunum}, {R.id.yiyuyuelayout, R.id.yiyuyuenum},
                {R.id.daipingjianum, R.id.daipingjianum}, {R.id.yiwanchenglayout, R.id.yiwanchenglayout}};
        // One row per user in users' order, one comma-separated list of allowed statuses per tab.
        String[][] statuses = {{"4,3", "5,6", "7", "8"}, {"0", "3,4,5,6,7,-10", "9", "8"}, {"0", "0,3,4,5,6,7,9,-10", "10", "8"}};
        String[] users = {"13800000005", "13800000004", "13800000003"};
        for (int u = 0; u < users.length; u++) {
            open(users[u]);
            for (int t = 0; t < 4; t++) {
                click(root.findViewById(tabs[t][0]));
                TextView count = root.findViewById(tabs[t][1]);
                // The message goes first; the count text shown must equal the number of rows
                // listed.
                assertEquals(users[u] + " tab " + t, count.getText().toString(), "" + list.getCount());
                assertTrue(list.getCount() > 0);
                for (int i = 0; i < list.getCount(); i++) {
                    String s = (String) ((Map<?, ?>) list.getItemAtPosition(i)).get("status");
                    // Wrapping both sides in commas matches whole entries only: ",4," matches in
                    // ",3,4,5," but "0" does not match inside ",10,".
                    assertTrue(users[u] + " tab " + t + ": " + s, ("," + statuses[u][t] + ",").contains("," + s + ","));
                }
                // Only the clicked tab's count view turns white; the comparison uses the row's
                // identity in tabs.
                for (int[] other : tabs) {
                    int colour = ((TextView) root.findViewById(other[1])).getCurrentTextColor();
                    assertEquals(other == tabs[t], colour == Color.WHITE);
                }
            }
        }
        // A pull on the list reloads it.
        BackendServer.order("10029").put("status", "8");
        // A 250 px downward drag starting 10 px below the list's top is the pull.
        drag(list, 100, 10, 0, 250);
        assertTrue(row("10029") >= 0);
    }

    // A reload shows no stale rows while it loads; when it fails the pull ends and says so.
    @Test
    public void failedReloadEmptiesListEndsPullAndSaysSo() {
        open("13800000005");
        assertTrue(list.getChildCount() > 0);
        BackendServer.stop();
        drag(list, 100, 10, 0, 250);
        // The old rows are gone right after the pull, before the failure is reported.
        assertEquals(0, list.getChildCount());
        waitFor(() -> "获取工单失败".equals(ShadowToast.getTextOfLatestToast()));
        // Restarting the server and pulling again shows that the pull ended and a new one can
        // load.
        BackendServer.start();
        drag(list, 100, 10, 0, 250);
        assertTrue(list.getChildCount() > 0);
    }

    // A state-3 order opens the grab dialog with its details; 抢单 takes it, or says it failed.
    @Test
    public void grabTakesAnOrderOfTheGrid() {
        open("13800000005");
        Dialog grab = tap("10007");
        // The card number is searched over the whole dialog window.
        assertNotNull(find(grab.getWindow().getDecorView(), "收视卡号：8931010200010007"));
        click(grab.findViewById(R.id.processorder));
        assertEquals("4", status("10007"));
        assertEquals("工单受理成功，进入工单详情", text(grab, R.id.backordercenter));
        click(grab.findViewById(R.id.backordercenter));
        assertFalse(grab.isShowing());
        // After the grab the row gains a remaining-time line.
        View rowView = list.getChildAt(row("10007") - list.getFirstVisiblePosition());
        assertNotNull(find(rowView, "工单剩余时间"));

        grab = tap("10008");
        BackendServer.order("10008").put("status", "4");  // another repairman takes it first
        BackendServer.order("10008").put("repairManId", "1006");
        // The server refuses because the order is no longer state 3; the dialog's button label and
        // a toast report it.
        click(grab.findViewById(R.id.processorder));
        assertEquals("工单受理失败，返回今日工单", text(grab, R.id.backordercenter));
        assertEquals("该工单已被其他维修人员接单", ShadowToast.getTextOfLatestToast());
    }

    // State 4: 电话预约 asks for CALL_PHONE, then dials; 通知用户 on a booked order, or a new booking.
    @Test
    public void stateFourCallsAndBooks() {
        open("13800000005");
        Dialog d = tap("10010");
        assertEquals("电话预约", text(d, R.id.transeorder));
        click(d.findViewById(R.id.transeorder));
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Drops one queued intent and then asserts none remain, so no call was started before the
        // permission was granted.
        app.getNextStartedActivity();
        assertNull(app.getNextStartedActivity());
        app.grantPermissions(Manifest.permission.CALL_PHONE);
        click(d.findViewById(R.id.transeorder));
        Intent call = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the order's phone number.
        assertEquals("tel:13919310010", call.getDataString());
        assertEquals("通知用户", text(d, R.id.processorder));
        click(d.findViewById(R.id.processorder));
        assertEquals("5", status("10010"));
        // sendmsg is "yes" for notifying a booked order and "no" for a new booking.
        assertEquals("yes", BackendServer.lastParams("/fault/updatefaultstatus").get("sendmsg"));
        assertEquals("已经短信通知用户", ShadowToast.getTextOfLatestToast());

        d = tap("10011");
        assertEquals("预约时间", text(d, R.id.processorder));
        click(d.findViewById(R.id.processorder));
        // The first press only reveals the day and time pickers; the second submits.
        assertTrue(d.findViewById(R.id.timeselect).isShown());
        ((Spinner) d.findViewById(R.id.days)).setSelection(1);
        ((Spinner) d.findViewById(R.id.times)).setSelection(2);
        click(d.findViewById(R.id.processorder));
        assertEquals("5", status("10011"));
        // Days selection 1 gives the next day and times selection 2 gives 10:00, joined by one
        // space.
        assertEquals(DateUtil.getNextDay(DateUtil.getCurrentDate(), "1") + " 10:00", BackendServer.order("10011").getString("pre_detm_time"));
        assertEquals("no", BackendServer.lastParams("/fault/updatefaultstatus").get("sendmsg"));
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // Once its status becomes "5" the order leaves this tab.
        assertEquals(-1, row("10011"));
    }

    // State 5: on-site sign-in by door (6); state 6 ends the order, state 8 is view only.
    @Test
    public void stateFiveSignsInAndStateSixEnds() {
        open("13800000005");
        click(root.findViewById(R.id.yiyuyuelayout));
        Dialog d = tap("10013");
        click(d.findViewById(R.id.dorhelp));
        // Choosing door help clears the phone-help box; the server records repair_type "2".
        assertFalse(((CheckBox) d.findViewById(R.id.telhelp)).isChecked());
        click(d.findViewById(R.id.processorder));
        assertEquals("6", status("10013"));
        assertEquals("2", BackendServer.order("10013").getString("repair_type"));
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());

        d = tap("10015");
        Spinner result = d.findViewById(R.id.status);
        Spinner type = d.findViewById(R.id.faulttype);
        Spinner reason = d.findViewById(R.id.faultreason);
        // Picking a fault type refills the reason spinner, which is read only after settling.
        assertEquals(5, type.getCount());
        type.setSelection(1);
        settle();
        assertEquals("入户线老化", reason.getItemAtPosition(1));
        // Checks run in order: result first, then reason; each refusal leaves the order unchanged.
        click(d.findViewById(R.id.processorder));
        assertEquals("请选择故障处理结果", ShadowToast.getTextOfLatestToast());
        result.setSelection(1);
        click(d.findViewById(R.id.processorder));
        assertEquals("请选择故障原因", ShadowToast.getTextOfLatestToast());
        reason.setSelection(2);
        ((EditText) d.findViewById(R.id.note)).setText("更换分支器");
        click(d.findViewById(R.id.processorder));
        assertEquals("7", status("10015"));
        // faultReason joins the result and the reason with a Chinese comma, then adds the note in
        // brackets after 备注.
        assertEquals("故障已修复，分支器损坏(备注：更换分支器)", BackendServer.order("10015").getString("faultReason"));
        d = tap("10013");  // without a note the reason still goes
        ((Spinner) d.findViewById(R.id.faulttype)).setSelection(1);
        settle();
        ((Spinner) d.findViewById(R.id.faultreason)).setSelection(2);
        ((Spinner) d.findViewById(R.id.status)).setSelection(1);
        click(d.findViewById(R.id.processorder));
        // With no note the bracketed suffix is left off.
        assertEquals("故障已修复，分支器损坏", BackendServer.order("10013").getString("faultReason"));

        click(root.findViewById(R.id.yiwanchenglayout));
        d = tap("10018");
        assertFalse(d.findViewById(R.id.processorder).isShown());
        assertFalse(d.findViewById(R.id.transeorder).isShown());
        assertEquals("返回工单", text(d, R.id.backorder));
    }

    // 故障未修复 needs a note and sends the order back to the district.
    @Test
    public void notRepairedNeedsANote() {
        open("13800000005");
        click(root.findViewById(R.id.yiyuyuelayout));
        Dialog d = tap("10015");
        ((Spinner) d.findViewById(R.id.faulttype)).setSelection(2);
        settle();
        ((Spinner) d.findViewById(R.id.faultreason)).setSelection(1);
        ((Spinner) d.findViewById(R.id.status)).setSelection(2);
        settle();
        // Result selection 2 turns the button into a send-back, which requires a note.
        assertEquals("退回工单", text(d, R.id.processorder));
        click(d.findViewById(R.id.processorder));
        assertEquals("请填写备注", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.note)).setText("需更换主板");
        click(d.findViewById(R.id.processorder));
        assertEquals("9", status("10015"));
        // reject_reason keeps the reason plus the note; status "9" removes the row and closes the
        // dialog.
        assertEquals("机顶盒死机(备注：需更换主板)", BackendServer.order("10015").getString("reject_reason"));
        assertFalse(d.isShowing());
        assertEquals(-1, row("10015"));
    }

    // A left swipe offers 延期 (reason and hours) and 退单 (reason) below state 7, refused from 7 on.
    @Test
    public void swipeDelaysOrRejects() {
        open("13800000005");
        swipeMenu("10011", "延期");
        Dialog d = ShadowDialog.getLatestDialog();
        click(d.findViewById(R.id.delay));
        // Delay checks the reason before the hours.
        assertEquals("延期原因必须填写", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.reason)).setText("用户出差");
        click(d.findViewById(R.id.delay));
        assertEquals("请选择延期时间", ShadowToast.getTextOfLatestToast());
        ((Spinner) d.findViewById(R.id.hours)).setSelection(2);
        // The params map is replaced on each list request, so a different instance afterwards
        // shows that the list was fetched again after the delay.
        Map<String, String> listed = BackendServer.lastParams("/fault/getfaultlistbyuserid");
        click(d.findViewById(R.id.delay));
        assertNotSame(listed, BackendServer.lastParams("/fault/getfaultlistbyuserid"));
        assertEquals("您的请求已提交，请等待审批结果", ShadowToast.getTextOfLatestToast());
        // Hours selection 2 is sent as 24.
        assertEquals("24", BackendServer.order("10011").getString("delay_hours"));
        assertFalse(d.isShowing());

        swipeMenu("10011", "退单");
        d = ShadowDialog.getLatestDialog();
        click(d.findViewById(R.id.reject));
        assertEquals("退单原因必须填写", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.reason)).setText("不在服务范围");
        click(d.findViewById(R.id.reject));
        assertEquals("9", status("10011"));
        assertFalse(d.isShowing());
        assertEquals(-1, row("10011"));

        click(root.findViewById(R.id.daipingjianum));
        swipeMenu("10016", "退单");
        // Status 7 on tab 3 refuses the menu action with a toast and opens no dialog.
        assertEquals("该工单无法进行此操作", ShadowToast.getTextOfLatestToast());
        // The reset makes the next check see only the tab-4 toast, not this one.
        ShadowToast.reset();
        click(root.findViewById(R.id.yiwanchenglayout));
        swipeMenu("10018", "延期");
        assertEquals("该工单无法进行此操作", ShadowToast.getTextOfLatestToast());
        assertEquals("7", status("10016"));
    }
}
