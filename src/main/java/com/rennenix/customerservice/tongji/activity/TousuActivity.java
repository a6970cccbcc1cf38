/*
 * Fetches a filtered list of work orders from the server for one region and time range, shows them
 * in a list titled 差评工单, and opens a detail dialog when a row is tapped. onCreate sets the auth
 * token, connects the list to an adapter over resListMap, reads the time range and region from the
 * intent, and calls getList once. getList posts the filter, turns each returned order into a flat
 * string map in resListMap and refreshes the adapter. The row click handler reads the same
 * resListMap, rebuilds orderDetailMap as title/text rows and shows them in a CommonDialog.
 */
package com.rennenix.customerservice.tongji.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rennenix.customerservice.R;
import com.rennenix.customerservice.commonviews.CommonDialog;
import com.rennenix.customerservice.home.adapter.OrderDetailAdapter;
import com.rennenix.customerservice.home.adapter.OrderListAdapter;
import com.rennenix.customerservice.utils.HttpRequestUtils;
import com.rennenix.customerservice.utils.StaticStrings;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds a single screen with no paging or reload; the list is filled once, from the request sent
 * at the end of onCreate.
 */
public class TousuActivity extends AppCompatActivity {

    private TextView title;
    private LinearLayout back;
    /**
     * Backed by resListMap, so its positions line up with that list's indices.
     */
    private OrderListAdapter orderListAdapter;
    /**
     * Every request from this screen goes through this one instance, which carries the token set
     * in onCreate.
     */
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();

