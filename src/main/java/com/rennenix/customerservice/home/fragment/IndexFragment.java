/*
 * Shows a pull-to-refresh list of work orders for the logged-in user, filtered by one of four
 * tabs, and handles every action on an order through dialogs and POST requests. The role string
 * from StaticStrings decides which request path and parameters getList uses, which dialog a tapped
 * row opens, and whether rows get a swipe menu. The fields status and currenTabNum hold the
 * selected tab and its filter. The current* fields hold the tapped order and the picks made in
 * dialogs, and button handlers read them later. Each action request that gets status "200" back
 * sends message 274 to handler, which closes the dialog field and reloads the list and the tab
 * counts.
 */
package com.rennenix.customerservice.home.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.rennenix.customerservice.MainActivity;
import com.rennenix.customerservice.R;
import com.rennenix.customerservice.commonviews.CommonDialog;
import com.rennenix.customerservice.home.adapter.AreaListAdapter;
import com.rennenix.customerservice.home.adapter.GridListAdapter;
import com.rennenix.customerservice.home.adapter.OrderDetailAdapter;
import com.rennenix.customerservice.home.adapter.OrderListAdapter;
import com.rennenix.customerservice.home.adapter.PersionListAdapter;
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

/**
 * The view and its listeners are built in onCreateView and data loads in onResume. onCreateView
 * must therefore have set orderListAdapter, listView and handler before getList or any action
 * callback runs. The fragment holds its state in fields that callbacks read and write.
 */
public class IndexFragment extends Fragment {

    /**
     * Kept so that changeBgColor and getTjInfoNew can look up the tab views again on each call.
     * The tab listeners keep no references of their own that those methods could use.
     */
    private View rootview;
    private PullToRefreshLayout pullToRefreshLayout;
    private OrderListAdapter orderListAdapter;
    private GridListAdapter gridListAdapter;
    private AreaListAdapter areaListAdapter;
    /**
     * Separate from areaListAdapter because the child-area dialog and the transfer-area dialog
     * each fill their own list, and either can be on screen.
     */
    private AreaListAdapter childAreaListAdapter;
    private PersionListAdapter persionListAdapter;
    private SwipeMenuListView listView;
    private LinearLayout daifuwulayout;
    private LinearLayout yiyuyuelayout;
    private LinearLayout daipingjialayout;
    List<HashMap<String,String>> datas = new ArrayList<>();
    /**
     * A single request helper shared by every call in this class. onCreateView sets its token
     * before any request can be made.
     */
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    /**
     * Rows of the order list. orderListAdapter is built on this same list, so a list position, a
     * swipe menu position and an index into this list all refer to the same order.
     */
    private List<HashMap<String,String>> resListMap = new ArrayList<>();
    /**
     * Filled by getGirdList. Item listeners in the dispatch dialogs index it by the tapped
     * position, so it must stay in step with the adapter that getGirdList sets on the list.
     */
    private List<HashMap<String,String>> gridListMap = new ArrayList<>();
    /**
     * Filled by getAreaList and indexed by position in the transfer-area listeners.
     */
    private List<HashMap<String,String>> areaListMap = new ArrayList<>();
    /**
     * Filled by getAreaChildList and indexed by position in its own item listener.
     */
    private List<HashMap<String,String>> areaChildListMap = new ArrayList<>();
    /**
     * Rows of "tile"/"text" pairs for the detail dialogs. Each row tap rebuilds it, and every
     * OrderDetailAdapter created in that tap is given this same list.
     */
    private List<HashMap<String,String>> orderDetailMap = new ArrayList<>();
    /**
     * Filled by getPersonList and indexed by position in its item listener.
     */
    private List<HashMap<String,String>> personListMap = new ArrayList<>();
    /**
     * Status filter sent by getList. It starts as "0", onCreateView sets it to "4" for role "5",
     * and each tab handler overwrites it. onResume and message 274 reuse whatever value it holds.
     */
    private String status = "0";
    /**
     * Id of the tapped order. sendMessageToUser, finished, ordersign and orderback read only this
     * field, so a row tap must come before any of them.
     */
    private String currentFaultId = "";
    /**
     * Phone number of the tapped order. The call button dials it and the end-order dialog shows
     * it.
     */
    private String currentPhoneNum = "";
    private String currentUserName = "";
    private String currentAddress = "";
    private String currentCardNum = "";
    /**
     * Area code picked in the child-area list. getAreaChildList clears it and its item listener
     * sets it, so an empty value means that nothing has been picked yet.
     */
    private String currendAreacode = "";
    /**
     * Name of the most recently tapped area or grid in any picker. The success dialogs of
     * updateFaultArea and reupdateFaultArea show it.
     */
    private String currentAdeName = "";
    /**
     * uid and nickname of the person tapped in getPersonList's list. The dispatch confirm button
     * passes them to processorder.
     */
    private String currentPerson = "";
    private String currentPersonName = "";
    /**
     * Status of the tapped order. Together with role and tab it decides which buttons the detail
     * dialog offers.
     */
    private String currentOrderState = "";
    /**
     * Booking time of the tapped order. For role "5" and state "4", a non-null, non-empty value
     * shows the notify button instead of the booking button.
     */
    private String pre_detm_time = "";
    /**
     * The action dialog that message 274 and sendMessageToUser dismiss. Many flows assign a new
     * dialog here, so only the most recent one gets closed that way. Dialogs held in locals have
     * to be closed by their own code.
     */
    private CommonDialog dialog = null;
    /**
     * Selected tab, 1 to 4. getList reads it to choose the path for roles other than "5", copies
     * it into each row, and the row tap uses it to choose the dialog.
     */
    private int currenTabNum = 1;//当前选中的tab标签
    /**
     * Created in onCreateView. Message 274 reloads after an action. Messages 273, 275 and 276
     * carry an order id in obj, select a tab and queue that order to be opened. Being public, it
     * can also be reached from outside the class.
     */
    public Handler handler;
    /**
     * Order id waiting to be opened once a list load contains it. The handler sets it and getList
     * clears it when a row matches, so an id that matches no row stays set for later loads.
     */
    private String redictFaultid;

