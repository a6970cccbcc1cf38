/*
 * Shows work-order statistics for the signed-in user, choosing one of three screens from the
 * stored role type: a dispatcher view for role 3 or 4, a repairer view for role 5, and a
 * province/area view for any other role. Each screen wires today/week/month buttons that restyle
 * themselves, set the shared sTime and eTime fields and post that range to a server endpoint,
 * whose JSON reply fills the screen's TextViews. The province view adds start and end date
 * pickers, a period spinner and an area spinner loaded from the server. The chosen area is kept in
 * StaticStrings.qAreaName and currentProvince, sent with each getList request and passed on to the
 * detail screens. All requests share one HttpRequestUtils whose token is set before any view is
 * built, because every init method fires a first request straight away.
 */
package com.rennenix.customerservice.tongji.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.rennenix.customerservice.R;
import com.rennenix.customerservice.tongji.activity.TjDetailActivity;
import com.rennenix.customerservice.tongji.activity.TousuActivity;
import com.rennenix.customerservice.utils.DateUtil;
import com.rennenix.customerservice.utils.HttpRequestUtils;
import com.rennenix.customerservice.utils.StaticStrings;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every network call is asynchronous, and each reply writes directly into whichever of the fields
 * below the current layout has bound.
 */
public class Tj2Fragment extends Fragment {
    /**
     * Its token is set in onCreateView before any request can be sent.
     */
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Shared by the three layouts. Each init method binds only the subset its layout has: yishouli
     * and manyidu exist only in the dispatcher view, while area and mosttype exist only in the
     * province view. Each response handler writes only the fields that its own view bound.
     */
    private TextView fualtnum, unfinishednum, finishedlv, finisedtime, times, usercent, mosttype, area, tousu, yishouli, weiwanjie, wangjielv, pingjunyongshi, manyidu, guzhanglv;
    private Spinner daySpinner, provinceSpinner;
    private TextView stime, etime, xinzhuang, damianji, today, week, month;
    /**
     * Range of the last request. The period spinner's last-month branch reads eTime as the
     * previous range left it, so the order in which the handlers set these values matters.
     */
    private String sTime, eTime;
    /**
     * Code of the row picked in the area spinner, passed as an extra to both detail screens; it
     * keeps its initial value until the spinner reports a first selection.
     */
    private String currentProvince = "";
    /**
     * Area codes kept parallel to the area spinner's rows, so a row index also picks its code;
     * filled by getAreaList.
     */
    private List<String> areaCodes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before a view is built, because each init method ends with a simulated click
        // or a spinner load that posts a request at once.
        httpRequestUtils.setToken(StaticStrings.getToken(getActivity()));   //设置token
        // Role matching is a substring test on the stored role type: role 3 or 4 gets the
        // dispatcher view, 5 the repairer view, and any other role the province view.
        return "3,4".contains(StaticStrings.getRole_type(getActivity())) ? initviewDiaodu(inflater, container, savedInstanceState) : "5".contains(StaticStrings.getRole_type(getActivity())) ? initviewWeixiuyuan(inflater, container, savedInstanceState) : initviewProvince(inflater, container, savedInstanceState);
    }

    /**
     * Root of whichever layout the role branch inflated; every init method reassigns it.
     */
    View rootView;

    /**
     * Repairer view: six counters plus the three range buttons, all posting to getListWxy.
     */
    private View initviewWeixiuyuan(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Ids such as haoping are read into fields with different names; the reply keys in
        // getListWxy match these ids, not the field names.
        rootView = inflater.inflate(R.layout.activity_weixiuyan_tj_layout, container, false);
        fualtnum = (TextView) rootView.findViewById(R.id.haoping);
        unfinishednum = (TextView) rootView.findViewById(R.id.zhongping);
        finishedlv = (TextView) rootView.findViewById(R.id.chaping);
        finisedtime = (TextView) rootView.findViewById(R.id.guzhang);
        usercent = (TextView) rootView.findViewById(R.id.anzhuang);
        times = (TextView) rootView.findViewById(R.id.pingjun);
        today = (TextView) rootView.findViewById(R.id.today);
        week = (TextView) rootView.findViewById(R.id.week);
        month = (TextView) rootView.findViewById(R.id.month);
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Highlight the pressed button and reset the other two; each range handler does
                // the same with the roles swapped.
                today.setBackgroundColor(today.getResources().getColor(R.color.blue));
                today.setTextColor(Color.WHITE);
                week.setBackgroundColor(Color.WHITE);
                week.setTextColor(Color.BLACK);
                month.setBackgroundColor(Color.WHITE);
                month.setTextColor(Color.BLACK);
                // A single day: start and end are both today.
                sTime = DateUtil.getCurrentDate();
                eTime = sTime;
                getListWxy(sTime, eTime);
            }
        });
        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                week.setBackgroundColor(today.getResources().getColor(R.color.blue));
                week.setTextColor(Color.WHITE);
                today.setBackgroundColor(Color.WHITE);
                today.setTextColor(Color.BLACK);
                month.setBackgroundColor(Color.WHITE);
                month.setTextColor(Color.BLACK);
                eTime = DateUtil.getCurrentDate();
                // The start is seven days before today and the end is today. The offset reaches
                // getNextDay as a signed string.
                sTime = DateUtil.getNextDay(eTime, "-7");
                getListWxy(sTime, eTime);
            }
        });
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                month.setBackgroundColor(today.getResources().getColor(R.color.blue));
                month.setTextColor(Color.WHITE);
                today.setBackgroundColor(Color.WHITE);
                today.setTextColor(Color.BLACK);
                week.setBackgroundColor(Color.WHITE);
                week.setTextColor(Color.BLACK);
                eTime = DateUtil.getCurrentDate();
                // Same pattern with a thirty-day offset.
                sTime = DateUtil.getNextDay(eTime, "-30");
                getListWxy(sTime, eTime);
            }
        });
        // The simulated click highlights today and loads its figures as soon as the view is
        // created.
        today.performClick();
        return rootView;

    }

    /**
     * Dispatcher view. It uses the same three range buttons as the repairer view, but they post to
     * getListForChar. All counters are bound before the closing performClick.
     */
    private View initviewDiaodu(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_diaodutj_detail, container, false);
        today = (TextView) rootView.findViewById(R.id.today);
        week = (TextView) rootView.findViewById(R.id.week);
        month = (TextView) rootView.findViewById(R.id.month);
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                today.setBackgroundColor(today.getResources().getColor(R.color.blue));
                today.setTextColor(Color.WHITE);
                week.setBackgroundColor(Color.WHITE);
                week.setTextColor(Color.BLACK);
                month.setBackgroundColor(Color.WHITE);
                month.setTextColor(Color.BLACK);
                sTime = DateUtil.getCurrentDate();
                eTime = sTime;
                getListForChar(sTime, eTime);
            }
        });
        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                week.setBackgroundColor(today.getResources().getColor(R.color.blue));
                week.setTextColor(Color.WHITE);
                today.setBackgroundColor(Color.WHITE);
                today.setTextColor(Color.BLACK);
                month.setBackgroundColor(Color.WHITE);
                month.setTextColor(Color.BLACK);
                eTime = DateUtil.getCurrentDate();
                sTime = DateUtil.getNextDay(eTime, "-7");
                getListForChar(sTime, eTime);
            }
        });
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                month.setBackgroundColor(today.getResources().getColor(R.color.blue));
                month.setTextColor(Color.WHITE);
                today.setBackgroundColor(Color.WHITE);
                today.setTextColor(Color.BLACK);
                week.setBackgroundColor(Color.WHITE);
                week.setTextColor(Color.BLACK);
                eTime = DateUtil.getCurrentDate();
                sTime = DateUtil.getNextDay(eTime, "-30");
                getListForChar(sTime, eTime);
            }
        });
        yishouli = (TextView) rootView.findViewById(R.id.yishouli);
        weiwanjie = (TextView) rootView.findViewById(R.id.weiwanjie);
        wangjielv = (TextView) rootView.findViewById(R.id.wangjielv);
        pingjunyongshi = (TextView) rootView.findViewById(R.id.pingjunyongshi);
        manyidu = (TextView) rootView.findViewById(R.id.manyidu);
        // In this layout guzhanglv sits on the mosttype id and shows the reply's moretype field.
        guzhanglv = (TextView) rootView.findViewById(R.id.mosttype);
        tousu = (TextView) rootView.findViewById(R.id.tousu);
        xinzhuang = (TextView) rootView.findViewById(R.id.xinzhuang);
        damianji = (TextView) rootView.findViewById(R.id.daminaji);
        today.performClick();
        return rootView;
    }

    /**
     * Province/area view. The date labels start at yesterday, the period spinner picks preset
     * ranges, and the area spinner sets which area getList asks about.
     */
    private View initviewProvince(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_tj_detail, container, false);
        stime = (TextView) rootView.findViewById(R.id.stime);
        stime.setText(DateUtil.getNextDay(DateUtil.getCurrentDate(), "-1"));
        stime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking a start date only changes the label; no request is sent until an end
                // date is picked.
                TimePickerView pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        stime.setText(DateUtil.date2String(date));
                    }
                }).build();
                pvTime.show();
            }
        });
        etime = (TextView) rootView.findViewById(R.id.etime);
        etime.setText(DateUtil.getNextDay(DateUtil.getCurrentDate(), "-1"));
        etime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerView pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // Dates are compared as strings, which orders them correctly only while
                        // date2String and getNextDay produce the same zero-padded, year-first
                        // layout. An end after yesterday is refused with a toast, and the old end
                        // is kept.
                        String sday = DateUtil.date2String(date);
                        String yesterday = DateUtil.getNextDay(DateUtil.getCurrentDate(), "-1");
                        if (sday.compareTo(yesterday) > 0) {
                            Toast.makeText(getActivity(), "结束时间不能大于昨天", Toast.LENGTH_SHORT).show();
                        } else {
                            etime.setText(DateUtil.date2String(date));
                            // Both labels are read back so that a start picked earlier takes
                            // effect together with this end.
                            sTime = stime.getText().toString();
                            eTime = etime.getText().toString();
                            getList(sTime, eTime);
                        }

                    }
                }).build();
                pvTime.show();
            }
        });
        area = (TextView) rootView.findViewById(R.id.area);
        // qAreaName is static, so the heading starts with whatever area the last selection stored
        // there.
        area.setText(StaticStrings.qAreaName + "分公司工单统计情况");
        fualtnum = (TextView) rootView.findViewById(R.id.faultvalue);
        unfinishednum = (TextView) rootView.findViewById(R.id.unfinishedvalue);
        finishedlv = (TextView) rootView.findViewById(R.id.wangjielv);
        finisedtime = (TextView) rootView.findViewById(R.id.finishtime);
        usercent = (TextView) rootView.findViewById(R.id.usercent);

        usercent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The complaint screen opens only when the rate text has no "100" in it and is not
                // "0%". For example, "95%" opens it, while "100%" and "0%" do not.
                if (!usercent.getText().toString().contains("100") && !usercent.getText().toString().equals("0%") ) {
                    Intent intent = new Intent(getActivity(), TousuActivity.class);
                    intent.putExtra("currentProvince", currentProvince);
                    intent.putExtra("stime", stime.getText().toString());
                    intent.putExtra("etime", etime.getText().toString());
                    startActivity(intent);
                }
            }
        });
        mosttype = (TextView) rootView.findViewById(R.id.mosttype);
        tousu = (TextView) rootView.findViewById(R.id.tousu);
        tousu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TjDetailActivity.class);
                intent.putExtra("currentProvince", currentProvince);
                intent.putExtra("stime", stime.getText().toString());
                intent.putExtra("etime", etime.getText().toString());
                // The complaint count on screen is passed as num, together with the area code and
                // both date labels.
                intent.putExtra("num", tousu.getText().toString());
                startActivity(intent);
            }
        });
        // Here xinzhuang is bound to the anzhuang id, while the dispatcher layout uses a different
        // id.
        xinzhuang = (TextView) rootView.findViewById(R.id.anzhuang);
        damianji = (TextView) rootView.findViewById(R.id.daminaji);
        today = (TextView) rootView.findViewById(R.id.today);
        week = (TextView) rootView.findViewById(R.id.week);
        month = (TextView) rootView.findViewById(R.id.month);
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                today.setBackgroundColor(today.getResources().getColor(R.color.blue));
                today.setTextColor(Color.WHITE);
                week.setBackgroundColor(Color.WHITE);
                week.setTextColor(Color.BLACK);
                month.setBackgroundColor(Color.WHITE);
                month.setTextColor(Color.BLACK);
                sTime = DateUtil.getCurrentDate();
                eTime = sTime;
                // eTime ends as today, but the request goes out as getList(sTime, sTime). Here the
                // today button therefore reports yesterday alone, in line with the end-date limit
                // in the picker.
                sTime = DateUtil.getNextDay(eTime, "-1");
                getList(sTime, sTime);
            }
        });
        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                week.setBackgroundColor(today.getResources().getColor(R.color.blue));
                week.setTextColor(Color.WHITE);
                today.setBackgroundColor(Color.WHITE);
                today.setTextColor(Color.BLACK);
                month.setBackgroundColor(Color.WHITE);
                month.setTextColor(Color.BLACK);
                eTime = DateUtil.getCurrentDate();
                sTime = DateUtil.getNextDay(eTime, "-7");
                getList(sTime, eTime);
            }
        });
        month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                month.setBackgroundColor(today.getResources().getColor(R.color.blue));
                month.setTextColor(Color.WHITE);
                today.setBackgroundColor(Color.WHITE);
                today.setTextColor(Color.BLACK);
                week.setBackgroundColor(Color.WHITE);
                week.setTextColor(Color.BLACK);
                eTime = DateUtil.getCurrentDate();
                sTime = DateUtil.getNextDay(eTime, "-30");
                getList(sTime, eTime);
            }
        });
        daySpinner = (Spinner) rootView.findViewById(R.id.status);
        daySpinner.setSelection(1);
        provinceSpinner = (Spinner) rootView.findViewById(R.id.company);
        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Rows are matched by their display text, so renaming an entry in the spinner's
                // items stops its branch from running. Each preset reuses a button's click so that
                // the highlight and the request stay in step, and records 0 to 3 in the shared
                // StaticStrings.currentTimeArea.
                if (daySpinner.getSelectedItem().toString().equals("昨日")) {
                    today.performClick();
                    StaticStrings.currentTimeArea = 0;
                } else if (daySpinner.getSelectedItem().toString().equals("本周")) {
                    week.performClick();
                    StaticStrings.currentTimeArea = 1;
                } else if (daySpinner.getSelectedItem().toString().equals("本月")) {
                    month.performClick();
                    StaticStrings.currentTimeArea = 2;
                } else if (daySpinner.getSelectedItem().toString().equals("上月")) {
                    // Last month is derived from the current eTime. After the week or month
                    // button, eTime is today, so the start becomes 60 days back and the end 30
                    // days back. sTime must be computed first, because the next line moves eTime;
                    // swapping the two lines would put the start 90 days back.
                    sTime = DateUtil.getNextDay(eTime, "-60");
                    eTime = DateUtil.getNextDay(eTime, "-30");
                    getList(sTime, eTime);
                    StaticStrings.currentTimeArea = 3;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The area list loads last. Its spinner callback issues a getList with the label dates.
        getAreaList(provinceSpinner);
        return rootView;
    }

    /**
     * Repairer figures for the signed-in user id; the reply's data object maps field by field onto
     * the six counters.
     */
    private void getListWxy(String sTime, String eTime) {
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("sTime", sTime);
        paramsmap.put("eTime", eTime);
        paramsmap.put("userid", StaticStrings.getUser_id(getActivity()));
        httpRequestUtils.post_req("/fault/getWxytj", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Stops a pull-to-refresh indicator if one is attached; the failure path does the
                // same, so the indicator stops either way.
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.finishRefresh();
                }
                // The body is decoded with the platform default charset.
                String s = new String(responseBody);
                JSONObject res = JSON.parseObject(s);
                JSONObject resjson = new JSONObject();
                try {
                    // fastjson returns null when data is absent; the counters then keep their
                    // earlier text, and the catch keeps a failed conversion from escaping the
                    // callback.
                    resjson = res.getJSONObject("data");
                } catch (Exception e) {
                }
                if (resjson != null) {
                    fualtnum.setText(resjson.getString("haoping"));
                    unfinishednum.setText(resjson.getString("zhongping"));
                    finishedlv.setText(resjson.getString("chaping"));
                    finisedtime.setText(resjson.getString("guzhang"));
                    usercent.setText(resjson.getString("anzhuang"));
                    times.setText(resjson.getString("pingjun"));
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Province/area totals. areaname is added only when an area name is stored; otherwise the
     * server receives just the range.
     */
    private void getList(String sTime, String eTime) {
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("sTime", sTime);
        paramsmap.put("eTime", eTime);
        Log.e("data", sTime + "," + eTime);
        if (StaticStrings.qAreaName.length() > 0) {
            paramsmap.put("areaname", StaticStrings.qAreaName);
        }
        Log.e("StaticStrings.qAreaName", StaticStrings.qAreaName);
        httpRequestUtils.post_req("/fault/getprovincetj", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.finishRefresh();
                }
                String s = new String(responseBody);
                JSONObject res = JSON.parseObject(s);
                JSONArray resjson = new JSONArray();
                // A parse failure anywhere inside, such as a non-numeric count, stops the update
                // where it happens; fields set before that point keep their new text.
                try {
                    resjson = res.getJSONArray("data");
                    // An empty or absent data array resets the main counters. tousu, xinzhuang and
                    // damianji keep their previous values in that case.
                    if (resjson != null && resjson.size() > 0) {
                        // only the first entry is shown
                        JSONObject teimsobj = (JSONObject) resjson.get(0);
                        fualtnum.setText(teimsobj.getString("allnum"));
                        unfinishednum.setText(teimsobj.getString("unfinishednum"));
                        // The completion rate is the finished share truncated toward zero. With
                        // allnum 20 and unfinishednum 5, 15/20*100 = 75 shows as 75%. Two of three
                        // finished gives 66.66…, which shows as 66%. With allnum 0 the float
                        // division gives NaN, and the int cast turns that into 0%.
                        Float allnum = Float.parseFloat(teimsobj.getString("allnum"));
                        Float unum = Float.parseFloat(teimsobj.getString("unfinishednum"));
                        Float fnum = allnum - unum;
                        int lv = (int) (fnum / allnum * 100);
                        finishedlv.setText(lv + "%");
                        // getInteger returns null when repairtime is absent; unboxing that null
                        // throws into the catch, and the fields after this one stay unchanged.
                        int rTime = teimsobj.getInteger("repairtime");
                        finisedtime.setText(DateUtil.secToTime(rTime));
                        // pingjia2 is scaled by 10 and cut at the decimal point of the float's
                        // text: 9.5 becomes "95.0", then "95%".
                        String f = Float.parseFloat(teimsobj.getString("pingjia2")) * 10 + "";
                        usercent.setText(f.substring(0, f.indexOf('.')) + "%");
                        mosttype.setText(teimsobj.getString("mostftype"));
                        tousu.setText(teimsobj.getString("tousu"));
                        xinzhuang.setText(teimsobj.getString("installnum"));
                        damianji.setText(teimsobj.getString("damianji"));
                    } else {
                        fualtnum.setText("0");
                        unfinishednum.setText("0");
                        finishedlv.setText("0%");
                        finisedtime.setText("0");
                        usercent.setText("");
                        mosttype.setText("无");
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Dispatcher figures, sent with both the user id and the role type.
     */
    private void getListForChar(String sTime, String eTime) {
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("sTime", sTime);
        paramsmap.put("eTime", eTime);
        paramsmap.put("userid", StaticStrings.getUser_id(getActivity()));
        paramsmap.put("roleType", StaticStrings.getRole_type(getActivity()));
        httpRequestUtils.post_req("/fault/getDdtj", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.finishRefresh();
                }
                String s = new String(responseBody);
                JSONObject res = JSON.parseObject(s);
                JSONObject resjson = new JSONObject();
                try {
                    resjson = res.getJSONObject("data");
                    // Counts are parsed as integers, so a missing or non-numeric value throws into
                    // the catch and leaves the later fields untouched.
                    Integer yishouilI = Integer.parseInt(resjson.getString("yishouli"));
                    yishouli.setText(yishouilI + "");
                    Integer weiwanjieI = Integer.parseInt(resjson.getString("weiwanjie"));
                    weiwanjie.setText(weiwanjieI + "");
                    // The zero guard keeps NaN away from new BigDecimal, which rejects it. Without
                    // the guard, the exception would skip every field after this one.
                    if (yishouilI == 0) {
                        wangjielv.setText(0 + "%");
                    } else {
                        // The rate rounds half up. With 7 accepted and 2 open, 5/7*100 = 71.43
                        // shows as 71%; 8 and 1 give 87.5, which shows as 88%.
                        wangjielv.setText(new BigDecimal((float) (yishouilI - weiwanjieI) / yishouilI * 100).setScale(0, BigDecimal.ROUND_HALF_UP) + "%");
                    }
                    pingjunyongshi.setText(resjson.getString("pingjun"));
                    manyidu.setText(resjson.getString("manyidu"));
                    guzhanglv.setText(resjson.getString("moretype"));
                    tousu.setText(resjson.getString("tousu"));
                    xinzhuang.setText(resjson.getString("anzhuang"));
                    damianji.setText(resjson.getString("damianji"));
                } catch (Exception e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (pullToRefreshLayout != null) {
                    pullToRefreshLayout.finishRefresh();
                }
            }
        });
    }

    /**
     * Loads the level-2 areas into the area spinner; initviewProvince calls it once.
     */
    private void getAreaList(Spinner spinner) {
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("level", "2");
        httpRequestUtils.post_req("/area/getAreaListByLevel", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                JSONObject res = JSON.parseObject(s);
                // Status is compared as a string. Any other status, or an answer that comes after
                // the screen has gone, leaves the area spinner without an adapter.
                if (res.getString("status").equals("200") && getActivity() != null) {
                    JSONArray resType = res.getJSONArray("data");
                    List<String> areaNames = new ArrayList<>();
                    for (int i = 0; i < resType.size(); i++) {
                        JSONObject item = (JSONObject) resType.get(i);
                        String areaName = item.getString("areaName");
                        String areaCode = item.getString("areaCode");
                        // Each entry is inserted at the front of both lists, so the spinner shows
                        // the server's order reversed while the codes stay aligned: a reply of A
                        // then B becomes rows province, B, A.
                        areaNames.add(0, areaName);
                        areaCodes.add(0,areaCode);
                    }
                    // Added after the loop so that it lands at row 0 in both lists and is the
                    // default selection below.
                    areaNames.add(0, "甘肃省");
                    areaCodes.add(0, "甘肃省");
                    ArrayAdapter adpter = new ArrayAdapter(getActivity(), R.layout.dialog_spinnder_itemlayout2, R.id.textView, areaNames);
                    spinner.setAdapter(adpter);
                    spinner.setSelection(0);
                    // Selecting a row updates the shared area name, currentProvince and the
                    // heading, then reloads.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Every "市" and "分公司" is removed from the row text before it is stored
                            // in the shared qAreaName, which getList sends as areaname.
                            StaticStrings.qAreaName = spinner.getSelectedItem().toString().replaceAll("市", "").replaceAll("分公司", "");
                            // areaCodes is filled in step with the spinner's list, so index i
                            // here picks the code of the row the user chose. Row 0 is the
                            // province-wide entry, whose code is the name itself rather than an
                            // area code.
                            currentProvince = areaCodes.get(i);
                            // The province row gets its own heading; every other area gets the
                            // branch suffix appended back.
                            if(StaticStrings.qAreaName.equals("甘肃省")){
                                area.setText("甘肃省公司工单统计情况");
                            }else {
                                area.setText(StaticStrings.qAreaName + "分公司工单统计情况");
                            }
                            // The reload uses the picker labels, not the last preset range, so
                            // changing the area after a period-spinner choice queries the labels'
                            // dates.
                            sTime = stime.getText().toString();
                            eTime = etime.getText().toString();
                            getList(sTime, eTime);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            }

            // On failure the area spinner gets no adapter, so no load is triggered from it.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    /**
     * Only defers to the base class; showing the fragment again does not refresh any figures.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