    //列表
    private ListView listView;
    //（所选择的具体函数）详情的展示
    private List<HashMap<String,String>> orderDetailMap = new ArrayList<>();
//查询后列表中需要展示的信息：
    private List<HashMap<String,String>> resListMap = new ArrayList<>();


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tousu_detail_layout);
        // The token has to be set before getList posts, or the request is sent without it.
        httpRequestUtils.setToken(StaticStrings.getToken(this));
        title = (TextView) findViewById(R.id.title);
        title.setText("差评工单");



        back = (LinearLayout) findViewById(R.id.back);

        listView = (ListView) findViewById(R.id.orderlist);
        // The adapter and the click handler read the same resListMap object, so a tapped position
        // is also the index of that order's map.
        orderListAdapter = new OrderListAdapter(this,resListMap);
        listView.setAdapter(orderListAdapter);
        // The intent must carry this extra, because getList calls equals on it and passes it to
        // Log.e.
        final String currentProvince = getIntent().getStringExtra("currentProvince");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both values are joined as they are into the timepeid parameter; if an extra is absent,
        // string concatenation writes "null" in its place.
        final String sTime = getIntent().getStringExtra("stime");
        final String eTime = getIntent().getStringExtra("etime");
        // Caps how many orders getList copies into the list, matching the page size it asks for.
        int num = 1000;
        getList(currentProvince,sTime,eTime,num);
    }

    /**
     * Posts the filter and fills resListMap from the reply; num limits the copied rows, while the
     * page size sent to the server stays fixed at 1000.
     */
    private void getList(String area_code, String startTime, String endTime, final int num){
        // Emptied before the request so no old rows survive, though the adapter is only told about
        // the change after a successful reply.
        resListMap.clear();
        HashMap<String,String> paramsmap = new HashMap<>();
        String path = "/fault/getfaultlistbyuseridnostatus";
        paramsmap.put("selectfaultpj","3");
        paramsmap.put("pageindex","1");
        paramsmap.put("pagesize","1000");
        // Both ends go in one comma-joined value, for example stime "S" and etime "E" give "S,E".
        paramsmap.put("timepeid",startTime+","+endTime);
        Log.e("area_code",area_code);
        // Any region but 甘肃省 adds a root_area_code filter; for 甘肃省 the key is left out, so the
        // request is not narrowed by region.
        if(!area_code.equals("甘肃省")){
            paramsmap.put("root_area_code",area_code);
        }
        Log.e("area",paramsmap.toString());
        httpRequestUtils.post_req(path, paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String resdata = new String(responseBody);
                Log.e("resdata",resdata);
                JSONObject jsonObject = JSON.parseObject(resdata);

                // Only a status of "200" changes the list; any other status leaves the adapter as
                // it was and shows the user nothing.
                if(jsonObject.getString("status").equals("200")){
                    resListMap.clear();
                    // Kept as an empty array so that if reaching data.data throws, the exception
                    // is swallowed, the loop runs zero times and the list is set to empty.
                    JSONArray jsonArray = new JSONArray();
                    try{
                        jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                    }catch (Exception e){
                    }

                    for(int i=0;i<jsonArray.size();i++){
                        // With 1200 returned orders and num 1000, indices 0 to 999 are copied and
                        // the loop stops at i == 1000.
                        if(i==num) break;
                        JSONObject jsonobj = (JSONObject) jsonArray.get(i);
                        // Each order becomes a flat map of strings; a key missing from the JSON is
                        // stored with a null value.
                        HashMap<String,String> map = new HashMap<>();
                        map.put("id",jsonobj.getString("id"));//工单id
                        map.put("status",jsonobj.getString("status"));//工单状态
                        map.put("status_des",jsonobj.getString("status_des"));//工单状态描述

                        map.put("order_num",jsonobj.getString("order_num")); //工单号
                        map.put("card_number",jsonobj.getString("card_number"));  //收视卡号
                        map.put("faultConnectorPhone",jsonobj.getString("faultConnectorPhone"));  //账户手机
                        map.put("faultType",jsonobj.getString("faultType"));
                        map.put("faultTypeDesc",jsonobj.getString("faultTypeDesc")); //故障类型
                        map.put("releaseTime",jsonobj.getString("releaseTime"));
                        map.put("submitTime",jsonobj.getString("submitTime")); //工单提交时间
                        map.put("satusTime",jsonobj.getString("satusTime"));//工单结单时间
                        map.put("username",jsonobj.getString("username"));
                        map.put("comment",jsonobj.getString("comment"));  //用户留言
                        map.put("repair_type",jsonobj.getString("repair_type"));  //签到方式
                        map.put("pre_detm_time",jsonobj.getString("pre_detm_time"));  //预约时间
                        map.put("processTime",jsonobj.getString("processTime")); //签到时间
                        map.put("pingfen",jsonobj.getString("pingfen")); //用户评分
                        // roleType and currenTabNum are fixed here rather than read from the
                        // reply, so every row carries "" and "2".
                        map.put("roleType","");
                        map.put("currenTabNum","2");
                        map.put("area_name",jsonobj.getString("area_name")); //网格名称
                        map.put("productName",jsonobj.getString("productName")); //订购产品
                        map.put("submitType",jsonobj.getString("submitType")); //工单提交类型
                        map.put("repairManName",jsonobj.getString("repairManName")); //运维人员
                        map.put("repairManPhone",jsonobj.getString("repairManPhone")); //运维人员电话
                        map.put("remark",jsonobj.getString("remark")); //备注信息
                        map.put("repairTime",jsonobj.getString("repairTime")); //工单用时
                        map.put("faultConnectorAddress",jsonobj.getString("faultConnectorAddress"));
                        map.put("faultConnectorPhone",jsonobj.getString("faultConnectorPhone"));
                        map.put("reject_reason", jsonobj.getString("reject_reason")); //退单原因
                        map.put("faultReason", jsonobj.getString("faultReason")); //处理结果
                        resListMap.add(map);

                        // The handler is registered again on each pass and the last registration
                        // stays; because it reads resListMap when the click happens, every
                        // registration behaves the same.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // orderDetailMap is one shared field reused for every click, so it
                                // is emptied before the rows for the tapped order are built.
                                orderDetailMap.clear();
                                HashMap<String, String> reason = new HashMap<>();
                                // Each detail row is a map with a "tile" label and a "text" value,
                                // and the order in which rows are added is the order shown in the
                                // dialog.
                                reason.put("tile", "退单原因");
                                reason.put("text", resListMap.get(i).get("reject_reason"));
                                orderDetailMap.add(reason);

                                HashMap<String, String> cardNumber = new HashMap<>();
                                cardNumber.put("tile", "收视卡号");
                                // The card number row always shows empty text, even though the
                                // order map holds card_number.
                                cardNumber.put("text", "");
                                orderDetailMap.add(cardNumber);

                                HashMap<String, String> submitType = new HashMap<>();
                                submitType.put("tile", "工单类型");
                                // A null submitType adds the row without a "text" key; "1" picks
                                // the first label and any other value the second.
                                if (resListMap.get(i).get("submitType") != null) {
                                    submitType.put("text", resListMap.get(i).get("submitType").equals("1") ? "APP报修" : "96333报修");
                                }
                                orderDetailMap.add(submitType);

                                HashMap<String, String> faultType = new HashMap<>();
                                faultType.put("tile", "故障类型");
                                faultType.put("text", resListMap.get(i).get("faultTypeDesc"));
                                orderDetailMap.add(faultType);

                                HashMap<String, String> submit = new HashMap<>();
                                submit.put("tile", "报修时间");
                                submit.put("text", resListMap.get(i).get("submitTime"));
                                orderDetailMap.add(submit);

                                HashMap<String, String> preTime = new HashMap<>();
                                preTime.put("tile", "预约时间");
                                preTime.put("text", resListMap.get(i).get("pre_detm_time"));
                                orderDetailMap.add(preTime);

                                HashMap<String, String> processtime = new HashMap<>();
                                processtime.put("tile", "签到时间");
                                processtime.put("text", resListMap.get(i).get("processTime"));
                                orderDetailMap.add(processtime);


                                //已结束的工单
                                if ("7,8".contains(resListMap.get(i).get("status"))) {

                                    // Statuses 7 and 8 pass the contains check against "7,8" and
                                    // get an end time, sign-in method and time-used row here.
                                    HashMap<String, String> finishTime = new HashMap<>();
                                    finishTime.put("tile", "结束时间");
                                    finishTime.put("text", resListMap.get(i).get("satusTime"));
                                    orderDetailMap.add(finishTime);

                                    HashMap<String, String> signType = new HashMap<>();
                                    signType.put("tile", "签到方式");
                                    signType.put("text", resListMap.get(i).get("repair_type"));
                                    orderDetailMap.add(signType);

                                    HashMap<String, String> repairTime = new HashMap<>();
                                    repairTime.put("tile", "工单用时");
                                    repairTime.put("text", resListMap.get(i).get("repairTime"));
                                    orderDetailMap.add(repairTime);
                                }

                                HashMap<String, String> grid = new HashMap<>();
                                grid.put("tile", "派单网格");
                                grid.put("text", resListMap.get(i).get("area_name"));
                                orderDetailMap.add(grid);

                                HashMap<String, String> repairMan = new HashMap<>();
                                repairMan.put("tile", "运维人员");
                                repairMan.put("text", resListMap.get(i).get("repairManName"));
                                orderDetailMap.add(repairMan);

                                HashMap<String, String> repairManPhone = new HashMap<>();
                                repairManPhone.put("tile", "联系电话");
                                repairManPhone.put("text", resListMap.get(i).get("repairManPhone"));
                                orderDetailMap.add(repairManPhone);

                                // Only status 8 adds the rating and comment rows, so a status 7
                                // order shows the end-time rows but not these two.
                                if (resListMap.get(i).get("status").equals("8")){
                                    HashMap<String, String> pingfen = new HashMap<>();
                                    pingfen.put("tile", "用户评分");
                                    pingfen.put("text", resListMap.get(i).get("pingfen"));
                                    orderDetailMap.add(pingfen);

                                    HashMap<String, String> liuyan = new HashMap<>();
                                    liuyan.put("tile", "用户留言");
                                    liuyan.put("text", resListMap.get(i).get("comment"));
                                    orderDetailMap.add(liuyan);
                                }

                                HashMap<String, String> connector = new HashMap<>();
                                connector.put("tile", "客户姓名");
                                connector.put("text", resListMap.get(i).get("username"));
                                orderDetailMap.add(connector);

                                HashMap<String, String> product = new HashMap<>();
                                // A faultType of "5" labels the product row as an installed
                                // product; any other value labels it as an ordered product.
                                if (resListMap.get(i).get("faultType").equals("5")) {
                                    product.put("tile", "安裝产品");
                                } else {
                                    product.put("tile", "订购产品");
                                }
                                product.put("text", resListMap.get(i).get("productName"));
                                orderDetailMap.add(product);

                                HashMap<String, String> connectorPhone = new HashMap<>();
                                connectorPhone.put("tile", "客户电话");
                                connectorPhone.put("text", resListMap.get(i).get("faultConnectorPhone"));
                                orderDetailMap.add(connectorPhone);

                                HashMap<String, String> connectorAddress = new HashMap<>();
                                connectorAddress.put("tile", "客户地址");
                                connectorAddress.put("text", resListMap.get(i).get("faultConnectorAddress"));
                                orderDetailMap.add(connectorAddress);

                                HashMap<String, String> remark = new HashMap<>();
                                remark.put("tile", "特殊备注");
                                remark.put("text", resListMap.get(i).get("remark"));
                                orderDetailMap.add(remark);

                                HashMap<String, String> result = new HashMap<>();
                                result.put("tile", "处理结果");
                                result.put("text", resListMap.get(i).get("faultReason"));
                                orderDetailMap.add(result);

                                // The dialog is built from its own layout and shown, and its list
                                // and buttons are then looked up inside it rather than in the
                                // activity.
                                final CommonDialog detaildialog = new CommonDialog(TousuActivity.this, R.style.customDialog, R.layout.dialog_orderdetail_layout); //生成自定义dialog界面
                                detaildialog.show();

                                ListView gridList = (ListView) detaildialog.findViewById(R.id.gridlist);
                                // The adapter gets the same shared orderDetailMap both in the
                                // constructor and through setData.
                                OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(TousuActivity.this, orderDetailMap);
                                orderDetailAdapter.setData(orderDetailMap);
                                gridList.setAdapter(orderDetailAdapter);

                                Button backorder = (Button) detaildialog.findViewById(R.id.backorder);
                                Button processorder = (Button) detaildialog.findViewById(R.id.processorder);
                                // processorder and backorder are hidden and backordercenter is
                                // shown as 返回, so the dialog has a single button that only closes
                                // it.
                                processorder.setVisibility(View.GONE);
                                Button backordercenter = (Button) detaildialog.findViewById(R.id.backordercenter);
                                backorder.setVisibility(View.GONE);
                                backordercenter.setText("返回");
                                backordercenter.setVisibility(View.VISIBLE);

                                backordercenter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Only dismisses the dialog; the list and its data stay as
                                        // they are.
                                        detaildialog.dismiss();
                                    }
                                });
                            }

                        });
                    }
                    // Hands the refilled list to the adapter and redraws it, which also clears the
                    // rows if the reply held no orders.
                    orderListAdapter.setData(resListMap);
                    orderListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // responseBody is null when the request never reached the server
                String body = responseBody == null ? "" : new String(responseBody);
                Log.e("neterror",body);
                // The toast shows 失败 followed by the body text, or only 失败 when there was no body.
                Toast.makeText(TousuActivity.this,"失败"+ body,Toast.LENGTH_LONG).show();
            }
        });
    }
}
