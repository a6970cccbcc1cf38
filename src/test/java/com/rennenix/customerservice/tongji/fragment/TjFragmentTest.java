/*
 * Checks the branch table on the home tab. It covers the yesterday range of the first load, the
 * week, month and year tabs, and a pull-down that reloads the table. rows() reads each row's
 * cells, and assertHeaderAndTotal() checks the header, the branch names and the total row. Because
 * of that, the later ranges need no seeded counts.
 */
package com.rennenix.customerservice.tongji.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenix.customerservice.BackendTestCase;
import com.rennenix.customerservice.R;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;

public class TjFragmentTest extends BackendTestCase {

    private static final String PATH = "/fault/getprovincetj";

    /** The province table on the home tab of a role 1 user, with its first answer shown. */
    private static View table(String user) {
        // The home tab asks for figures right after login, so any request on the path ends the
        // wait.
        View view = login(user, "123456").getSupportFragmentManager().findFragmentByTag("indexFragment").getView();
        waitFor(() -> BackendServer.lastParams(PATH) != null);
        settle();
        return view;
    }

    private static String range(Map<String, String> sent) {
        return sent.get("sTime") + "," + sent.get("eTime");
    }

    /** The texts of each row the table shows. */
    private static List<String> rows(View table) {
        ListView list = (ListView) table.findViewById(R.id.orderlist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            StringBuilder text = new StringBuilder();
            for (int c = 0; c < row.getChildCount(); c++) {
                // Every cell of a row is taken to be a TextView, and cells are joined by single
                // spaces.
                text.append(c == 0 ? "" : " ").append(((TextView) row.getChildAt(c)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /** Checks the header and branch names, and that the 全省 row is the sum of the branch rows. */
    private static void assertHeaderAndTotal(List<String> rows) {
        // Row 0 is the header, row 1 the total, rows 2 and 3 the two branches. Columns 1 to 4 are
        // the counts after the name: for example 11+3, 2+1, 3+0 and 2+1 give 全省 14 3 3 3.
        String[] lanzhou = rows.get(2).split(" "), tianshui = rows.get(3).split(" ");
        String total = "全省";
        for (int c = 1; c <= 4; c++) {
            total += " " + (Integer.parseInt(lanzhou[c]) + Integer.parseInt(tianshui[c]));
        }
        assertEquals(Arrays.asList("地区 故障工单 安装工单 异常工单 投诉工单", total, "兰州市分公司", "天水市分公司"),
                Arrays.asList(rows.get(0), rows.get(1), lanzhou[0], tianshui[0]));
    }

    @Test
    public void eachRangeLoadsBranchRowsAndProvinceTotalAndPullReloadsIt() {
        View table = table("13800000001");
        String yesterday = LocalDate.now().minusDays(1).toString();
        assertEquals(yesterday + "," + yesterday, range(BackendServer.lastParams(PATH)));
        assertEquals(Arrays.asList("地区 故障工单 安装工单 异常工单 投诉工单", "全省 14 3 3 3",
                "兰州市分公司 11 2 3 2", "天水市分公司 3 1 0 1"), rows(table));

        LocalDate today = LocalDate.now();
        // The week tab asks for Monday to Sunday of this week; the month and year tabs ask for the
        // whole calendar month and year.
        String[] ranges = {today.with(DayOfWeek.MONDAY) + "," + today.with(DayOfWeek.SUNDAY),
                today.withDayOfMonth(1) + "," + today.withDayOfMonth(today.lengthOfMonth()),
                today.withDayOfYear(1) + "," + today.withDayOfYear(today.lengthOfYear())};
        int[] tabs = {R.id.week, R.id.month, R.id.ymonth};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(ranges[i], range(answered(PATH, table.findViewById(tabs[i])::performClick)));
            assertHeaderAndTotal(rows(table));
        }

        // A 300-pixel downward drag from y 50 to y 350. The request it triggers must still carry
        // the year range, since that tab was picked last.
        View layout = table.findViewById(R.id.pulltorefresh);
        long t = SystemClock.uptimeMillis();
        assertEquals(ranges[2], range(answered(PATH, () -> {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 350, 0));
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 350, 0));
        })));
        assertHeaderAndTotal(rows(table));
    }
}
