package com.rennenix.customerservice.tongji.fragment;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennenix.customerservice.BackendTestCase;
import com.rennenix.customerservice.MainActivity;
import com.rennenix.customerservice.R;
import com.rennenix.customerservice.utils.StaticStrings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;

public class Tj2FragmentTest extends BackendTestCase {

    /**
     * Fixed when the class loads; every expected range is built from it.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Before
    public void freshProcess() {
        StaticStrings.qAreaName = "";
    }

    /** The statistics tab of the user, once the answer to the request on the path is shown. */
    private static View tab(String user, String path) {
        MainActivity main = login(user, "123456");
        answered(path, () -> main.navigation.setSelectedItemId(R.id.navigation_dashboard));
        return main.getSupportFragmentManager().findFragmentByTag("index2Fragment").getView();
    }

    private static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Texts are joined with one space between them and none in front.
            s.append(s.length() == 0 ? "" : " ").append(((TextView) root.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static String range(Map<String, String> sent) {
        return sent.get("sTime") + "," + sent.get("eTime");
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    @Test
    public void repairmanSeesRatingsAndJobsOfTodayWeekAndMonth() {
        String path = "/fault/getWxytj";
        View tab = tab("13800000005", path);
        int[] figures = {R.id.haoping, R.id.zhongping, R.id.chaping, R.id.guzhang, R.id.anzhuang, R.id.pingjun};
        assertEquals(TODAY + "," + TODAY, range(BackendServer.lastParams(path)));
        assertEquals("0 0 0 2 0 0分钟", texts(tab, figures));
        assertEquals(TODAY.minusDays(7) + "," + TODAY, range(answered(path, tab.findViewById(R.id.week)::performClick)));
        assertEquals("2 1 1 9 2 1小时10分钟", texts(tab, figures));
        assertEquals(TODAY.minusDays(30) + "," + TODAY, range(answered(path, tab.findViewById(R.id.month)::performClick)));
        assertEquals("3 1 1 10 2 1小时5分钟", texts(tab, figures));
    }

    @Test
    public void dispatchersSeeCompletionRateRoundedByTheApp() {
        String path = "/fault/getDdtj";
        int[] figures = {R.id.yishouli, R.id.weiwanjie, R.id.wangjielv, R.id.pingjunyongshi, R.id.manyidu,
                R.id.mosttype, R.id.tousu, R.id.xinzhuang, R.id.daminaji};
        View tab = tab("13800000004", path);
        assertEquals("4 4 0% 0分钟 暂无评价 宽带故障 0 0 0", texts(tab, figures));
        answered(path, tab.findViewById(R.id.month)::performClick);
        // 22 accepted, 13 open: 9 / 22 = 40.9 %
        assertEquals("22 13 41% 1小时7分钟 86% 电视无信号 1 4 0", texts(tab, figures));
        // a dispatcher with nothing accepted gets 0% rather than no rate at all
        assertEquals("0 0 0%", texts(tab("13800000009", path), R.id.yishouli, R.id.weiwanjie, R.id.wangjielv));
        assertEquals("5 5 0%", texts(tab("13800000003", path), R.id.yishouli, R.id.weiwanjie, R.id.wangjielv));
        assertEquals("3", BackendServer.lastParams(path).get("roleType"));
    }

    /**
     * The user id and role are stored directly instead of logging in. executePendingTransactions
     * makes the tab exist before the activity is destroyed, so its branch list request is answered
     * only afterwards. The test has no assertion and fails only if handling that late answer
     * throws.
     */
    @Test
    public void branchListAnsweredAfterTheScreenIsGoneIsDropped() {
        StaticStrings.setUser_id(RuntimeEnvironment.getApplication(), "1002");
        StaticStrings.setRole_type(RuntimeEnvironment.getApplication(), "2");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().navigation.setSelectedItemId(R.id.navigation_dashboard);
        main.get().getSupportFragmentManager().executePendingTransactions();
        main.pause().stop().destroy();
        waitFor(() -> BackendServer.lastParams("/area/getAreaListByLevel") != null);
        settle();
    }

    @Test
    public void provinceFiguresFollowBranchRangeAndPickers() {
        String path = "/fault/getprovincetj";
        MainActivity main = login("13800000002", "123456");
        main.navigation.setSelectedItemId(R.id.navigation_dashboard);
        // The same opening as figures() in ComplaintListsTest: wait for a figures request that
        // carries areaname.
        waitFor(() -> BackendServer.lastParams(path) != null && BackendServer.lastParams(path).containsKey("areaname"));
        settle();
        View tab = main.getSupportFragmentManager().findFragmentByTag("index2Fragment").getView();
        Spinner ranges = (Spinner) tab.findViewById(R.id.status);
        Spinner branches = (Spinner) tab.findViewById(R.id.company);
        int[] figures = {R.id.faultvalue, R.id.unfinishedvalue, R.id.wangjielv, R.id.finishtime, R.id.usercent,
                R.id.mosttype, R.id.tousu, R.id.anzhuang, R.id.daminaji};
        String yesterday = TODAY.minusDays(1).toString();
        assertEquals("[昨日, 本周, 本月, 上月]", items(ranges).toString());
        assertEquals("[甘肃省, 天水市分公司, 兰州市分公司]", items(branches).toString());
        assertEquals("甘肃省公司工单统计情况 " + yesterday + " " + yesterday, texts(tab, R.id.area, R.id.stime, R.id.etime));
        assertEquals(yesterday + "," + yesterday, range(BackendServer.lastParams(path)));
        assertEquals("20 13 35% 01:14:17 60% 电视无信号 3 3 1", texts(tab, figures));

        // setSelection(int) under Robolectric calls the listener once more than a tap on a device
        assertEquals("兰州", answered(path, () -> branches.setSelection(2, false)).get("areaname"));
        assertEquals("兰州分公司工单统计情况", texts(tab, R.id.area));
        // 4 of 15 finished is 26.7 %, 2 of 3 rated not poor is 66.7 %: both cut, not rounded
        assertEquals("15 11 26% 01:07:30 66% 电视无信号 2 2 0", texts(tab, figures));

        // Position 2, the third range, asks for the last 30 days through today.
        assertEquals(TODAY.minusDays(30) + "," + TODAY, range(answered(path, () -> ranges.setSelection(2, false))));
        // 上月 steps back from the end of the range loaded before
        assertEquals(TODAY.minusDays(60) + "," + TODAY.minusDays(30), range(answered(path, () -> ranges.setSelection(3, false))));

        // An end date of today is refused with a toast, and the end date stays yesterday.
        pick(tab.findViewById(R.id.etime), TODAY);
        assertEquals("结束时间不能大于昨天", ShadowToast.getTextOfLatestToast());
        assertEquals(yesterday, texts(tab, R.id.etime));
        // Picking only the start date sends nothing; the end-date pick sends the new range, still
        // for 兰州. 2 of 6 finished is 33.3%, shown as 33%.
        pick(tab.findViewById(R.id.stime), TODAY.minusDays(3));
        Map<String, String> sent = answered(path, () -> pick(tab.findViewById(R.id.etime), TODAY.minusDays(2)));
        assertEquals(TODAY.minusDays(3) + "," + TODAY.minusDays(2) + " 兰州", range(sent) + " " + sent.get("areaname"));
        assertEquals("6 4 33%", texts(tab, R.id.faultvalue, R.id.unfinishedvalue, R.id.wangjielv));
    }
}
