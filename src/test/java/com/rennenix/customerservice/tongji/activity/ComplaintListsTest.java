/*
 * Checks the two order lists a province user opens from the statistics tab: one from the complaint
 * figure and one from the satisfaction figure. figures() logs in, switches to the dashboard and
 * waits for a figures request that carries an areaname parameter. open() taps a figure, checks
 * which activity the tap asks for, starts that activity from the same intent and waits for its
 * list request. ids() and details() then read the rows and an order's dialog, and the request
 * parameters are read back through BackendServer.lastParams.
 */
package com.rennenix.customerservice.tongji.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennenix.customerservice.BackendTestCase;
import com.rennenix.customerservice.MainActivity;
import com.rennenix.customerservice.R;
import com.rennenix.customerservice.utils.StaticStrings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Map;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TjDetailActivity (complaints) and TousuActivity (poor ratings), opened from the figures. */
public class ComplaintListsTest extends BackendTestCase {

    private static final String FIGURES = "/fault/getprovincetj";
    private static final String LIST = "/fault/getfaultlistbyuseridnostatus";
    /**
     * Computed once when the class loads. The tab's default range and the list requests are
     * expected to use this day.
     */
    private static final String YESTERDAY = LocalDate.now().minusDays(1).toString();

    /**
     * Set by figures() and read by open() and the tests, so figures() must run first in each test.
     */
    private MainActivity main;
    private View tab;

    @Before
    public void freshProcess() {
        // qAreaName is static and outlives a test in the same JVM, so it is cleared to start each
        // test the way a new process would.
        StaticStrings.qAreaName = "";
    }

    /** Opens the statistics tab of a province user, with the figures of yesterday shown. */
    private void figures(String user) {
        main = login(user, "123456");
        main.navigation.setSelectedItemId(R.id.navigation_dashboard);
        // A request on the figures path without areaname does not end the wait. Only the latest
        // parameters per path are kept, so the condition is rechecked until a request with
        // areaname arrives.
        waitFor(() -> BackendServer.lastParams(FIGURES) != null && BackendServer.lastParams(FIGURES).containsKey("areaname"));
        settle();
        tab = main.getSupportFragmentManager().findFragmentByTag("index2Fragment").getView();
    }

    /** Taps the figure and starts the list it opens (with num replaced when given). */
    private <T extends Activity> T open(int figure, Class<T> screen, String num) {
        // Under Robolectric the tap only records the activity start; the test builds that activity
        // itself from the recorded intent.
        tab.findViewById(figure).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Sets the num extra, replacing any value the tap put there. complaintListStopsAtTheFigure
        // uses it to show that the list stops after that many rows.
        if (num != null) {
            intent.putExtra("num", num);
        }
        Map<String, String> before = BackendServer.lastParams(LIST);
        T list = Robolectric.buildActivity(screen, intent).setup().get();
        waitFor(() -> BackendServer.lastParams(LIST) != before);
        settle();
        return list;
    }

    private static ListView orders(Activity list) {
        return (ListView) list.findViewById(R.id.orderlist);
    }

