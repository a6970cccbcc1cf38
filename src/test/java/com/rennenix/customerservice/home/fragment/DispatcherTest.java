package com.rennenix.customerservice.home.fragment;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rennenix.customerservice.BackendTestCase;
import com.rennenix.customerservice.MainActivity;
import com.rennenix.customerservice.R;
import com.rennenix.customerservice.utils.DateUtil;
import com.rennenix.customerservice.utils.StaticStrings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The district dispatcher (role 4) transfers orders to other districts and dispatches them to
 * grids or repairmen; the city dispatcher (role 3) gives them to its districts.
 */
public class DispatcherTest extends BackendTestCase {

    /**
     * This is the home fragment's order list. open sets it, and every helper below reads it.
     */
    private ListView orders;

    /** Logs in as an on-duty dispatcher and waits for tab 1 to show the given order. */
    private void open(String user, String order) {
        // Sign status "1" is stored before login so the dispatcher counts as on duty.
        StaticStrings.setSign_status(RuntimeEnvironment.getApplication(), "1");
        MainActivity main = login(user, "123456");
        View index = main.getSupportFragmentManager().findFragmentByTag("indexFragment").getView();
        orders = (ListView) index.findViewById(R.id.orderlist);
        position(orders, order);
    }

    /**
     * Returns the first row with the value in any of its fields, or -1 if there is none. A list
     * with no adapter yet also gives -1.
     */
    private static int find(ListView list, String value) {
        // The adapter is null until the first load ends, so it is checked on each pass.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Values are matched across all fields, so a given value should not also occur in
            // another row's other fields.
            if (((Map<?, ?>) list.getItemAtPosition(i)).containsValue(value)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the list holds a row with the given value and returns its position. */
    private static int position(ListView list, String value) {
        waitFor(() -> find(list, value) >= 0);
        // This searches again after the wait and relies on the row not moving in between.
        return find(list, value);
    }

    private static void pick(ListView list, String value) {
        int i = position(list, value);
        // A null view is enough here; the position also serves as the row id.
        list.performItemClick(null, i, i);
    }

    /** Picks a row of the dialog's list (areas, grids). */
    private static void pick(Dialog d, String value) {
        pick((ListView) d.findViewById(R.id.gridlist), value);
    }

    private void tab(int id, String order) {
        orders.getRootView().findViewById(id).performClick();
        // Waiting for an order that only the new tab lists proves the list has reloaded, not just
        // kept its old rows.
        position(orders, order);
    }

    /** Taps the order's row and returns the dialog it opens. */
    private Dialog tap(String order) {
        pick(orders, order);
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button of the dialog and returns the dialog shown next. */
    private static Dialog click(Dialog d, int id) {
        d.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Waits for the result dialog and returns its two lines. */
    private static String result() {
        // The wait ends when the latest dialog carries notetext, that is, when the result dialog
        // has replaced the earlier one.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.notetext) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // The two lines are joined with "/", so expected values read "first line/second line".
        return text(d, R.id.notetext) + "/" + text(d, R.id.cardnum);
    }

    @Test
    public void districtDispatchesToGridWithDayAndTime() {
        open("13800000004", "10003");
        Dialog detail = tap("10003");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.timeselect).getVisibility());
        ((Spinner) detail.findViewById(R.id.days)).setSelection(1);
        ((Spinner) detail.findViewById(R.id.times)).setSelection(7);
        Dialog grids = click(detail, R.id.processorder);
        assertEquals("请选择派单网格", text(grids, R.id.title));
        pick(grids, "雁滩网格");
        assertEquals("已选择：雁滩网格", text(grids, R.id.selectnote));
        click(grids, R.id.processorder);
        assertEquals("该工单已转移到下列辖区/雁滩网格", result());
        JSONObject o = BackendServer.order("10003");
        assertEquals("3", o.getString("status"));
        // The order takes the chosen grid's area code.
        assertEquals("620102002", o.getString("area_code"));
        assertEquals(DateUtil.getNextDay(DateUtil.getCurrentDate(), "1") + " 15:00", o.getString("pre_detm_time"));
        // 10003 leaves tab 1 while 10004 stays. Requiring both rules out an empty list caught
        // mid-reload.
        waitFor(() -> find(orders, "10003") < 0 && find(orders, "10004") >= 0);
    }

    /** 转单 on tab 1 or tab 3: 确定 waits for a district, then the order moves there. */
    @Test
    public void districtTransfersToTheChosenDistrict() {
        open("13800000004", "10004");
        Dialog areas = click(tap("10004"), R.id.transeorder);
        assertEquals("请选择转单区域", text(areas, R.id.title));
        position((ListView) areas.findViewById(R.id.gridlist), "七里河区");
        // Only one district is offered as a transfer target.
        assertEquals(1, ((ListView) areas.findViewById(R.id.gridlist)).getAdapter().getCount());
        click(areas, R.id.processorder);
        // Waiting for all work to finish makes the null below prove that no request went out, not
        // that it was merely late.
        settle();
        assertNull(BackendServer.lastParams("/fault/updatefaulttogird"));
        pick(areas, "七里河区");
        click(areas, R.id.processorder);
        assertEquals("该工单已转移到下列辖区/七里河区", result());
        assertEquals("620103", BackendServer.order("10004").getString("area_code"));

        tab(R.id.daipingjianum, "10027");
        Dialog detail = tap("10027");
        // On tab 3 the same button still reads 转单.
        assertEquals("转单", text(detail, R.id.transeorder));
        areas = click(detail, R.id.transeorder);
        pick(areas, "七里河区");
        click(areas, R.id.processorder);
        assertEquals("该工单已转移到下列辖区/七里河区", result());
        // A transferred tab-3 order returns to state 0 in its new district.
        assertEquals("0", BackendServer.order("10027").getString("status"));
        assertEquals("620103", BackendServer.order("10027").getString("area_code"));
    }

    /** With server_time_type "0" no day and time are offered, nor sent. */
    @Test
    public void districtWithTimeTypeZeroDispatchesWithoutTime() {
        open("13800000009", "10006");
        Dialog detail = tap("10006");
        assertEquals(View.GONE, detail.findViewById(R.id.timeselect).getVisibility());
        Dialog grids = click(detail, R.id.processorder);
        pick(grids, "西站网格");
        click(grids, R.id.processorder);
        assertEquals("该工单已转移到下列辖区/西站网格", result());
        // The key is absent altogether, not just sent empty.
        assertFalse(BackendServer.lastParams("/fault/updatefaulttogird").containsKey("pre_detm_time"));
        assertEquals("3", BackendServer.order("10006").getString("status"));
    }

    /** Tab 2: an order in state -10 is dispatched again to a grid; the others are view only. */
    @Test
    public void districtRedispatchesOnlyMinusTenOnTabTwo() {
        open("13800000004", "10003");
        tab(R.id.yiyuyuelayout, "10007");
        Dialog view = tap("10007");
        assertEquals(View.GONE, view.findViewById(R.id.processorder).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.transeorder).getVisibility());
        // backorder only closes a view-only dialog.
        click(view, R.id.backorder);
        assertFalse(view.isShowing());

        Dialog detail = tap("10031");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.processorder).getVisibility());
        Dialog grids = click(detail, R.id.processorder);
        assertEquals("请选择派单网格", text(grids, R.id.title));
        pick(grids, "雁滩网格");
        click(grids, R.id.processorder);
        assertEquals("该工单已转移到下列辖区/雁滩网格", result());
        assertEquals("3", BackendServer.order("10031").getString("status"));
        assertEquals("620102002", BackendServer.order("10031").getString("area_code"));
    }

    /**
     * Tab 3 派单: a grid, then one of its repairmen. The next order's dialog starts with nobody
     * chosen, so its 确定 alone is refused and the order stays as it was.
     */
    @Test
    public void districtDispatchesToRepairmanOfGridOnTabThree() {
        open("13800000004", "10003");
        tab(R.id.daipingjianum, "10026");
        Dialog d = repairmen("10026", "东岗网格");
        pick((ListView) d.findViewById(R.id.personlist), "陈永明");
        assertEquals("已选择：陈永明", text(d, R.id.personname));
        click(d, R.id.processorder);
        assertEquals("该工单已转移到下列运维人员/陈永明", result());
        JSONObject o = BackendServer.order("10026");
        assertEquals("4", o.getString("status"));
        assertEquals("1006", o.getString("repairManId"));
        assertEquals("620102001", o.getString("area_code"));

        // The order is saved as text so any change to it shows up in the comparison.
        String before = BackendServer.order("10027").toJSONString();
        // A new request would leave a different map here, which the assertSame below relies on.
        Map<String, String> sent = BackendServer.lastParams("/fault/enhancefault");
        d = repairmen("10027", "东岗网格");
        click(d, R.id.processorder);
        settle();
        assertEquals("请选择维修人员", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // The same map proves that the refused 确定 sent nothing.
        assertSame(sent, BackendServer.lastParams("/fault/enhancefault"));
        assertEquals(before, BackendServer.order("10027").toJSONString());
    }

    /** Taps the order, 派单 and the grid; returns the dialog once it lists the grid's repairmen. */
    private Dialog repairmen(String order, String grid) {
        Dialog d = click(tap(order), R.id.processorder);
        pick(d, grid);
        assertEquals("已选择：" + grid, text(d, R.id.gridname));
        // Once a grid is chosen, its list hides and the repairmen list takes its place.
        assertEquals(View.GONE, d.findViewById(R.id.gridlayout).getVisibility());
        // Waiting for a known repairman ensures the grid's people have loaded before anyone is
        // picked.
        position((ListView) d.findViewById(R.id.personlist), "刘志强");
        return d;
    }

    /** Tab 4: a finished order's details, with nothing to do but go back. */
    @Test
    public void districtShowsFinishedOrderOnTabFour() {
        open("13800000004", "10003");
        tab(R.id.yiwanchenglayout, "10018");
        Dialog d = tap("10018");
        assertEquals(View.GONE, d.findViewById(R.id.processorder).getVisibility());
        // The finished order's dialog shows its evaluation text in gridlist.
        position((ListView) d.findViewById(R.id.gridlist), "师傅很专业，响应及时");
        assertEquals("返回工单", text(d, R.id.backordercenter));
        click(d, R.id.backordercenter);
        assertFalse(d.isShowing());
    }

    /**
     * An order of tab 1 goes to the chosen district; its card number can be copied. The next
     * order's dialog starts with no district chosen.
     */
    @Test
    public void cityDispatchesToChildDistrict() {
        open("13800000003", "10001");
        Dialog d = tap("10001");
        assertEquals("8931010200010001", text(d, R.id.cardnum));
        // For the city dispatcher this button copies the card number instead of transferring.
        click(d, R.id.transeorder);
        ClipboardManager clipboard = (ClipboardManager) d.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("8931010200010001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        pick(d, "城关区");
        assertEquals("已选择：城关区", text(d, R.id.selector));
        click(d, R.id.processorder);
        assertEquals("该工单已转移到下列辖区/城关区", result());
        JSONObject o = BackendServer.order("10001");
        assertEquals("620102", o.getString("area_code"));
        // The order records the city dispatcher who gave it.
        assertEquals("1003", o.getString("city_dd_userid"));

        click(tap("10002"), R.id.processorder);
        settle();
        assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
        // A refused 确定 leaves the order in its old area.
        assertEquals("6201", BackendServer.order("10002").getString("area_code"));
    }

    /** Tab 3: a returned order (state 10) is given again, through reupdatefaulttogird. */
    @Test
    public void cityRedispatchesReturnedOrder() {
        open("13800000003", "10001");
        tab(R.id.daipingjianum, "10028");
        Dialog d = click(tap("10028"), R.id.processorder);
        pick(d, "七里河区");
        click(d, R.id.processorder);
        assertEquals("该工单已转移到下列辖区/七里河区", result());
        // A returned order goes through reupdatefaulttogird, and the district is sent as areacode.
        assertEquals("620103", BackendServer.lastParams("/fault/reupdatefaulttogird").get("areacode"));
        assertEquals("0", BackendServer.order("10028").getString("status"));
    }

    /** Tab 2: other states are view only; a state-0 order may move, and a refusal is shown. */
    @Test
    public void cityMovesOnlyStateZeroOnTabTwo() {
        open("13800000003", "10001");
        tab(R.id.yiyuyuelayout, "10007");
        Dialog view = tap("10007");
        assertEquals(View.GONE, view.findViewById(R.id.processorder).getVisibility());
        click(view, R.id.backordercenter);
        assertFalse(view.isShowing());

        Dialog d = click(tap("10003"), R.id.processorder);
        pick(d, "城关区");
        click(d, R.id.processorder);
        // The refusal comes back as the result dialog's two lines.
        assertEquals("工单已在该区域，请选择其他区域/派单失败", result());
        // The request still goes out, with the order's current district.
        assertEquals("620102", BackendServer.lastParams("/fault/updatefaulttogird").get("areacode"));
    }
}
