/*
 * Loads per-region work-order totals for a chosen date range and shows them through TjItemAdapter.
 * Each of the four range tabs highlights itself, records its index in
 * StaticStrings.currentTimeArea and calls getList with a start and end date from DateUtil. getList
 * stores that range, posts it to the statistics endpoint and, on success, rebuilds the shared list
 * with a column-title row and a computed total row at the top. Pull-to-refresh calls getList again
 * with the stored range, and a programmatic click on the first tab triggers the first load.
 */
package com.rennenix.customerservice.tongji.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rennenix.customerservice.R;
import com.rennenix.customerservice.tongji.adapter.TjItemAdapter;
import com.rennenix.customerservice.utils.DateUtil;
import com.rennenix.customerservice.utils.HttpRequestUtils;
import com.rennenix.customerservice.utils.StaticStrings;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TjFragment extends Fragment {

    private View rootview;

    private PullToRefreshLayout pullToRefreshLayout;

    private TextView today;
    private TextView week;
    private TextView month;
    private TextView ymonth;


    /**
     * Hold the range of the last request because getList overwrites both; pull-to-refresh reuses
     * them.
     */
    private String sTime;
    private String eTime;

    /**
     * This same list object is handed to the adapter, so clearing and refilling it in place is
     * what the table shows.
     */
    private List<HashMap<String,String>> resListMap = new ArrayList<>();
    private ListView listView;
    private TjItemAdapter tjItemAdapter;
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.tongji_fragment_layout, container, false);
        // The token has to be set before the first performClick below, because that click sends
        // the first request.
        httpRequestUtils.setToken(StaticStrings.getToken(getActivity()));
        today = (TextView) rootview.findViewById(R.id.today);
        week = (TextView) rootview.findViewById(R.id.week);
        month = (TextView) rootview.findViewById(R.id.month);
        ymonth = (TextView) rootview.findViewById(R.id.ymonth);
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                today.setBackgroundColor(today.getResources().getColor(R.color.blue));
                today.setTextColor(Color.WHITE);
                week.setBackgroundColor(Color.WHITE);
                week.setTextColor(Color.BLACK);
                month.setBackgroundColor(Color.WHITE);
                month.setTextColor(Color.BLACK);
                ymonth.setBackgroundColor(Color.WHITE);
                ymonth.setTextColor(Color.BLACK);
                // The current date goes through DateUtil.getNextDay with "-1", and the single date
                // that results is used as both the start and the end of the query.
                sTime= DateUtil.getCurrentDate();
                StaticStrings.currentTimeArea=0;
                eTime = sTime;
                sTime =  DateUtil.getNextDay(eTime,"-1");
                getList(sTime,sTime);
            }
        });
        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                week.setBackgroundColor(today.getResources().getColor(R.color.blue));
                week.setTextColor(Color.WHITE);
                today.setBackgroundColor(Color.WHITE);
                today.setTextColor(Color.BLACK);
                month.setBackgroundColor(Color.WHITE);
                month.setTextColor(Color.BLACK);
                ymonth.setBackgroundColor(Color.WHITE);
                ymonth.setTextColor(Color.BLACK);
                // Index 0 to 3 records which tab is active in shared static state: today 0, week
                // 1, month 2, and ymonth 3.
                StaticStrings.currentTimeArea=1;
                // DateUtil returns the range as one "start,end" string, so index 0 is the start
                // date and index 1 is the end date.
                String[] weektimearea = DateUtil.getCurrentWeek().split(",");
                getList(weektimearea[0],weektimearea[1]);
            }
        });
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month.setBackgroundColor(today.getResources().getColor(R.color.blue));
                month.setTextColor(Color.WHITE);
                today.setBackgroundColor(Color.WHITE);
                today.setTextColor(Color.BLACK);
                ymonth.setBackgroundColor(Color.WHITE);
                ymonth.setTextColor(Color.BLACK);
                week.setBackgroundColor(Color.WHITE);
                week.setTextColor(Color.BLACK);
                eTime= DateUtil.getCurrentDate();
                StaticStrings.currentTimeArea=2;
                // The values set here are replaced right away, because getList stores the month
                // range it is passed.
                sTime =  DateUtil.getNextDay(eTime,"-30");
                String[] monthtimearea = DateUtil.getCurrentMonth().split(",");
                getList(monthtimearea[0],monthtimearea[1]);
            }
        });
        ymonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ymonth.setBackgroundColor(today.getResources().getColor(R.color.blue));
                ymonth.setTextColor(Color.WHITE);
                month.setBackgroundColor(Color.WHITE);
                month.setTextColor(Color.BLACK);
                today.setBackgroundColor(Color.WHITE);
                today.setTextColor(Color.BLACK);
                week.setBackgroundColor(Color.WHITE);
                week.setTextColor(Color.BLACK);
                eTime= DateUtil.getCurrentDate();
                StaticStrings.currentTimeArea=3;
                String[] yeartimearea = DateUtil.getCurrentYearRegion().split(",");
                getList(yeartimearea[0],yeartimearea[1]);
            }
        });

        listView = (ListView) rootview.findViewById(R.id.orderlist);
        pullToRefreshLayout = (PullToRefreshLayout) rootview.findViewById(R.id.pulltorefresh);
        // Only pull-down refresh is used, so loadMore is left empty.
        pullToRefreshLayout.setCanLoadMore(false);
        // The adapter must exist before performClick, because the response handler calls setData
        // and notifyDataSetChanged on it.
        tjItemAdapter = new TjItemAdapter(getActivity(),resListMap);
        listView.setAdapter(tjItemAdapter);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
               getList(sTime,eTime);
            }

            @Override
            public void loadMore() {

            }
        });
        // Triggers the first load with the today range and highlights that tab. It runs last so
        // that every view, the adapter and the refresh listener are already set up.
        today.performClick();
        return rootview;
    }

    /**
     * Sends both dates as form parameters and handles the reply asynchronously. Calling this again
     * before a reply comes back sends a second request, and each reply that arrives rebuilds the
     * shared list.
     */
    private void getList (String startTime,String endTime) {
        this.sTime = startTime;
        this.eTime = endTime;
        final HashMap<String,String> paramsmap = new HashMap<>();
        paramsmap.put("sTime",startTime);
        paramsmap.put("eTime",endTime);
        httpRequestUtils.post_req("/fault/getprovincetj", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The refresh indicator is stopped on success and on failure alike, so a pull
                // never stays stuck spinning.
                if(pullToRefreshLayout!=null){
                    pullToRefreshLayout.finishRefresh();
                }
                String s = new String(responseBody);
                JSONObject res = JSON.parseObject(s);
                // The list is cleared only once a reply has arrived, so after a failed request the
                // table keeps the previous data.
                resListMap.clear();
                JSONArray resjson = new JSONArray();
                // If "data" is missing or reading it throws, the empty array stays and only the
                // header and total rows are shown.
                try {
                    if (res.getJSONArray("data") != null) {
                        resjson= res.getJSONArray("data");
                    }
                }catch (Exception e){

                }
                int allrnum=0;
                int allinum=0;
                int allenum=0;
                int alltnum=0;
                // Each region row keeps all server fields as strings, but only the four count
                // columns are summed for the total row.
                for (int i=0;i<resjson.size();i++){
                    JSONObject teimsobj = (JSONObject) resjson.get(i);
                    HashMap<String, String> hmap = new HashMap<>();
                    hmap.put("id",teimsobj.getString("id"));
                    hmap.put("areaName",teimsobj.getString("areaName"));
                    // Integer.parseInt throws on a null or non-numeric count, so each counted
                    // field must be a plain integer string.
                    allrnum+=Integer.parseInt(teimsobj.getString("repiarnum"));
                    hmap.put("repiarnum",teimsobj.getString("repiarnum"));
                    allinum+=Integer.parseInt(teimsobj.getString("installnum"));
                    hmap.put("installnum",teimsobj.getString("installnum"));
                    allenum+=Integer.parseInt(teimsobj.getString("errornum"));
                    alltnum+=Integer.parseInt(teimsobj.getString("tousu"));
                    hmap.put("errornum",teimsobj.getString("errornum"));
                    hmap.put("tousu",teimsobj.getString("tousu"));
                    hmap.put("allnum",teimsobj.getString("allnum"));
                    hmap.put("unfinishednum",teimsobj.getString("unfinishednum"));
                    hmap.put("finishednum",teimsobj.getString("finishednum"));
                    hmap.put("repairtime",teimsobj.getString("repairtime"));
                    hmap.put("pingjia",teimsobj.getString("pingjia"));
                    hmap.put("mostftype",teimsobj.getString("mostftype"));
                    resListMap.add(hmap);
                }
                // The total row carries only the area label and the four sums. For example, two
                // regions with 3 and 5 repairs give "8" in the repair column.
                HashMap<String, String> hmap = new HashMap<>();
                hmap.put("areaName","全省");
                hmap.put("repiarnum",""+allrnum);
                hmap.put("installnum",""+allinum);
                hmap.put("errornum",""+allenum);
                hmap.put("tousu",""+alltnum);
                // Both rows are inserted at index 0, so the title row inserted second lands at 0
                // and pushes the total row to 1, above the regions. The adapter then colours row 0
                // blue.
                resListMap.add(0,hmap);
                HashMap<String, String> hmap2 = new HashMap<>();
                hmap2.put("areaName","地区");
                hmap2.put("repiarnum","故障工单");
                hmap2.put("installnum","安装工单");
                hmap2.put("errornum","异常工单");
                hmap2.put("tousu","投诉工单");
                resListMap.add(0,hmap2);
                // The list passed here is the same one the adapter already holds, so the call that
                // redraws the table is notifyDataSetChanged.
                tjItemAdapter.setData(resListMap);
                tjItemAdapter.notifyDataSetChanged();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(pullToRefreshLayout!=null){
                    pullToRefreshLayout.finishRefresh();
                }
            }
        });
    }
}