    /** The order ids of the rows the list shows. */
    private static String ids(ListView orders) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < orders.getChildCount(); i++) {
            s.append(texts(orders.getChildAt(i)).replaceAll("^工单编号：GZ\\d{8}(\\d+) .*$", "$1 "));
        }
        return s.toString();
    }

    /** Taps the row, checks that its details offer only 返回, and returns what they show. */
    private static String details(ListView orders, int row) {
        shadowOf(orders).performItemClick(row);
        // Running the main looper's pending tasks lets the dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The back button's parent may show only the text 返回, so the details offer no other
        // action.
        assertEquals("返回 ", texts((View) dialog.findViewById(R.id.backordercenter).getParent()));
        ListView lines = (ListView) dialog.findViewById(R.id.gridlist);
        StringBuilder shown = new StringBuilder();
        // Lines come from the adapter rather than from child views, so lines that are not laid out
        // still count. getView with a null convertView builds each one new.
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            shown.append(texts(lines.getAdapter().getView(i, null, lines)));
        }
        dialog.findViewById(R.id.backordercenter).performClick();
        assertFalse(dialog.isShowing());
        return shown.toString();
    }

    /**
     * Joins the texts of visible views depth first, each followed by a space. A view that is not
     * VISIBLE drops its whole subtree, and a TextView (buttons included) is not searched any
     * further.
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    /**
     * The branch at position 2 is picked, and the next line checks its title. Its complaint figure
     * is 2, and its list request sends fault_type 4, that branch's root_area_code, and yesterday
     * as both ends of timepeid.
     */
    @Test
    public void complaintsFigureListsThatManyOrdersWithReadOnlyDetails() {
        figures("13800000001");
        answered(FIGURES, () -> ((Spinner) tab.findViewById(R.id.company)).setSelection(2, false));
        assertEquals("兰州分公司工单统计情况 2", texts(tab.findViewById(R.id.area)) + ((TextView) tab.findViewById(R.id.tousu)).getText());
        TjDetailActivity list = open(R.id.tousu, TjDetailActivity.class, null);
        Map<String, String> sent = BackendServer.lastParams(LIST);
        assertEquals("4 6201 " + YESTERDAY + "," + YESTERDAY, sent.get("fault_type") + " " + sent.get("root_area_code") + " " + sent.get("timepeid"));
        ListView orders = orders(list);
        assertEquals("10002 10019 ", ids(orders));

        // Row 1 is order 10019. Its details must show the finish time, duration, grid, repairman,
        // a rating of 1.0 and the customer's comment.
        String shown = details(orders, 1);
        assertTrue(shown, shown.contains("结束时间：" + YESTERDAY + " 15:05:00 签到方式：2 工单用时：1小时0分钟 派单网格：东岗网格 "
                + "运维人员：刘志强 联系电话：13800000005 用户评分：1.0 用户留言：上门太晚，等了一上午 客户姓名：高建平 "));
        list.findViewById(R.id.back).performClick();
        assertTrue(list.isFinishing());
    }

    /**
     * With no branch picked, the complaint figure is 3 for the whole province and the list request
     * carries no root_area_code. With num set to 1, only the first of the three ids is shown.
     */
    @Test
    public void complaintListStopsAtTheFigure() {
        figures("13800000001");
        assertEquals("3", ((TextView) tab.findViewById(R.id.tousu)).getText().toString());
        assertEquals("10002 10033 10019 ", ids(orders(open(R.id.tousu, TjDetailActivity.class, null))));
        assertFalse(BackendServer.lastParams(LIST).containsKey("root_area_code"));
        assertEquals("10002 ", ids(orders(open(R.id.tousu, TjDetailActivity.class, "1"))));
    }

    @Test
    public void satisfactionFigureListsThePoorRatings() {
        figures("13800000002");
        // 3 of the 5 orders rated yesterday are not poor
        assertEquals("60%", ((TextView) tab.findViewById(R.id.usercent)).getText().toString());
        TousuActivity list = open(R.id.usercent, TousuActivity.class, null);
        Map<String, String> sent = BackendServer.lastParams(LIST);
        assertEquals("3 " + YESTERDAY + "," + YESTERDAY + " false", sent.get("selectfaultpj") + " " + sent.get("timepeid") + " " + sent.containsKey("root_area_code"));
        assertEquals("差评工单", ((TextView) list.findViewById(R.id.title)).getText().toString());
        ListView orders = orders(list);
        assertEquals("10038 10019 ", ids(orders));
        // The first row ends with its score, 2分, followed by its label.
        assertTrue(texts(orders.getChildAt(0)).endsWith(" 2分 用户评分 "));

        assertTrue(details(orders, 0).contains("派单网格：中城网格 运维人员：杨国庆 联系电话：13800000011 用户评分：2.0 用户留言：电话里说不清楚，问题反复 "));
        list.findViewById(R.id.back).performClick();
        assertTrue(list.isFinishing());
    }

    /**
     * For one branch, a day whose rated orders are all satisfied shows 100%, and a day with
     * nothing rated shows 0%. A tap on either figure starts no activity.
     */
    @Test
    public void noPoorRatingListWhenAllOrNoneAreSatisfied() {
        figures("13800000002");
        LocalDate today = LocalDate.now();
        TextView satisfaction = (TextView) tab.findViewById(R.id.usercent);
        answered(FIGURES, () -> ((Spinner) tab.findViewById(R.id.company)).setSelection(2, false));
        // The start date is picked without waiting; only the end-date pick is awaited as a
        // request.
        pick(tab.findViewById(R.id.stime), today.minusDays(2));
        answered(FIGURES, () -> pick(tab.findViewById(R.id.etime), today.minusDays(2)));
        assertEquals("100%", satisfaction.getText().toString());
        satisfaction.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        pick(tab.findViewById(R.id.stime), today.minusDays(3));
        answered(FIGURES, () -> pick(tab.findViewById(R.id.etime), today.minusDays(3)));
        assertEquals("0%", satisfaction.getText().toString());  // nothing rated
        satisfaction.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