    /**
     * Inflates the layout, sets the token, builds the swipe menu for role "5" and wires the four
     * tab views, the pull-to-refresh control and the handler. It loads no data itself. The status
     * filter starts as "0", or as "4" for role "5".
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootview = inflater.inflate(R.layout.index_fragment_layout,container,false);
        listView = (SwipeMenuListView)rootview.findViewById(R.id.orderlist);
        // The token is read from storage each time the view is created, before any request is made
        // through httpRequestUtils.
        httpRequestUtils.setToken(StaticStrings.getToken(getActivity()));
        // Builds two items: delay first, then reject. The switch in onMenuItemClick depends on
        // this order, because index 0 means delay and index 1 means reject.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem delayItem = new SwipeMenuItem(
                        getActivity());
                delayItem.setBackground(new ColorDrawable(Color.parseColor("#E51C23")));
                delayItem.setWidth(220);
                delayItem.setTitle("延期");
                delayItem.setTitleColor(Color.parseColor("#ffffff"));
                delayItem.setTitleSize(16);
                delayItem.setIcon(R.drawable.clock);
                menu.addMenuItem(delayItem);
                SwipeMenuItem rejectItem = new SwipeMenuItem(
                        getActivity());
                rejectItem.setBackground(new ColorDrawable(Color.parseColor("#FF9800")));
                rejectItem.setWidth(220);
                rejectItem.setTitle("退单");
                rejectItem.setTitleColor(Color.parseColor("#ffffff"));
                rejectItem.setTitleSize(16);
                rejectItem.setIcon(R.drawable.del);
                menu.addMenuItem(rejectItem);
            }
        };
        //角色5显示滑动菜单
        if(StaticStrings.getRole_type(getActivity()).equals("5")){
            listView.setMenuCreator(creator);
        }

        //注册滑动事件监听器
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the item's position in the order the creator added it.
                switch (index) {
                    case 0:
                        // position indexes resListMap, the list the adapter shows, so this is the
                        // swiped row.
                        final HashMap<String,String>  delaydata = resListMap.get(position) ;
                        // The status strings are compared with compareTo against "7". For example,
                        // "6" opens the dialog and "8" shows the toast below.
                        if(delaydata.get("status").compareTo("7") < 0){
                            // This local dialog hides the dialog field, so message 274 will not
                            // close it. delayorder closes it itself when the request succeeds.
                            final CommonDialog dialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_delay_order_layout);
                            dialog.show();
                            TextView ordernums = (TextView) dialog.findViewById(R.id.ordernums);
                            ordernums.setText("工单编号："+delaydata.get("order_num"));
                            TextView reporttime = (TextView) dialog.findViewById(R.id.reporttime);
                            reporttime.setText("报修时间："+delaydata.get("submitTime"));
                            TextView releasetime = (TextView) dialog.findViewById(R.id.releasetime);
                            releasetime.setText("工单时限：24小时");
                            TextView faulttype = (TextView) dialog.findViewById(R.id.faulttype);
                            faulttype.setText("故障类型："+delaydata.get("faultTypeDesc"));
                            TextView status = (TextView) dialog.findViewById(R.id.status);
                            // The status text combines status_des with the repair person's name
                            // from the same row.
                            status.setText("服务状态："+ resListMap.get(position).get("status_des")+"("+delaydata.get("repairManName")+")");
                            final EditText reason = (EditText) dialog.findViewById(R.id.reason);
                            final Spinner hours = (Spinner) dialog.findViewById(R.id.hours);
                            Button delay = (Button) dialog.findViewById(R.id.delay);
                            delay.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // An empty reason is rejected with a toast and no request is
                                    // sent.
                                    if(reason.getText().toString().length() == 0){
                                        Toast.makeText(getActivity(),"延期原因必须填写",Toast.LENGTH_SHORT).show();
                                    }else{
                                        // "请选择" is the spinner's no-choice entry. It is rejected
                                        // before the text is turned into hours.
                                        if(hours.getSelectedItem().toString().equals("请选择")){
                                            Toast.makeText(getActivity(),"请选择延期时间",Toast.LENGTH_SHORT).show();
                                        }else{
                                            // Strips the unit so that only the number is sent. An
                                            // entry such as "24小时" is sent as "24".
                                            String selectHour = hours.getSelectedItem().toString().replaceAll("小时","");
                                            // The dialog is passed so that delayorder can dismiss
                                            // it on success. When the request fails, it stays open
                                            // under the server's message toast.
                                            delayorder(delaydata.get("id"),reason.getText().toString(),selectHour,dialog );
                                        }

                                    }
                                }
                            });
                            Button back = (Button) dialog.findViewById(R.id.back);
                            back.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }else{
                            Toast.makeText(getActivity(),"该工单无法进行此操作",Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 1:
                        // The reject item follows the same status check and dialog layout as
                        // delay, but asks only for a reason.
                        final HashMap<String,String>  data = resListMap.get(position) ;
                        if(data.get("status").compareTo("7") < 0){
                            // A local dialog again, closed by rejectorder on success and not by
                            // message 274.
                            final CommonDialog dialog1 = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_reject_order_layout);
                            dialog1.show();
                            TextView ordernums = (TextView) dialog1.findViewById(R.id.ordernums);
                            ordernums.setText("工单编号："+data.get("order_num"));
                            TextView reporttime = (TextView) dialog1.findViewById(R.id.reporttime);
                            reporttime.setText("报修时间："+data.get("submitTime"));
                            TextView releasetime = (TextView) dialog1.findViewById(R.id.releasetime);
                            releasetime.setText("工单时限：24小时");
                            TextView faulttype = (TextView) dialog1.findViewById(R.id.faulttype);
                            faulttype.setText("故障类型："+data.get("faultTypeDesc"));
                            TextView status = (TextView) dialog1.findViewById(R.id.status);
                            status.setText("服务状态："+ resListMap.get(position).get("status_des")+"("+data.get("repairManName")+")");
                            final EditText reason = (EditText) dialog1.findViewById(R.id.reason);
                            Button reject = (Button) dialog1.findViewById(R.id.reject);
                            reject.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The reject request is sent only when a reason has been
                                    // typed.
                                    if(reason.getText().toString().length() == 0){
                                        Toast.makeText(getActivity(),"退单原因必须填写",Toast.LENGTH_SHORT).show();
                                    }else{
                                        // On success rejectorder dismisses dialog1 and sends 274
                                        // to reload the current tab.
                                        rejectorder(data.get("id"),reason.getText().toString(),dialog1);
                                    }
                                }
                            });
                            Button back = (Button) dialog1.findViewById(R.id.back);
                            back.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog1.dismiss();
                                }
                            });
                        }else{
                            Toast.makeText(getActivity(),"该工单无法进行此操作",Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
                // Returning false lets the list close the opened menu after the click.
                return false;
            }
        });

        /*下拉刷新控件*/
        pullToRefreshLayout = (PullToRefreshLayout)rootview.findViewById(R.id.pulltorefresh);
        //角色5默认查看状态为4的工单
        if(StaticStrings.getRole_type(getActivity()).equals("5")){
            // Matches the tab 1 handler, which also uses "4" for role "5". The first load from
            // onResume therefore shows the same list that tapping tab 1 would.
            status = "4";
        }
        //设置只能下拉
        pullToRefreshLayout.setCanLoadMore(false);
        // A pull reloads only the list, using the current status and the stored area code. The tab
        // counts are not reloaded.
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                getList(StaticStrings.getArea_code(getActivity()),status);
            }

            @Override
            public void loadMore() {

            }
        });
        /*listview 上边内容的适配器*/
        orderListAdapter = new OrderListAdapter(getContext(),resListMap);
        // The adapter shares resListMap. getList can therefore clear and refill that list and then
        // call notifyDataSetChanged.
        listView.setAdapter(orderListAdapter);
        // Final so that the handler below can call performClick on it.
        final TextView daifuwunum = (TextView)rootview.findViewById(R.id.daifuwunum);
        //按下待服务显示数量的文字的事件处理
        daifuwunum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab number must be set before getList, because getList reads it to choose
                // the path and copies it into each row.
                currenTabNum = 1;
                //角色5待服务工单状态为4
                if(StaticStrings.getRole_type(getActivity()).equals("5")){
                    status = "4";
                }else{
                    status = "0";
                }
                // getTjInfoNew, called next, also recolors the tabs through changeBgColor, so the
                // highlight follows currenTabNum.
                getList(StaticStrings.getArea_code(getActivity()),status);
                //刷新标签统计
                getTjInfoNew();

            }
        });
        /* 获取标题上已预约三个文字 按下或显示时填充的底边*/
        yiyuyuelayout = (LinearLayout)rootview.findViewById(R.id.yiyuyuelayout);
        // Tab 2 uses "yiyuyue" for role "5" and "yipaidan" for roles "3" and "4". For any other
        // role, status and the list stay as they were and only the counts and colors refresh.
        yiyuyuelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currenTabNum = 2;
                //角色5查询已预约工单
                if(StaticStrings.getRole_type(getActivity()).equals("5")){
                    status = "yiyuyue";
                    getList(StaticStrings.getArea_code(getActivity()),status);
                }else if(StaticStrings.getRole_type(getActivity()).equals("3")){
                    status = "yipaidan";
                    getList(StaticStrings.getArea_code(getActivity()),status);
                }else if(StaticStrings.getRole_type(getActivity()).equals("4")){
                    status = "yipaidan";
                    getList(StaticStrings.getArea_code(getActivity()),status);
                }
                //刷新标签统计
                getTjInfoNew();
            }
        });

        /*获取标题上待评价三个文字 按下或显示时填充的底边*/
        final TextView daipingjialayout = (TextView)rootview.findViewById(R.id.daipingjianum);
        daipingjialayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab 3 uses status "10" for role "3", "9" for role "4" and "7" for every other
                // role.
                currenTabNum = 3;
                if(StaticStrings.getRole_type(getActivity()).equals("3")){
                    status = "10";
                    getList(StaticStrings.getArea_code(getActivity()),status);
                }else if(StaticStrings.getRole_type(getActivity()).equals("4")){
                    status = "9";
                    getList(StaticStrings.getArea_code(getActivity()),status);
                }
                else{
                    status = "7";
                    getList(StaticStrings.getArea_code(getActivity()),status);
                }

                //刷新标签统计
                getTjInfoNew();
            }
        });

        /*获取标题上已完成四个文字 按下或显示时填充的底边*/
        final TextView yiwanchengtxt = (TextView)rootview.findViewById(R.id.yiwanchenglayout);
        yiwanchengtxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab 4 uses "8" for every role. getList still sends different parameters per
                // role.
                currenTabNum = 4;
                //已完成状态为8
                status = "8";
                getList(StaticStrings.getArea_code(getActivity()),status);
                //刷新标签统计
                getTjInfoNew();
            }
        });

        // The no-argument Handler binds to the looper of the thread running onCreateView, the main
        // thread, so handleMessage may touch views. A new handler replaces the old one each time
        // the view is created.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    // Stores the id in msg.obj, which must not be null, and clicks tab 1. The
                    // getList started by that click opens the matching row when its response
                    // arrives.
                    case 273:
                        if(daifuwunum!=null){
                            redictFaultid = msg.obj.toString();
                            daifuwunum.performClick();
                        }
                        break;
                    // Same as 273, but selects tab 2.
                    case 275:
                        if(yiyuyuelayout!=null){
                            redictFaultid = msg.obj.toString();
                            yiyuyuelayout.performClick();
                        }
                        break;
                    // Same as 273, but selects tab 4.
                    case 276:
                        if(yiwanchengtxt!=null){
                            redictFaultid = msg.obj.toString();
                            yiwanchengtxt.performClick();
                        }
                        break;
                    // Sent after an action succeeds. Any dialog in the field is dismissed, then
                    // the current tab reloads.
                    case 274:
                        if(dialog!=null){
                            dialog.dismiss();
                        }
                        //按当前标签刷新
                        switch (currenTabNum){
                            // Tabs 1 and 2 are reloaded by clicking them, so the role-based status
                            // choice in their handlers runs again.
                            case 1:
                                daifuwunum.performClick();
                                break;
                            case 2:
                                yiyuyuelayout.performClick();
                                break;
                            // Tabs 3 and 4 reload with the stored status, which their handlers
                            // already set.
                            default:getList(StaticStrings.getArea_code(getActivity()),status);
                                getTjInfoNew();
                                break;
                        }
                        break;

                }
            }
        };
        return rootview;
    }

    /**
     * @name 获取对应的工单列表
     */

    private void getList(String area_code,String status) {
        // The list is cleared before the request and again when the response arrives. The adapter
        // shares this list, so it is told at once and shows no rows until the response arrives.
        resListMap.clear();
        orderListAdapter.notifyDataSetChanged();
        // Each branch below decides the endpoint and the parameters. For example, role "4" on tab
        // 2 posts to /fault/getfaultlistbyuserid with qu_dd_userid and status. On tab 1 the same
        // role posts to /fault/getfaultlistbymanager with area_code and status.
        HashMap<String,String> paramsmap = new HashMap<>();
        String path;
        // Role "5" always queries by its own user id, whatever the tab.
        if(StaticStrings.getRole_type(getActivity()).equals("5")){
            path = "/fault/getfaultlistbyuserid";
            paramsmap.put("userid",StaticStrings.getUser_id(getActivity()));
            paramsmap.put("status",status);
            paramsmap.put("area_code",area_code);
        }else{
            // For other roles, only tab 1 queries by area. The other tabs query by the
            // dispatcher's user id.
            if(currenTabNum == 1){
                path = "/fault/getfaultlistbymanager";
                paramsmap.put("area_code",area_code);
                paramsmap.put("status",status);
                Log.i("params",area_code+":"+status);
            }else{
                path = "/fault/getfaultlistbyuserid";
                // A role other than "3" or "4" on tabs 2 to 4 sends only status, with no user id
                // key.
                if(StaticStrings.getRole_type(getActivity()).equals("3")){
                    paramsmap.put("city_dd_userid",StaticStrings.getUser_id(getActivity()));
                }else if(StaticStrings.getRole_type(getActivity()).equals("4")){
                    paramsmap.put("qu_dd_userid",StaticStrings.getUser_id(getActivity()));
                }
                paramsmap.put("status",status);
            }

        }
        // AsyncHttpResponseHandler delivers its callbacks on the looper of the thread that created
        // it, here the main thread, so the callbacks update views directly.
        httpRequestUtils.post_req(path, paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset.
                String s = new String(bytes);
                final JSONObject res = JSON.parseObject(s);
                // Rows are filled only when the status is "200". Any other status leaves the list
                // cleared by the start of getList.
                if (res.getString("status").equals("200")) {
                    // Clearing here as well means that when two loads overlap, each response
                    // replaces the rows instead of adding to them.
                    resListMap.clear();
                    // Starts as an empty array, so a response without "data" gives an empty list
                    // rather than an exception in the loop.
                    JSONArray resjson = new JSONArray();
                    try{
                        if(res.getJSONArray("data") != null){
                            resjson   = res.getJSONArray("data");
                        }
                    }catch (Exception e){

                    }


                    // Each order becomes a flat map of strings. fastjson's getString returns null
                    // for a missing key, so absent fields are stored as null values.
                    for (int k = 0; k < resjson.size(); k++
                            ) {
                        JSONObject teimsobj = (JSONObject) resjson.get(k);
                        HashMap<String,String> hmap = new HashMap<String,String>();
                        hmap.put("id",teimsobj.getString("id"));
                        hmap.put("status",teimsobj.getString("status"));
                        hmap.put("status_des",teimsobj.getString("status_des"));
                        hmap.put("order_num",teimsobj.getString("order_num"));
                        hmap.put("card_number",teimsobj.getString("card_number"));
                        hmap.put("faultConnectorPhone",teimsobj.getString("faultConnectorPhone"));
                        hmap.put("faultType",teimsobj.getString("faultType"));
                        hmap.put("faultTypeDesc",teimsobj.getString("faultTypeDesc"));
                        hmap.put("releaseTime",teimsobj.getString("releaseTime"));
                        hmap.put("submitTime",teimsobj.getString("submitTime"));
                        hmap.put("satusTime",teimsobj.getString("satusTime"));
                        hmap.put("username",teimsobj.getString("username"));
                        hmap.put("comment",teimsobj.getString("comment"));
                        hmap.put("repair_type",teimsobj.getString("repair_type"));
                        hmap.put("pre_detm_time",teimsobj.getString("pre_detm_time"));
                        hmap.put("processTime",teimsobj.getString("processTime"));
                        hmap.put("pingfen",teimsobj.getString("pingfen"));
                        // The tab number and, below, the role are copied into every row, so the
                        // shared row maps carry them to the adapter.
                        hmap.put("currenTabNum",""+currenTabNum);
                        hmap.put("area_name",teimsobj.getString("area_name"));
                         hmap.put("productName",teimsobj.getString("productName"));
                        hmap.put("submitType",teimsobj.getString("submitType"));
                        hmap.put("roleType",StaticStrings.getRole_type(getActivity()));
                        hmap.put("repairManName",teimsobj.getString("repairManName"));
                        hmap.put("repairManPhone",teimsobj.getString("repairManPhone"));
                        hmap.put("remark",teimsobj.getString("remark"));
                        hmap.put("repairTime",teimsobj.getString("repairTime"));
                        hmap.put("faultConnectorAddress",teimsobj.getString("faultConnectorAddress"));
                        hmap.put("faultConnectorPhone",teimsobj.getString("faultConnectorPhone"));
                        hmap.put("reject_reason",teimsobj.getString("reject_reason"));

                        resListMap.add(hmap);
                    }
                    // The adapter gets the same list object it already holds, then redraws.
                    orderListAdapter.setData(resListMap);
                    orderListAdapter.notifyDataSetChanged();


                    //下拉刷新控件结束刷新状态
                    if(pullToRefreshLayout!=null){
                        pullToRefreshLayout.finishRefresh();
                    }

                    //listview 上面列表的点击事件
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The tapped order's status, id, phone, name, address and card number
                            // are stored in fields because later dialogs and requests read them
                            // from there.
                            currentOrderState = resListMap.get(i).get("status");
                            //当前故障id
                            currentFaultId =resListMap.get(i).get("id");
                            currentPhoneNum = resListMap.get(i).get("faultConnectorPhone");
                            currentUserName = resListMap.get(i).get("username");
                            currentAddress = resListMap.get(i).get("faultConnectorAddress");
                            currentCardNum = resListMap.get(i).get("card_number");
                            /*点开每个item后填充的信息*/
                            orderDetailMap.clear();
                            HashMap<String,String> reason = new HashMap<>();
                            reason.put("tile","退单原因");
                            reason.put("text",resListMap.get(i).get("reject_reason"));
                            orderDetailMap.add(reason);
                            HashMap<String,String> cardNumber = new HashMap<>();
                            cardNumber.put("tile","收视卡号");
                            cardNumber.put("text",currentCardNum);

                            orderDetailMap.add(cardNumber);
                            HashMap<String,String> submitType = new HashMap<>();
                            submitType.put("tile","工单类型");
                            // "1" is shown as APP报修 and any other non-null value as 96333报修. A
                            // null submitType leaves the row without text.
                            if(resListMap.get(i).get("submitType")!=null){
                                submitType.put("text",resListMap.get(i).get("submitType").equals("1") ? "APP报修" : "96333报修");
                            }
                            orderDetailMap.add(submitType);
                            HashMap<String,String> faultType = new HashMap<>();
                            faultType.put("tile","故障类型");
                            faultType.put("text",resListMap.get(i).get("faultTypeDesc"));
                            orderDetailMap.add(faultType);
                            HashMap<String,String> submit = new HashMap<>();
                            submit.put("tile","报修时间");
                            submit.put("text",resListMap.get(i).get("submitTime"));
                            orderDetailMap.add(submit);
                            HashMap<String,String> preTime = new HashMap<>();
                            preTime.put("tile","预约时间");
                            preTime.put("text",resListMap.get(i).get("pre_detm_time"));
                            orderDetailMap.add(preTime);
                            HashMap<String,String> processtime = new HashMap<>();
                            processtime.put("tile","签到时间");
                            processtime.put("text",resListMap.get(i).get("processTime"));
                            orderDetailMap.add(processtime);

                            // Stored for role "5", where it decides between the notify and booking
                            // buttons.
                            pre_detm_time = resListMap.get(i).get("pre_detm_time");

                            // "7" and "8" are both substrings of "7,8", so these orders get end
                            // time, sign-in type and time-used rows.
                            if("7,8".contains(resListMap.get(i).get("status"))){
                                HashMap<String,String> finishTime = new HashMap<>();
                                finishTime.put("tile","结束时间");
                                finishTime.put("text",resListMap.get(i).get("satusTime"));
                                orderDetailMap.add(finishTime);
                                HashMap<String,String> signType = new HashMap<>();
                                signType.put("tile","签到方式");
                                signType.put("text",resListMap.get(i).get("repair_type"));
                                orderDetailMap.add(signType);
                                HashMap<String,String> repairTime = new HashMap<>();
                                repairTime.put("tile","工单用时");
                                repairTime.put("text",resListMap.get(i).get("repairTime"));
                                orderDetailMap.add(repairTime);
                            }

                            HashMap<String,String> grid = new HashMap<>();
                            grid.put("tile","派单网格");
                            grid.put("text",resListMap.get(i).get("area_name"));
                            orderDetailMap.add(grid);
                            HashMap<String,String> repairMan = new HashMap<>();
                            repairMan.put("tile","运维人员");
                            repairMan.put("text",resListMap.get(i).get("repairManName"));
                            orderDetailMap.add(repairMan);
                            HashMap<String,String> repairManPhone = new HashMap<>();
                            repairManPhone.put("tile","联系电话");
                            repairManPhone.put("text",resListMap.get(i).get("repairManPhone"));
                            orderDetailMap.add(repairManPhone);
                            // Rating and comment rows are added only for status "8".
                            if(resListMap.get(i).get("status").equals("8")){
                                HashMap<String,String> pingfen = new HashMap<>();
                                pingfen.put("tile","用户评分");
                                pingfen.put("text",resListMap.get(i).get("pingfen"));
                                orderDetailMap.add(pingfen);
                                HashMap<String,String> liuyan = new HashMap<>();
                                liuyan.put("tile","用户留言");
                                liuyan.put("text",resListMap.get(i).get("comment"));
                                orderDetailMap.add(liuyan);
                            }
                            HashMap<String,String> connector = new HashMap<>();
                            connector.put("tile","客户姓名");
                            connector.put("text",resListMap.get(i).get("username"));
                            orderDetailMap.add(connector);
                            HashMap<String,String> product = new HashMap<>();
                            // Orders with faultType "5" label the product row 安装产品. All others use
                            // 订购产品.
                            if(resListMap.get(i).get("faultType").equals("5")){
                                product.put("tile","安装产品");
                            }else{
                                product.put("tile","订购产品");
                            }

                            product.put("text",resListMap.get(i).get("productName"));
                            orderDetailMap.add(product);
                            HashMap<String,String> connectorPhone = new HashMap<>();
                            connectorPhone.put("tile","客户电话");
                            connectorPhone.put("text",resListMap.get(i).get("faultConnectorPhone"));
                            orderDetailMap.add(connectorPhone);
                            HashMap<String,String> connectorAddress = new HashMap<>();
                            connectorAddress.put("tile","客户地址");
                            connectorAddress.put("text",resListMap.get(i).get("faultConnectorAddress"));
                            orderDetailMap.add(connectorAddress);
                            HashMap<String,String> remark = new HashMap<>();
                            remark.put("tile","特殊备注");
                            remark.put("text",resListMap.get(i).get("remark"));
                            orderDetailMap.add(remark);
                            // Shared by the role "4" tab 2 branch and the role "3" branch below.
                            // Each assigns it before use.
                            CommonDialog detaildialog;
                            //区调度点击工单的事件
                            if(StaticStrings.getRole_type(getActivity()).equals("4")){
                                //未处理工单
                                if(currenTabNum == 1){
                                    // Role "4" on tab 1: a detail dialog offering transfer to
                                    // another area or dispatch to a grid. The day and time pickers
                                    // appear only when the server time type is "1".
                                    final  CommonDialog detaildialog1 = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_processorder_layout);
                                    detaildialog1.show();
                                    ListView gridList = (ListView)detaildialog1.findViewById(R.id.gridlist);
                                    OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(getActivity(),orderDetailMap);
                                    orderDetailAdapter.setData(orderDetailMap);
                                    gridList.setAdapter(orderDetailAdapter);
                                    Button transgerButton = (Button)detaildialog1.findViewById(R.id.transeorder);
                                    if(StaticStrings.getServer_time_type(getActivity()).equals("1")){
                                        TextView time = (TextView)detaildialog1.findViewById(R.id.timenote);
                                        LinearLayout timeLayout = (LinearLayout)detaildialog1.findViewById(R.id.timeselect);
                                        time.setVisibility(View.VISIBLE);
                                        timeLayout.setVisibility(View.VISIBLE);
                                    }

                                    transgerButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The detail dialog is dismissed but stays referenced.
                                            // The dispatch flow later reads the day and time
                                            // spinners from it.
                                            detaildialog1.dismiss();
                                            TextView time = (TextView)detaildialog1.findViewById(R.id.timenote);
                                            LinearLayout timeLayout = (LinearLayout)detaildialog1.findViewById(R.id.timeselect);
                                            time.setVisibility(View.GONE);
                                            timeLayout.setVisibility(View.GONE);
                                            //转单选择区域
                                            dialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_processorder_layout);
                                            dialog.show();
                                            final TextView selectnote = (TextView)dialog.findViewById(R.id.selectnote);
                                            selectnote.setVisibility(View.VISIBLE);
                                            Button transgerButton = (Button)dialog.findViewById(R.id.transeorder);
                                            transgerButton.setText("返回");
                                            transgerButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            Button processButton = (Button)dialog.findViewById(R.id.processorder);
                                            processButton.setText("确定");
                                            TextView title = (TextView)dialog.findViewById(R.id.title);
                                            title.setText("请选择转单区域");
                                            ListView gridList = (ListView)dialog.findViewById(R.id.gridlist);
                                            // A one-element array lets the item listener store the
                                            // tapped code where the confirm handler can read it.
                                            final String[] areaCode = {""};
                                            getAreaList(gridList, new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                                    areaCode[0] = areaListMap.get(i).get("areaCode");
                                                    currentAdeName = areaListMap.get(i).get("areaName");
                                                    selectnote.setText("已选择："+areaListMap.get(i).get("areaName"));
                                                }
                                            });

                                            processButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Confirm does nothing until an area has been
                                                    // tapped.
                                                    if(areaCode[0].length() > 0){
                                                        // A transfer sends no booking time. updateFaultArea
                                                        // includes the empty value only when the server time
                                                        // type is "1".
                                                        updateFaultArea(currentFaultId,areaCode[0],"");
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    Button processButton = (Button)detaildialog1.findViewById(R.id.processorder);
                                    processButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Dispatch reuses the same layout with pickers hidden.
                                            // The day and time come from the first dialog.
                                            detaildialog1.dismiss();
                                             dialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_processorder_layout);
                                            dialog.show();
                                            TextView time = (TextView)dialog.findViewById(R.id.timenote);
                                            LinearLayout timeLayout = (LinearLayout)dialog.findViewById(R.id.timeselect);
                                            time.setVisibility(View.GONE);
                                            timeLayout.setVisibility(View.GONE);
                                            Button transgerButton = (Button)dialog.findViewById(R.id.transeorder);
                                            transgerButton.setText("返回");
                                            transgerButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            Button processButton = (Button)dialog.findViewById(R.id.processorder);
                                            processButton.setText("确定");
                                            TextView title = (TextView)dialog.findViewById(R.id.title);
                                            title.setText("请选择派单网格");
                                            final TextView selectnote = (TextView)dialog.findViewById(R.id.selectnote);
                                            selectnote.setVisibility(View.VISIBLE);
                                            ListView gridList = (ListView)dialog.findViewById(R.id.gridlist);
                                            final String[] date = {""};
                                            final String[] grid_code = {""};
                                            // The times spinner of the dismissed first dialog
                                            // still holds the time picked there.
                                            final Spinner times = (Spinner)detaildialog1.findViewById(R.id.times);
                                            getGirdList(StaticStrings.getArea_code(getActivity()), gridList, new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                    grid_code[0] = gridListMap.get(i).get("grid_code");
                                                    currentAdeName = gridListMap.get(i).get("gridName");
                                                    selectnote.setText("已选择："+ currentAdeName);
                                                    Spinner days = (Spinner)detaildialog1.findViewById(R.id.days);
                                                    // The day is resolved when a grid is tapped. "今天"
                                                    // gives DateUtil.getCurrentDate(), and any other
                                                    // choice gives getNextDay of that date with "1".
                                                    if(days.getSelectedItem().toString().equals("今天")){
                                                        date[0] = DateUtil.getCurrentDate();
                                                    }else{
                                                        date[0] = DateUtil.getNextDay(DateUtil.getCurrentDate(),"1");
                                                    }
                                                }
                                            });

                                            processButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if(grid_code[0].length() > 0) {
                                                        // Sends the date and time joined by one space as the
                                                        // booking time, for example the resolved date, a
                                                        // space, then the spinner's text.
                                                        updateFaultArea(currentFaultId,grid_code[0],date[0]+" "+times.getSelectedItem().toString());

                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                                //已分配
                                if(currenTabNum == 2){
                                    // Role "4" on tab 2: a detail view. Redispatch is allowed only
                                    // when the order state is "-10".
                                    detaildialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_processorder_layout);
                                    detaildialog.show();
                                    ListView gridList = (ListView)detaildialog.findViewById(R.id.gridlist);
                                    OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(getActivity(),orderDetailMap);
                                    orderDetailAdapter.setData(orderDetailMap);
                                    gridList.setAdapter(orderDetailAdapter);
                                    final Button transgerButton = (Button)detaildialog.findViewById(R.id.transeorder);
                                    transgerButton.setText("返回");
                                    // This local hides the dialog field. The code below uses
                                    // IndexFragment.this.dialog when it means the field.
                                    final CommonDialog dialog = detaildialog;
                                    transgerButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    Button processButton = (Button)detaildialog.findViewById(R.id.processorder);

                                    //状态为-10时可重新派单
                                    if(currentOrderState.equals("-10")){
                                        processButton.setVisibility(View.VISIBLE);
                                        transgerButton.setVisibility(View.VISIBLE);
                                        Button backorder = (Button)detaildialog.findViewById(R.id.backorder);
                                        backorder.setVisibility(View.GONE);
                                        processButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                                //派单选择网格
                                                 IndexFragment.this.dialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_processorder_layout);
                                                IndexFragment.this.dialog.show();
                                                Button transgerButton = (Button)IndexFragment.this.dialog.findViewById(R.id.transeorder);
                                                transgerButton.setText("返回");
                                                transgerButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        IndexFragment.this.dialog.dismiss();
                                                    }
                                                });
                                                Button processButton = (Button)IndexFragment.this.dialog.findViewById(R.id.processorder);
                                                processButton.setText("确定");
                                                TextView title = (TextView)IndexFragment.this.dialog.findViewById(R.id.title);
                                                title.setText("请选择派单网格");
                                                TextView selectnote = (TextView)IndexFragment.this.dialog.findViewById(R.id.selectnote);
                                                selectnote.setVisibility(View.VISIBLE);
                                                ListView gridList = (ListView)IndexFragment.this.dialog.findViewById(R.id.gridlist);
                                                final String[] grid_code = {""};
                                                getGirdList(StaticStrings.getArea_code(getActivity()), gridList, new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                        grid_code[0] = gridListMap.get(i).get("grid_code");
                                                        currentAdeName = gridListMap.get(i).get("gridName");
                                                        selectnote.setText("已选择："+ currentAdeName);

                                                    }
                                                });
                                                processButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if(grid_code[0].length() > 0){
                                                            // A redispatch sends no booking time.
                                                            updateFaultArea(currentFaultId,grid_code[0],"");
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }else{
                                        // For any state except "-10", only a back button is shown.
                                        processButton.setVisibility(View.GONE);
                                        transgerButton.setVisibility(View.GONE);
                                        Button backorder = (Button)detaildialog.findViewById(R.id.backorder);
                                        backorder.setVisibility(View.VISIBLE);
                                        backorder.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });

                                    }

                                }
                                //已退回
                                if(currenTabNum == 3){
                                  // Role "4" on tab 3: the detail dialog offers transfer to an
                                  // area (转单) or dispatch to a person (派单).
                                  final  CommonDialog orderdetaildialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_processorder_layout);
                                    orderdetaildialog.show();
                                    ListView gridList = (ListView)orderdetaildialog.findViewById(R.id.gridlist);
                                    OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(getActivity(),orderDetailMap);
                                    orderDetailAdapter.setData(orderDetailMap);
                                    gridList.setAdapter(orderDetailAdapter);
                                    Button transgerButton = (Button)orderdetaildialog.findViewById(R.id.transeorder);
                                    if(StaticStrings.getServer_time_type(getActivity()).equals("1")){
                                        TextView time = (TextView)orderdetaildialog.findViewById(R.id.timenote);
                                        LinearLayout timeLayout = (LinearLayout)orderdetaildialog.findViewById(R.id.timeselect);
                                        time.setVisibility(View.VISIBLE);
                                        timeLayout.setVisibility(View.VISIBLE);
                                    }
                                    // Relabels the buttons of the shared layout for this tab.
                                    transgerButton.setText("转单");


                                    transgerButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            orderdetaildialog.dismiss();
                                            //转单选择区域
                                             dialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_processorder_layout);
                                            dialog.show();
                                            TextView selectnote = (TextView)dialog.findViewById(R.id.selectnote);
                                            selectnote.setVisibility(View.VISIBLE);
                                            Button transgerButton = (Button)dialog.findViewById(R.id.transeorder);
                                            transgerButton.setText("返回");
                                            transgerButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            Button processButton = (Button)dialog.findViewById(R.id.processorder);
                                            processButton.setText("确定");
                                            TextView title = (TextView)dialog.findViewById(R.id.title);
                                            title.setText("请选择转单区域");
                                            ListView gridList = (ListView)dialog.findViewById(R.id.gridlist);
                                            final String[] areaCode = {""};
                                            getAreaList(gridList, new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                                    areaCode[0] = areaListMap.get(i).get("areaCode");
                                                    currentAdeName = areaListMap.get(i).get("areaName");
                                                    selectnote.setText("已选择："+areaListMap.get(i).get("areaName"));
                                                }
                                            });
                                            processButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    if(areaCode[0].length() > 0){
                                                        updateFaultArea(currentFaultId,areaCode[0],"");
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    Button processButton = (Button)orderdetaildialog.findViewById(R.id.processorder);
                                    processButton.setText("派单");

                                    processButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            orderdetaildialog.dismiss();
                                            //派单选择网格
                                            CommonDialog detaildialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_forceorder_layout);
                                            detaildialog.show();
                                            final ListView areaList = (ListView)detaildialog.findViewById(R.id.gridlist);
                                            final TextView gridname = (TextView)detaildialog.findViewById(R.id.gridname);
                                            final LinearLayout gridLayout = (LinearLayout)detaildialog.findViewById(R.id.gridlayout);
                                            final LinearLayout perstonLayout = (LinearLayout)detaildialog.findViewById(R.id.personlayout);
                                            perstonLayout.setVisibility(View.GONE);
                                            currentPerson = "";
                                            final String[] gridcode = {""};
                                            final String[] gridnames = {""};
                                            // Tapping a grid hides the grid list, shows the person
                                            // list and loads that grid's people. It also records
                                            // the grid code and name.
                                            getGirdList(StaticStrings.getArea_code(getActivity()),areaList,new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                    ListView personList = (ListView)detaildialog.findViewById(R.id.personlist);
                                                    TextView personname = (TextView)detaildialog.findViewById(R.id.personname);
                                                     gridname.setText("已选择："+gridListMap.get(i).get("gridName"));
                                                    perstonLayout.setVisibility(View.VISIBLE);
                                                    gridLayout.setVisibility(View.GONE);
                                                    getPersonList(personList,personname,gridListMap.get(i).get("grid_code"));
                                                    gridcode[0] = gridListMap.get(i).get("grid_code");
                                                    gridnames[0] = gridListMap.get(i).get("gridName");
                                                }
                                            });
                                            Button backorder = (Button)detaildialog.findViewById(R.id.backorder);
                                            backorder.setText("返回");
                                            backorder.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    detaildialog.dismiss();
                                                }
                                            });
                                            Button processorder = (Button)detaildialog.findViewById(R.id.processorder);
                                            processorder.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Uses the fields currentPerson and
                                                    // currentPersonName, which getPersonList sets when a
                                                    // person is tapped. They are cleared when this
                                                    // dialog opens.
                                                    if(currentPerson.length() > 0){
                                                        detaildialog.dismiss();
                                                        processorder(currentFaultId,currentPerson,currentPersonName,gridnames[0]);
                                                    }else{
                                                        Toast.makeText(getActivity(),"请选择维修人员",Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                                //如果是已完成工单详情查看
                                if(currenTabNum == 4){
                                    // Role "4" on tab 4 opens a read-only detail only for state
                                    // "8". Other states open no dialog.
                                    if(currentOrderState.equals("8")){
                                        final CommonDialog detaildialog1 = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_orderdetail_layout);
                                        detaildialog1.show();
                                        ListView gridList = (ListView)detaildialog1.findViewById(R.id.gridlist);
                                        OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(getActivity(),orderDetailMap);
                                        orderDetailAdapter.setData(orderDetailMap);
                                        gridList.setAdapter(orderDetailAdapter);
                                        Button backorder = (Button)detaildialog1.findViewById(R.id.backorder);
                                        Button processorder = (Button)detaildialog1.findViewById(R.id.processorder);
                                        processorder.setVisibility(View.GONE);
                                        Button backordercenter = (Button)detaildialog1.findViewById(R.id.backordercenter);
                                        backorder.setVisibility(View.GONE);
                                        backordercenter.setText("返回工单");
                                        backordercenter.setVisibility(View.VISIBLE);
                                        backordercenter.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                detaildialog1.dismiss();
                                            }
                                        });
                                    }

                                }
                            }
                            //市调度查看
                            if(StaticStrings.getRole_type(getActivity()).equals("3")){
                                // Role "3" on tabs 2 to 4 sees a read-only detail. Reassignment is
                                // offered only for states "0" and "10".
                                if(currenTabNum == 2 || currenTabNum == 3 || currenTabNum == 4){
                                    detaildialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_orderdetail_layout);
                                    detaildialog.show();
                                    ListView gridList = (ListView)detaildialog.findViewById(R.id.gridlist);
                                    OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(getActivity(),orderDetailMap);
                                    orderDetailAdapter.setData(orderDetailMap);
                                    gridList.setAdapter(orderDetailAdapter);
                                    final Button backorder = (Button)detaildialog.findViewById(R.id.backorder);
                                    final Button processorder = (Button)detaildialog.findViewById(R.id.processorder);
                                    final Button backordercenter = (Button)detaildialog.findViewById(R.id.backordercenter);
                                    //状态为0或10时支持再分配操作
                                    if(currentOrderState.equals("0") || currentOrderState.equals("10")){
                                        backorder.setVisibility(View.VISIBLE);
                                        processorder.setVisibility(View.VISIBLE);
                                        backordercenter.setVisibility(View.GONE);
                                        final CommonDialog finalDetaildialog = detaildialog;
                                        backorder.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                finalDetaildialog.dismiss();
                                            }
                                        });
                                        processorder.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                finalDetaildialog.dismiss();
                                                // Stored in the field so that message 274 closes the
                                                // city dispatch dialog.
                                                dialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_cityprocessorder_layout );
                                                dialog.show();
                                                ListView gridList = (ListView)dialog.findViewById(R.id.gridlist);
                                                TextView cardnum = (TextView)dialog.findViewById(R.id.cardnum);
                                                cardnum.setText(currentCardNum);
                                                TextView selecter = (TextView)dialog.findViewById(R.id.selector);
                                                Button transgerButton = (Button)dialog.findViewById(R.id.transeorder);
                                                // Copies the card number shown in the dialog to the
                                                // clipboard as plain text.
                                                transgerButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        ClipboardManager myClipboard;
                                                        myClipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                                        ClipData mClipData = ClipData.newPlainText("cardnum",cardnum.getText());
                                                        myClipboard.setPrimaryClip(mClipData);
                                                        Toast.makeText(getActivity(),"复制成功",Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                                // getAreaChildList clears currendAreacode, so
                                                // confirm is blocked until the user taps an area in
                                                // this list.
                                                getAreaChildList(gridList,selecter);
                                                Button processButton = (Button)dialog.findViewById(R.id.processorder);
                                                processButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // currendAreacode is a field set by
                                                        // getAreaChildList's item click and cleared when
                                                        // it loads this dialog's list.
                                                        if(currendAreacode.length() > 0){
                                                            //如果是再派单
                                                            if(currenTabNum == 3){
                                                                // Tab 3 uses the redispatch endpoint. Other tabs use
                                                                // the normal area update.
                                                                reupdateFaultArea(currentFaultId,currendAreacode);
                                                            }else {
                                                                updateFaultArea(currentFaultId,currendAreacode,"");
                                                            }
                                                            // Dismissed right after the request is sent, without
                                                            // waiting for its answer.
                                                            dialog.dismiss();
                                                        }else{
                                                            Toast.makeText(getActivity(),"请选择区域",Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                    }else {
                                        backorder.setVisibility(View.GONE);
                                        processorder.setVisibility(View.GONE);
                                        backordercenter.setVisibility(View.VISIBLE);
                                        final CommonDialog finalDetaildialog = detaildialog;
                                        backordercenter.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                finalDetaildialog.dismiss();
                                            }
                                        });
                                    }
                                }else{
                                     // Role "3" on tab 1 skips the detail and opens the dispatch
                                     // dialog directly.
                                     dialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_cityprocessorder_layout );
                                    dialog.show();
                                    ListView gridList = (ListView)dialog.findViewById(R.id.gridlist);
                                    TextView cardnum = (TextView)dialog.findViewById(R.id.cardnum);
                                    cardnum.setText(currentCardNum);
                                    TextView selecter = (TextView)dialog.findViewById(R.id.selector);
                                    Button transgerButton = (Button)dialog.findViewById(R.id.transeorder);
                                    transgerButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ClipboardManager myClipboard;
                                            myClipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData mClipData = ClipData.newPlainText("cardnum",cardnum.getText());
                                            myClipboard.setPrimaryClip(mClipData);
                                            Toast.makeText(getActivity(),"复制成功",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    getAreaChildList(gridList,selecter);
                                    Button processButton = (Button)dialog.findViewById(R.id.processorder);
                                    processButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if(currendAreacode.length() > 0){
                                                //如果是再派单
                                                if(currenTabNum == 3){
                                                    reupdateFaultArea(currentFaultId,currendAreacode);
                                                }else {
                                                    updateFaultArea(currentFaultId,currendAreacode,"");
                                                }
                                                dialog.dismiss();
                                            }else{
                                                Toast.makeText(getActivity(),"请选择区域",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }

                            }
                            //运维人员
                            if(StaticStrings.getRole_type(getActivity()).equals("5")){
                                // Role "5": state "3" is passed to MainActivity.showprocess with
                                // the order id. Other states open the detail dialog in the field,
                                // and the state blocks below adjust it.
                                if(currentOrderState.equals("3")){
                                    ((MainActivity)getActivity()).showprocess(currentFaultId);
                                }else{
                                    dialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_processorder_layout);
                                    dialog.show();
                                    ListView gridList = (ListView)dialog.findViewById(R.id.gridlist);
                                    OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(getActivity(),orderDetailMap);
                                    orderDetailAdapter.setData(orderDetailMap);
                                    gridList.setAdapter(orderDetailAdapter);
                                    // State "4": the left button calls the customer, and the right
                                    // button either notifies or books, depending on pre_detm_time.
                                    if(currentOrderState.equals("4")){
                                        Button transgerButton = (Button)dialog.findViewById(R.id.transeorder);
                                        transgerButton.setText("电话预约");
                                        transgerButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // From API 23 on, CALL_PHONE is a runtime
                                                // permission. Without it the method only asks for it
                                                // and returns, so the user must tap again once it
                                                // has been granted.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                                        // Request code 1. The result goes to the activity,
                                                        // not to this fragment.
                                                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
                                                        return;
                                                    }else {
                                                        Toast.makeText(getActivity(),"权限已申请",Toast.LENGTH_SHORT).show();
                                                        Intent intent = new Intent(Intent.ACTION_CALL);
                                                        Uri data = Uri.parse("tel:" + currentPhoneNum);
                                                        intent.setData(data);
                                                        startActivity(intent);
                                                    }
                                                } else {
                                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                                    Uri data = Uri.parse("tel:" + currentPhoneNum);
                                                    intent.setData(data);
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                        //存在预约时间则按钮为提醒用户
                                        if(pre_detm_time!=null && pre_detm_time.length()>0){
                                            Button processButton = (Button)dialog.findViewById(R.id.processorder);
                                            processButton.setText("通知用户");
                                            processButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    sendMessageToUser("","yes");
                                                }
                                            });

                                        }else{
                                            Button processButton = (Button)dialog.findViewById(R.id.processorder);
                                            processButton.setText("预约时间");
                                            processButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Booking reuses the same dialog: the detail list is
                                                    // hidden, the pickers and SMS checkbox are shown,
                                                    // and both buttons get new labels and handlers.
                                                    gridList.setVisibility(View.GONE);
                                                    TextView time = (TextView)dialog.findViewById(R.id.yuyuenote);
                                                    LinearLayout timeLayout = (LinearLayout)dialog.findViewById(R.id.timeselect);
                                                    time.setVisibility(View.VISIBLE);
                                                    timeLayout.setVisibility(View.VISIBLE);
                                                    processButton.setText("确定");
                                                    transgerButton.setText("返回");
                                                    final CheckBox sendmsg = (CheckBox)dialog.findViewById(R.id.sendmsg);
                                                    sendmsg.setVisibility(View.VISIBLE);
                                                    transgerButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    processButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            Spinner days = (Spinner) dialog.findViewById(R.id.days);
                                                            Spinner times = (Spinner) dialog.findViewById(R.id.times);
                                                            String date;
                                                            // "今天" gives the current date. Any other choice
                                                            // gives the next day.
                                                            if (days.getSelectedItem().toString().equals("今天")) {
                                                                date = DateUtil.getCurrentDate();
                                                            } else {
                                                                date = DateUtil.getNextDay(DateUtil.getCurrentDate(), "1");
                                                            }
                                                            // The checkbox decides whether sendMessageToUser
                                                            // sends "yes" or "no". The booking time is sent
                                                            // either way.
                                                            if(sendmsg.isChecked()){
                                                                sendMessageToUser(date + " " + times.getSelectedItem().toString(), "yes");
                                                            }else{
                                                                sendMessageToUser(date + " " + times.getSelectedItem().toString(), "no");
                                                            }

                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }


                                    //运维维修签到
                                    if(currentOrderState.equals("5")){
                                        FrameLayout repairtype_layout = (FrameLayout)dialog.findViewById(R.id.repairtype_layout);
                                        repairtype_layout.setVisibility(View.VISIBLE);
                                        final CheckBox telhelp = (CheckBox)dialog.findViewById(R.id.telhelp);
                                        final CheckBox dorhelp = (CheckBox)dialog.findViewById(R.id.dorhelp);
                                        telhelp.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if(telhelp.isChecked()){
                                                    dorhelp.setChecked(false);
                                                }else{
                                                    dorhelp.setChecked(true);
                                                }
                                            }
                                        });
                                        dorhelp.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if(dorhelp.isChecked()){
                                                    telhelp.setChecked(false);
                                                }else{
                                                     telhelp.setChecked(true);
                                                }
                                            }
                                        });
                                        Button transgerButton = (Button)dialog.findViewById(R.id.transeorder);
                                        transgerButton.setText("返回");
                                        transgerButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                        Button processButton = (Button)dialog.findViewById(R.id.processorder);
                                        processButton.setText("工单签到");
                                        processButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Telephone gives "1" and on-site gives "2". If
                                                // neither box was ever checked, an empty repair type
                                                // is sent.
                                                String repair_type = "";
                                                if(telhelp.isChecked()){
                                                    repair_type = "1";
                                                }else if(dorhelp.isChecked()){
                                                    repair_type = "2";
                                                }
                                                // Sends status "6" with no reason or result. The
                                                // dialog closes without waiting for the answer.
                                                ordersign("6",repair_type,null,null);
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                    //工单结束
                                    if(currentOrderState.equals("6")){

                                        // State "6": the detail dialog is dismissed and the field
                                        // is replaced by the end-order dialog.
                                        dialog.dismiss();
                                        dialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialig_end_order_layout);
                                        dialog.show();
                                        Button transgerButton = (Button)dialog.findViewById(R.id.transeorder);
                                        transgerButton.setText("返回");
                                        transgerButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                        Button processButton = (Button)dialog.findViewById(R.id.processorder);
                                        processButton.setText("结束工单");
                                        final Spinner spinner = (Spinner) dialog.findViewById(R.id.status);
                                        final EditText note = (EditText)dialog.findViewById(R.id.note);
                                        // A one-element array so the selection listener can update
                                        // the flag that the submit handler reads.
                                        final boolean[] isfinished = {true};
                                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                                // "故障已修复" keeps the finish label, "故障未修复" switches
                                                // to the return label, and any other entry behaves
                                                // like finish.
                                                if(spinner.getSelectedItem().toString().equals("故障已修复")){
                                                    isfinished[0] = true;
                                                    processButton.setText("结束工单");
                                                }else if(spinner.getSelectedItem().toString().equals("故障未修复")){
                                                    isfinished[0] = false;
                                                    processButton.setText("退回工单");
                                                }else{
                                                    isfinished[0] = true;
                                                    processButton.setText("结束工单");
                                                }
                                            }

                                            @Override
                                            public void onNothingSelected(AdapterView<?> adapterView) {

                                            }
                                        });
                                        Spinner faulttype = (Spinner) dialog.findViewById(R.id.faulttype);
                                        Spinner faultreason = (Spinner) dialog.findViewById(R.id.faultreason);
                                        // Fills the type spinner. Choosing a type loads the
                                        // matching reasons into faultreason.
                                        getFaultList(faulttype,faultreason);

                                        TextView userinf_name = (TextView)dialog.findViewById(R.id.userinf_name);
                                        userinf_name.setText("用户姓名："+currentUserName);
                                        TextView userinf_phone = (TextView)dialog.findViewById(R.id.userinf_phone);
                                        userinf_phone.setText("用户电话："+currentPhoneNum);
                                        TextView userinf_address = (TextView)dialog.findViewById(R.id.userinf_address);
                                        userinf_address.setText("用户地址："+ currentAddress);
                                        processButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                //故障已修复和故障未修复为必须选项
                                                if( spinner.getSelectedItem().toString().length() > 0){
                                                    // Any entry containing "请您选择", like the entries that
                                                    // getFaultList and getFaultReason add at position 0,
                                                    // counts as nothing chosen.
                                                    if(spinner.getSelectedItem().toString().contains("请您选择")){
                                                        Toast.makeText(getActivity(),"请选择故障处理结果",Toast.LENGTH_SHORT).show();
                                                    }else{
                                                        if(faultreason.getSelectedItem().toString().contains("请您选择")){
                                                            Toast.makeText(getActivity(),"请选择故障原因",Toast.LENGTH_SHORT).show();
                                                        }else{
                                                            String statusss;
                                                            // Repaired: status "7" is sent with the reason, and
                                                            // the note if one was entered. Example: reason A with
                                                            // note B gives "A(备注：B)".
                                                            if( spinner.getSelectedItem().toString().equals("故障已修复")){
                                                                statusss = "7";
                                                                String reasonres = faultreason.getSelectedItem().toString();
                                                                if(note.getText().toString().length() > 0){
                                                                    reasonres = faultreason.getSelectedItem().toString() + "(备注："+note.getText().toString()+")";
                                                                }
                                                                // ordersign receives the result text as its reason
                                                                // argument and the reason text as its result
                                                                // argument. So "reason" gets "故障已修复" and "result"
                                                                // gets the reason with any note.
                                                                ordersign(statusss,null, spinner.getSelectedItem().toString(),reasonres);
                                                                dialog.dismiss();
                                                            }else{
                                                                //故障未修复 必须在备注里面填写原因
                                                                if(note.getText().toString().length() == 0 ){
                                                                    Toast.makeText(getActivity(),"请填写备注",Toast.LENGTH_SHORT).show();
                                                                }else{
                                                                    String reasonres = "";
                                                                    if(note.getText().toString().length() > 0){
                                                                        reasonres = faultreason.getSelectedItem().toString()+"(备注："+note.getText().toString()+")";
                                                                    }

                                                                    // isfinished is false only after "故障未修复" was
                                                                    // selected. orderback then sends the order back. The
                                                                    // dialog stays open until message 274 closes it on
                                                                    // success.
                                                                    if(isfinished[0]){

                                                                        statusss = "7";
                                                                        ordersign(statusss,null, spinner.getSelectedItem().toString(),reasonres);
                                                                        dialog.dismiss();
                                                                    }else{
                                                                        orderback(reasonres);
                                                                    }
                                                                }

                                                            }
                                                        }

                                                    }
                                                }else{
                                                    Toast.makeText(getActivity(),"请填写故障原因",Toast.LENGTH_SHORT).show();
                                                }

                                               }
                                        });

                                    }

                                    // State "8": read-only. Only the back button stays.
                                    if(currentOrderState.equals("8")){
                                        Button transgerButton = (Button)dialog.findViewById(R.id.transeorder);
                                        transgerButton.setVisibility(View.GONE);

                                        Button processButton = (Button)dialog.findViewById(R.id.processorder);
                                        processButton.setVisibility(View.GONE);

                                        Button backorder = (Button)dialog.findViewById(R.id.backorder);
                                        backorder.setVisibility(View.VISIBLE);
                                        backorder.setText("返回工单");
                                        backorder.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                    //如果是已完成的单提醒评价
                                    if(currenTabNum == 3){

                                        // Tab 3 relabels the buttons that the state blocks set
                                        // earlier, and both new handlers only dismiss the dialog.
                                        Button transgerButton = (Button)dialog.findViewById(R.id.transeorder);
                                        transgerButton.setText("提醒评价");
                                        Button processButton = (Button)dialog.findViewById(R.id.processorder);
                                        processButton.setText("返回工单");
                                        processButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                        transgerButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });

                                    }
                                }

                            }

                        }
                    });
                    //如果redictFaultid有值，根据故障id模拟item 点击
                    AdapterView.OnItemClickListener oriClickListener = listView.getOnItemClickListener();
                    if(oriClickListener != null){
                        int index = 0;
                        for(HashMap<String,String> item : resListMap){
                            String faltid = item.get("id").toString();
                            if(faltid!=null && faltid.equals(redictFaultid)){
                                // A null view is passed. The listener reads only the position.
                                oriClickListener.onItemClick(listView,null,index,0);
                                // Cleared after a match so that later reloads do not open the
                                // order again.
                                redictFaultid = null;
                                break;
                            }
                            index += 1;
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On a failed request the refresh spinner stops and a toast reports the failure.
                // The list stays empty.
                if(pullToRefreshLayout!=null){
                    pullToRefreshLayout.finishRefresh();
                }
                Toast.makeText(getActivity(),"获取工单失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

/*
获取故障类型和原因列表
 */
    private void getFaultList(final Spinner spinner, final Spinner reasonSpinner){
        // Posts with no parameters. The types from "data" follow a placeholder at position 0, so
        // spinner position k+1 holds the type at response index k.
        HashMap<String,String> paramsmap = new HashMap<>();
        httpRequestUtils.post_req("/fault/getfaulttype",paramsmap,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                 JSONObject res = JSON.parseObject(s);
                if(res.getString("status").equals("200")){
                    JSONArray resType = res.getJSONArray("data");

                    final List<String> typeDatas = new ArrayList<>();   //新建一个数组
                    for (int k = 0;k<resType.size();k++){
                        String faulttpe = ((JSONObject)resType.get(k)).getString("faulttype");
                        typeDatas.add(faulttpe);
                    }
                    typeDatas.add(0,"请您选择故障分类");
                    ArrayAdapter adpter = new ArrayAdapter(getActivity(),R.layout.dialog_spinnder_itemlayout,R.id.textView,typeDatas);
                    spinner.setAdapter(adpter);
                    // Each selection, the placeholder included, requests reasons for the selected
                    // text.
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            getFaultReason(reasonSpinner,typeDatas.get(i).toString());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }


    /**
     * Replaces the reason spinner's adapter with the reasons for one type, with "请您选择故障原因" at
     * position 0. The end-order check rejects that entry.
     */
    private  void getFaultReason(final Spinner spinner,String type){

        HashMap<String,String> paramsmap = new HashMap<>();
        paramsmap.put("faulttype",type);
        httpRequestUtils.post_req("/fault/getfaultreason",paramsmap,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if(res.getString("status").equals("200")){
                    JSONArray resType = res.getJSONArray("data");

                    List<String> typeDatas = new ArrayList<>();   //新建一个数组
                    for (int k = 0;k<resType.size();k++){
                        String faulttpe = ((JSONObject)resType.get(k)).getString("faultreason");
                        typeDatas.add(faulttpe);
                    }
                    typeDatas.add(0,"请您选择故障原因");
                    ArrayAdapter adpter = new ArrayAdapter(getActivity(),R.layout.dialog_spinnder_itemlayout,R.id.textView,typeDatas);
                    spinner.setAdapter(adpter);

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }


    /**
     * 获得网格列表
     */
    private void getGirdList(String area_code,final ListView listView,final AdapterView.OnItemClickListener listener){
        // Clears the shared list at once. The adapter and item listener are set only when a "200"
        // response arrives, so a tap index always matches the list the listener reads.
        gridListMap.clear();
        HashMap<String,String> paramsmap = new HashMap<>();
        paramsmap.put("areacode",area_code);
        httpRequestUtils.post_req("/grid/getGridList",paramsmap,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    JSONArray resjson = res.getJSONArray("data");
                    for (int k = 0; k < resjson.size(); k++
                            ) {
                        JSONObject teimsobj = (JSONObject) resjson.get(k);
                        HashMap<String,String> hmap = new HashMap<String,String>();
                        // The server's gridCode is stored under grid_code, the key the dispatch
                        // listeners read.
                        hmap.put("grid_code",teimsobj.getString("gridCode"));
                        hmap.put("gridName",teimsobj.getString("gridName"));
                        gridListMap.add(hmap);
                    }
                    gridListAdapter = new GridListAdapter(getActivity(),gridListMap);
                    listView.setAdapter(gridListAdapter);
                    listView.setOnItemClickListener(listener);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Loads the areas under the user's own area code for the transfer pickers. The caller's
     * listener is set only after the new adapter, so positions match areaListMap.
     */
    private void getAreaList(final ListView listView,final AdapterView.OnItemClickListener selectlistenter){
        areaListMap.clear();
        HashMap<String,String> paramsmap = new HashMap<>();
        paramsmap.put("areacode", StaticStrings.getArea_code(getActivity()));
        httpRequestUtils.post_req("/area/getQuAreaList",paramsmap,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    JSONArray resjson = res.getJSONArray("data");
                    for (int k = 0; k < resjson.size(); k++
                            ) {
                        JSONObject teimsobj = (JSONObject) resjson.get(k);
                        HashMap<String,String> hmap = new HashMap<String,String>();
                        hmap.put("areaCode",teimsobj.getString("areaCode"));
                        hmap.put("areaName",teimsobj.getString("areaName"));
                        areaListMap.add(hmap);
                    }
                    areaListAdapter = new AreaListAdapter(getActivity(),areaListMap);
                    listView.setAdapter(areaListAdapter);
                    listView.setOnItemClickListener(selectlistenter);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Clears both the child areas and currendAreacode first, so the confirm buttons reject a
     * submit until a child area is tapped in this new list.
     */
    private void getAreaChildList(final ListView listView,final TextView selecter){
        areaChildListMap.clear();
        currendAreacode = "";
        HashMap<String,String> paramsmap = new HashMap<>();
        paramsmap.put("areacode", StaticStrings.getArea_code(getActivity()));
        httpRequestUtils.post_req("/area/getChildAreaList",paramsmap,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    JSONArray resjson = res.getJSONArray("data");
                    for (int k = 0; k < resjson.size(); k++
                            ) {
                        JSONObject teimsobj = (JSONObject) resjson.get(k);
                        HashMap<String,String> hmap = new HashMap<String,String>();
                        hmap.put("areaCode",teimsobj.getString("areaCode"));
                        hmap.put("areaName",teimsobj.getString("areaName"));
                        areaChildListMap.add(hmap);
                    }
                    childAreaListAdapter = new AreaListAdapter(getActivity(),areaChildListMap);
                    listView.setAdapter(childAreaListAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // The tap sets the area code, the "已选择" text and currentAdeName
                            // together.
                            currendAreacode = areaChildListMap.get(i).get("areaCode");
                            selecter.setText("已选择："+areaChildListMap.get(i).get("areaName"));
                            currentAdeName = areaChildListMap.get(i).get("areaName");
                        }
                    });
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Loads the people of one grid. A tap stores uid and nickname in fields that the dispatch
     * confirm reads, and shows the choice in selecter.
     */
    private void getPersonList(final ListView listView, final TextView selecter, String areacode){
        personListMap.clear();
        HashMap<String,String> paramsmap = new HashMap<>();
        paramsmap.put("areacode", areacode);
        httpRequestUtils.post_req("sysmanager/getuserlistofarea",paramsmap,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    JSONArray resjson = res.getJSONArray("data");
                    for (int k = 0; k < resjson.size(); k++
                            ) {
                        JSONObject teimsobj = (JSONObject) resjson.get(k);
                        HashMap<String,String> hmap = new HashMap<String,String>();
                        hmap.put("uid",teimsobj.getString("uid"));
                        hmap.put("nickname",teimsobj.getString("nickname"));
                        personListMap.add(hmap);
                    }
                    persionListAdapter = new PersionListAdapter(getActivity(),personListMap);
                    listView.setAdapter(persionListAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            currentPerson = personListMap.get(i).get("uid");
                            currentPersonName = personListMap.get(i).get("nickname");
                            selecter.setText("已选择："+personListMap.get(i).get("nickname"));
                        }
                    });
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /*
    重置区域
     */
    private void updateFaultArea(String faultid, final String areacode, final String pre_detm_time){

        // Sends the order id, user id, target area and role. The booking time is included only
        // when the server time type is "1", so callers may pass an empty one.
        HashMap<String,String> paramsmap = new HashMap<>();
        paramsmap.put("faultid",faultid);
        paramsmap.put("userid",StaticStrings.getUser_id(getActivity()));
        paramsmap.put("areacode",areacode);
        if(StaticStrings.getServer_time_type(getActivity()).equals("1")){
            paramsmap.put("pre_detm_time",pre_detm_time);
        }
        paramsmap.put("usertype",StaticStrings.getRole_type(getActivity()));
        httpRequestUtils.post_req("/fault/updatefaulttogird",paramsmap,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if(res.getString("status").equals("200")){
                    Toast.makeText(getActivity(),"处理故障成功",Toast.LENGTH_SHORT).show();
                    // The message is queued and runs after this callback returns. It dismisses
                    // only the dialog field, so the result dialog shown next, held in a local,
                    // stays open.
                    handler.sendEmptyMessage(274);
                    final CommonDialog resdialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_cityprocessorder_reslayout);
                    resdialog.show();
                    TextView nodeText = (TextView)resdialog.findViewById(R.id.notetext);
                    nodeText.setText("该工单已转移到下列辖区");
                    TextView cardnum = (TextView)resdialog.findViewById(R.id.cardnum);
                    // Shows the last area or grid name tapped in any picker.
                    cardnum.setText(currentAdeName);
                    Button sureButton = (Button)resdialog.findViewById(R.id.processorder);
                    sureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            resdialog.dismiss();
                        }
                    });
                }else{
                    // For a non-200 answer, the current tab still reloads and the server's
                    // "messsage" text is shown with 派单失败.
                    handler.sendEmptyMessage(274);
                    final CommonDialog resdialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_cityprocessorder_reslayout);
                    resdialog.show();
                    TextView nodeText = (TextView)resdialog.findViewById(R.id.notetext);
                    nodeText.setText(res.getString("messsage"));
                    TextView cardnum = (TextView)resdialog.findViewById(R.id.cardnum);
                    cardnum.setText("派单失败");
                    Button sureButton = (Button)resdialog.findViewById(R.id.processorder);
                    sureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                resdialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /*
    重新派单接口
     */
    private void reupdateFaultArea(String faultid, final String areacode){

        // Same request and result dialogs as updateFaultArea, but on the redispatch endpoint and
        // without a booking time.
        HashMap<String,String> paramsmap = new HashMap<>();
        paramsmap.put("faultid",faultid);
        paramsmap.put("userid",StaticStrings.getUser_id(getActivity()));
        paramsmap.put("areacode",areacode);
        paramsmap.put("usertype",StaticStrings.getRole_type(getActivity()));
        httpRequestUtils.post_req("/fault/reupdatefaulttogird",paramsmap,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if(res.getString("status").equals("200")){
                    Toast.makeText(getActivity(),"处理故障成功",Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(274);
                    final CommonDialog resdialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_cityprocessorder_reslayout);
                    resdialog.show();
                    TextView nodeText = (TextView)resdialog.findViewById(R.id.notetext);
                    nodeText.setText("该工单已转移到下列辖区");
                    TextView cardnum = (TextView)resdialog.findViewById(R.id.cardnum);
                    cardnum.setText(currentAdeName);
                    Button sureButton = (Button)resdialog.findViewById(R.id.processorder);
                    sureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            resdialog.dismiss();
                        }
                    });
                }else{
                    handler.sendEmptyMessage(274);
                    final CommonDialog resdialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_cityprocessorder_reslayout);
                    resdialog.show();
                    TextView nodeText = (TextView)resdialog.findViewById(R.id.notetext);
                    nodeText.setText(res.getString("messsage"));
                    TextView cardnum = (TextView)resdialog.findViewById(R.id.cardnum);
                    cardnum.setText("派单失败");
                    Button sureButton = (Button)resdialog.findViewById(R.id.processorder);
                    sureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            resdialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }


    /**
     * Sets the order to status "5" with the given booking time and sendmsg flag. The notify button
     * passes an empty time. On success the field dialog closes before 274 reloads. On failure it
     * stays open under a toast.
     */
    private void sendMessageToUser(String pre_detm_time,final String sendmsg) {
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("faultid", currentFaultId);
        paramsmap.put("status", "5");
        paramsmap.put("pre_detm_time", pre_detm_time);
        paramsmap.put("sendmsg", sendmsg);
        httpRequestUtils.post_req("/fault/updatefaultstatus", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    if(sendmsg.equals("yes")){
                        Toast.makeText(getActivity(), "已经短信通知用户", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    handler.sendEmptyMessage(274);
                } else {
                    Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                }

            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Sets the current order to status "7" and reloads on success. No other parameters are sent.
     */
    private void finished() {
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("faultid", currentFaultId);
        paramsmap.put("status", "7");
        httpRequestUtils.post_req("/fault/updatefaultstatus", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    Toast.makeText(getActivity(), "处理成功", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(274);
                } else {
                    Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }


    /**
     * Posts a repair start or end for currentFaultId. Sign-in passes "6" with a repair type and
     * null texts, and finishing passes "7" with null type. What the null values become in the
     * request depends on post_req.
     */
    private void ordersign(String status,String repair_type,String reason,String result) {
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("faultid", currentFaultId);
        paramsmap.put("status", status);
        paramsmap.put("repairtype",repair_type);
        paramsmap.put("result",result);
        paramsmap.put("reason",reason);
        httpRequestUtils.post_req("/fault/repairstartorend", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    Toast.makeText(getActivity(), "处理成功", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(274);
                } else {
                    Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Sends the current order back with a reason string, built by the end-order dialog as the
     * reason followed by "(备注：" note ")".
     */
    private void orderback(String reason) {
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("faultid", currentFaultId);
        paramsmap.put("reason",reason);
        httpRequestUtils.post_req("/fault/finishedandredreict", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    Toast.makeText(getActivity(), "处理成功", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(274);
                } else {
                    Toast.makeText(getActivity(), "处理失败", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Reloads the list with the stored status, and the counts, each time the fragment resumes.
     * This is the first load after onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        getList(StaticStrings.getArea_code(getActivity()),status);
        getTjInfoNew();
    }

    /*
 改变下面tab标签的背景色及文字颜色
  */
    private void changeBgColor() {
        // The eight views are looked up again on each call. The selected tab's number and label
        // get white text on blue. The others get a blue number and a black label on white.
        final TextView daifuwunum = (TextView) rootview.findViewById(R.id.daifuwunum);
        final TextView yiyuyuenum = (TextView) rootview.findViewById(R.id.yiyuyuenum);
        final TextView daipingjianum = (TextView) rootview.findViewById(R.id.daipingjianum);
        final TextView yiwanchenglayout = (TextView) rootview.findViewById(R.id.yiwanchenglayout);
        TextView daifuwunumtxt = (TextView) rootview.findViewById(R.id.daifuwunumtxt);
        TextView yiyuyuenumtxt = (TextView) rootview.findViewById(R.id.yiyuyuetxt);
        TextView daipingjianumtxt = (TextView) rootview.findViewById(R.id.daipingjiatxt);
        TextView yiwanchenglayouttxt = (TextView) rootview.findViewById(R.id.yiwanchengtxt);
        // Only values 1 to 4 match a branch. Any other currenTabNum leaves the colors unchanged.
        if (currenTabNum == 1) {
            //背景颜色
            daifuwunum.setTextColor(Color.WHITE);
            daifuwunum.setBackgroundColor(daifuwunum.getResources().getColor(R.color.blue));
            daifuwunumtxt.setTextColor(Color.WHITE);
            daifuwunumtxt.setBackgroundColor(daifuwunum.getResources().getColor(R.color.blue));
            yiyuyuenum.setTextColor(yiyuyuenum.getResources().getColor(R.color.blue));
            yiyuyuenum.setBackgroundColor(yiyuyuenum.getResources().getColor(R.color.white));
            yiyuyuenumtxt.setTextColor(Color.BLACK);
            yiyuyuenumtxt.setBackgroundColor(daifuwunum.getResources().getColor(R.color.white));
            daipingjianum.setTextColor(daipingjianum.getResources().getColor(R.color.blue));
            daipingjianum.setBackgroundColor(daipingjianum.getResources().getColor(R.color.white));
            daipingjianumtxt.setTextColor(Color.BLACK);
            daipingjianumtxt.setBackgroundColor(daipingjianumtxt.getResources().getColor(R.color.white));
            yiwanchenglayout.setTextColor(yiwanchenglayout.getResources().getColor(R.color.blue));
            yiwanchenglayout.setBackgroundColor(yiwanchenglayout.getResources().getColor(R.color.white));
            yiwanchenglayouttxt.setTextColor(Color.BLACK);
            yiwanchenglayouttxt.setBackgroundColor(yiwanchenglayouttxt.getResources().getColor(R.color.white));
        }

        if (currenTabNum == 2) {
            yiyuyuenum.setTextColor(Color.WHITE);
            yiyuyuenum.setBackgroundColor(daifuwunum.getResources().getColor(R.color.blue));
            yiyuyuenumtxt.setTextColor(Color.WHITE);
            yiyuyuenumtxt.setBackgroundColor(daifuwunum.getResources().getColor(R.color.blue));
            daifuwunum.setTextColor(yiyuyuenum.getResources().getColor(R.color.blue));
            daifuwunum.setBackgroundColor(yiyuyuenum.getResources().getColor(R.color.white));
            daifuwunumtxt.setTextColor(Color.BLACK);
            daifuwunumtxt.setBackgroundColor(daifuwunum.getResources().getColor(R.color.white));
            daipingjianum.setTextColor(daipingjianum.getResources().getColor(R.color.blue));
            daipingjianum.setBackgroundColor(daipingjianum.getResources().getColor(R.color.white));
            daipingjianumtxt.setTextColor(Color.BLACK);
            daipingjianumtxt.setBackgroundColor(daipingjianumtxt.getResources().getColor(R.color.white));
            yiwanchenglayout.setTextColor(yiwanchenglayout.getResources().getColor(R.color.blue));
            yiwanchenglayout.setBackgroundColor(yiwanchenglayout.getResources().getColor(R.color.white));
            yiwanchenglayouttxt.setTextColor(Color.BLACK);
            yiwanchenglayouttxt.setBackgroundColor(yiwanchenglayouttxt.getResources().getColor(R.color.white));
        }
        if (currenTabNum == 3) {

            daipingjianum.setTextColor(Color.WHITE);
            daipingjianum.setBackgroundColor(daifuwunum.getResources().getColor(R.color.blue));
            daipingjianumtxt.setTextColor(Color.WHITE);
            daipingjianumtxt.setBackgroundColor(daifuwunum.getResources().getColor(R.color.blue));
            yiyuyuenum.setTextColor(yiyuyuenum.getResources().getColor(R.color.blue));
            yiyuyuenum.setBackgroundColor(yiyuyuenum.getResources().getColor(R.color.white));
            yiyuyuenumtxt.setTextColor(Color.BLACK);
            yiyuyuenumtxt.setBackgroundColor(daifuwunum.getResources().getColor(R.color.white));
            daifuwunum.setTextColor(daipingjianum.getResources().getColor(R.color.blue));
            daifuwunum.setBackgroundColor(daipingjianum.getResources().getColor(R.color.white));
            daifuwunumtxt.setTextColor(Color.BLACK);
            daifuwunumtxt.setBackgroundColor(daipingjianumtxt.getResources().getColor(R.color.white));
            yiwanchenglayout.setTextColor(yiwanchenglayout.getResources().getColor(R.color.blue));
            yiwanchenglayout.setBackgroundColor(yiwanchenglayout.getResources().getColor(R.color.white));
            yiwanchenglayouttxt.setTextColor(Color.BLACK);
            yiwanchenglayouttxt.setBackgroundColor(yiwanchenglayouttxt.getResources().getColor(R.color.white));
        }
        if (currenTabNum == 4) {
            yiwanchenglayout.setTextColor(Color.WHITE);
            yiwanchenglayout.setBackgroundColor(daifuwunum.getResources().getColor(R.color.blue));
            yiwanchenglayouttxt.setTextColor(Color.WHITE);
            yiwanchenglayouttxt.setBackgroundColor(daifuwunum.getResources().getColor(R.color.blue));
            yiyuyuenum.setTextColor(yiyuyuenum.getResources().getColor(R.color.blue));
            yiyuyuenum.setBackgroundColor(yiyuyuenum.getResources().getColor(R.color.white));
            yiyuyuenumtxt.setTextColor(Color.BLACK);
            yiyuyuenumtxt.setBackgroundColor(daifuwunum.getResources().getColor(R.color.white));
            daipingjianum.setTextColor(daipingjianum.getResources().getColor(R.color.blue));
            daipingjianum.setBackgroundColor(daipingjianum.getResources().getColor(R.color.white));
            daipingjianumtxt.setTextColor(Color.BLACK);
            daipingjianumtxt.setBackgroundColor(daipingjianumtxt.getResources().getColor(R.color.white));
            daifuwunum.setTextColor(yiwanchenglayout.getResources().getColor(R.color.blue));
            daifuwunum.setBackgroundColor(yiwanchenglayout.getResources().getColor(R.color.white));
            daifuwunumtxt.setTextColor(Color.BLACK);
            daifuwunumtxt.setBackgroundColor(yiwanchenglayouttxt.getResources().getColor(R.color.white));
        }
    }

    /**
     * @name 统计界面获取
     */


    private void getTjInfoNew() {
        // The colors are updated before the request, so the highlight changes even if the counts
        // request fails.
        changeBgColor();
        final TextView daifuwunum = (TextView) rootview.findViewById(R.id.daifuwunum);
        final TextView yiyuyuenum = (TextView) rootview.findViewById(R.id.yiyuyuenum);
        final TextView daipingjianum = (TextView) rootview.findViewById(R.id.daipingjianum);
        final TextView yiwanchenglayout = (TextView) rootview.findViewById(R.id.yiwanchenglayout);
        TextView daifuwunumtxt = (TextView) rootview.findViewById(R.id.daifuwunumtxt);
        TextView yiyuyuenumtxt = (TextView) rootview.findViewById(R.id.yiyuyuetxt);
        TextView daipingjianumtxt = (TextView) rootview.findViewById(R.id.daipingjiatxt);
        TextView yiwanchenglayouttxt = (TextView) rootview.findViewById(R.id.yiwanchengtxt);
        //市、区调度重新定义标签文字
        if("3,4".contains(StaticStrings.getRole_type(getActivity()))){
            daifuwunumtxt.setText("待分配工单");
            yiyuyuenumtxt.setText("已分配工单");
            daipingjianumtxt.setText("已退回工单");
            yiwanchenglayouttxt.setText("已完成工单");
        }
        final HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("areacode", StaticStrings.getArea_code(getActivity()));
        paramsmap.put("userid", StaticStrings.getUser_id(getActivity()));
        paramsmap.put("roletype", StaticStrings.getRole_type(getActivity()));
        httpRequestUtils.post_req("/fault/queryfaulttj", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                final JSONObject res = JSON.parseObject(s);
                // The counts change only on status "200". Otherwise the previous numbers stay.
                if (res.getString("status").equals("200")) {
                    final JSONObject resjson = res.getJSONObject("data");
                    // Exceptions are swallowed, so a missing key stops the updates from there on.
                    // If "sendbacknum" is absent, the first two counts update and the last two
                    // keep their old values.
                    try {
                        daifuwunum.setText(resjson.getString("unsendnum").toString());
                        yiyuyuenum.setText(resjson.getString("alreadysendnum").toString());
                        daipingjianum.setText(resjson.getString("sendbacknum").toString());
                        yiwanchenglayout.setText(resjson.getString("finishednum").toString());
                    }catch (Exception e){

                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });

    }


    /*
    派单流程
     */

    private void processorder(String faultid,String userid,final String nickname,final String gridname) {

        // Assigns the order to the chosen person with status "4". On success 274 reloads and a
        // result dialog shows the nickname. Otherwise a toast shows the server's "messsage".
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("faultid", faultid);
        paramsmap.put("userid", userid);
        paramsmap.put("status", "4");
        httpRequestUtils.post_req("/fault/enhancefault", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    handler.sendEmptyMessage(274);
                    final  CommonDialog resdialog = new CommonDialog(getActivity(),R.style.customDialog,R.layout.dialog_cityprocessorder_reslayout);
                    resdialog.show();
                    TextView nodeText = (TextView)resdialog.findViewById(R.id.notetext);
                    nodeText.setText("该工单已转移到下列运维人员");
                    TextView cardnum = (TextView)resdialog.findViewById(R.id.cardnum);
                    cardnum.setText(nickname);
                    Button sureButton = (Button)resdialog.findViewById(R.id.processorder);
                    sureButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            resdialog.dismiss();
                        }
                    });
                } else {
                    Toast.makeText(getActivity(),res.getString("messsage"),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }



    /*
     * 退单流程
      */

    private void rejectorder(String faultid,String reason,final Dialog dialog) {

        // Sends the order id and reason. On success the passed dialog is closed and 274 reloads.
        // On other statuses the dialog stays open and the server message is shown.
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("faultid", faultid);
        paramsmap.put("reason", reason);

        httpRequestUtils.post_req("/fault/rejectfault", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }

                    handler.sendEmptyMessage(274);
                } else {
                    Toast.makeText(getActivity(),res.getString("messsage"),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }


    /*
     * 延期流程
      */

    private void delayorder(String faultid,String reason,String hours,final Dialog dialog) {

        // Sends the order id, reason and hours as strings. On success the passed dialog closes, a
        // pending-approval toast appears and 274 reloads the current tab.
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("faultid", faultid);
        paramsmap.put("reason", reason);
        paramsmap.put("hours", hours);

        httpRequestUtils.post_req("/fault/delayfault", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String s = new String(bytes);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    if(dialog!=null){
                        dialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "您的请求已提交，请等待审批结果", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(274);
                } else {
                    Toast.makeText(getActivity(),res.getString("messsage"),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }




}
