/*
 * Shows a list of work orders filtered by region and time range, then opens a read-only detail
 * dialog for a tapped order. onCreate reads the province, the start and end times and a row limit
 * from the launching intent and calls getList. getList posts one request for up to 1000 entries
 * and, on a 200 status, copies at most num of them into resListMap as flat string maps. The list
 * adapter and the item-click listener both read resListMap by position. A click rebuilds the
 * shared orderDetailMap as title/text pairs and hands it to a dialog whose only visible button
 * closes it.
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
 * Expects the launching intent to carry the string extras currentProvince, stime, etime and num;
 * currentProvince and num must be present, since getList calls equals on the first and num is
 * parsed as an int.
 */
public class TjDetailActivity extends AppCompatActivity {

    /**
     * Receives the stored token in onCreate before getList issues its request.
     */
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    private LinearLayout back;
    private ListView listView;
    private OrderListAdapter orderListAdapter;
    /**
     * Order rows, one string map per order keyed by response field names. The same list object is
     * given to OrderListAdapter and indexed in the click listener, so it is cleared and refilled
     * in place rather than replaced.
     */
    private List<HashMap<String,String>> resListMap = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tousu_detail_layout);
        httpRequestUtils.setToken(StaticStrings.getToken(this));
        back=(LinearLayout) findViewById(R.id.back);
        listView=(ListView) findViewById(R.id.orderlist);
        // The adapter wraps the still-empty resListMap, so the list shows nothing until the
        // response fills it.
        orderListAdapter = new OrderListAdapter(this,this.resListMap);
        listView.setAdapter(orderListAdapter);

        // Used as the area filter in getList; the province name that means "all" is tested there.
        String currentProvince = getIntent().getStringExtra("currentProvince");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String sTime=getIntent().getStringExtra("stime");
        String eTime=getIntent().getStringExtra("etime");
        // Must be a decimal integer string, because parseInt throws on null or non-numeric text.
        // It caps the rows kept in getList: with num 3, only entries 0, 1 and 2 are copied.
        int num=Integer.parseInt(getIntent().getStringExtra("num"));
        // The only request this screen makes; it runs once each time the activity is created.
        getList(currentProvince,sTime,eTime,num);

    }

    /**
     * Builds the form parameters, posts them and fills resListMap inside the asynchronous success
     * callback. The list therefore updates only after the response arrives, and rows appear only
     * when the body reports status "200".
     */
    private void getList(String area_code,String startTime,String endTime,int num) {
        // Empties the rows before the request so that stale orders do not stay listed while
        // waiting.
        resListMap.clear();
        HashMap<String,String> paramsmap=new HashMap<>();
        String path = "/fault/getfaultlistbyuseridnostatus";
        // fault_type is fixed here, and a single page of up to 1000 entries is requested, so
        // entries beyond that are never fetched.
        paramsmap.put("fault_type","4");
        paramsmap.put("pageindex","1");
        paramsmap.put("pagesize","1000");
        // Start and end are joined with a comma: stime "a" and etime "b" are sent as "a,b".
        paramsmap.put("timepeid",startTime+","+endTime);
        Log.e("area_code",area_code);
        //选择的是甘肃省，就是显示全部，否则加入areacode 参数
        if (!area_code.equals("甘肃省")) {
            // Any value other than that exact province string narrows the query to that area code.
            paramsmap.put("root_area_code", area_code);
        }
        Log.e("area",paramsmap.toString());


        httpRequestUtils.post_req(path, paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset before JSON parsing.
                String resData=new String(bytes);
                Log.e("resdata",resData);
                //成功后实例化resjson数据，遍历赋值给resListMap
                JSONObject res= JSON.parseObject(resData);
                // The status is compared as a string; any other value leaves the list as it was
                // and shows no message.
                if(res.getString("status").equals("200")){
                    // Cleared again so that the response replaces the rows instead of appending to
                    // them.
                    resListMap.clear();
                    JSONObject teimsobj;
                    HashMap<String,String> hmap;
                    // Starts as an empty array so that, if the nested data.data lookup throws, the
                    // catch leaves it empty, the loop runs zero times and the list is shown empty.
                    JSONArray resjson=new JSONArray();
                    try {
                        resjson=res.getJSONObject("data").getJSONArray("data");
                    }catch (Exception e){

                    }

                    // Stops at whichever comes first, the array end or num rows: with 10 entries
                    // and num 4, rows 0 to 3 are kept. With num 0 the loop breaks at once, and a
                    // negative num never equals p, so every entry is copied.
                    for(int p=0;p<resjson.size();p++) {
                        if(p==num){
                            break;
                        }
                        // Each entry must be a JSON object for this cast; every field is then
                        // copied by getString, and a missing key is stored as null.
                        teimsobj = (JSONObject) resjson.get(p);
                        hmap = new HashMap<>();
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
                        // These two keys are fixed values rather than response fields.
                        hmap.put("roleType","");
                        hmap.put("currenTabNum","2");
                        hmap.put("area_name",teimsobj.getString("area_name"));
                        hmap.put("productName",teimsobj.getString("productName"));
                        hmap.put("submitType",teimsobj.getString("submitType"));
                        hmap.put("repairManName",teimsobj.getString("repairManName"));
                        hmap.put("repairManPhone",teimsobj.getString("repairManPhone"));
                        hmap.put("remark",teimsobj.getString("remark"));
                        hmap.put("repairTime",teimsobj.getString("repairTime"));
                        hmap.put("faultConnectorAddress",teimsobj.getString("faultConnectorAddress"));
                        hmap.put("faultConnectorPhone",teimsobj.getString("faultConnectorPhone"));
                        hmap.put("reject_reason",teimsobj.getString("reject_reason"));
                        hmap.put("faultReason",teimsobj.getString("faultReason"));
                        resListMap.add(hmap);

                        // Registered inside the loop, so each iteration replaces the previous
                        // listener with an identical one. With no rows, no listener is set at all.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // orderDetailMap is a single shared list that the dialog's adapter
                                // also receives, so clearing it drops the rows left from the
                                // previous click before rebuilding.
                                orderDetailMap.clear();
                                HashMap<String,String> reason=new HashMap<>();
                                reason.put("tile","退单原因");
                                // position is used directly as the index into resListMap; each
                                // detail row stores a label under "tile" and its value under
                                // "text".
                                reason.put("text",resListMap.get(position).get("reject_reason"));
                                orderDetailMap.add(reason);
                                HashMap<String,String> cardNumber=new HashMap<>();
                                cardNumber.put("tile","收视卡号");
                                cardNumber.put("text","");
                                orderDetailMap.add(cardNumber);

                                HashMap<String,String> submitType=new HashMap<>();
                                submitType.put("tile","工单类型");
                                // With submitType "1" the first label is used and any other
                                // non-null value gets the second; when it is null, the row is
                                // added with only its title.
                                if(resListMap.get(position).get("submitType")!=null) {
                                    submitType.put("text", (resListMap.get(position).get("submitType").equals("1"))?"APP报修":"96333报修");
                                }
                                orderDetailMap.add(submitType);

                                HashMap<String,String> faultType=new HashMap<>();
                                faultType.put("tile","故障类型");
                                faultType.put("text",resListMap.get(position).get("faultTypeDesc"));
                                orderDetailMap.add(faultType);
                                HashMap<String,String> submit=new HashMap<>();
                                submit.put("tile","报修时间");
                                submit.put("text",resListMap.get(position).get("submitTime"));
                                orderDetailMap.add(submit);
                                HashMap<String,String> preTime=new HashMap<>();
                                preTime.put("tile","预约时间");
                                preTime.put("text",resListMap.get(position).get("pre_detm_time"));
                                orderDetailMap.add(preTime);
                                HashMap<String,String> processtime=new HashMap<>();
                                processtime.put("tile","签到时间");
                                processtime.put("text",resListMap.get(position).get("processTime"));
                                orderDetailMap.add(processtime);
                                // This is a substring test against "7,8", so status "7" or "8"
                                // adds the three extra rows for end time, sign-in method and time
                                // taken, while "6" adds none.
                                if("7,8".contains(resListMap.get(position).get("status"))) {
                                    HashMap<String, String> finishTime = new HashMap<>();
                                    finishTime.put("tile", "结束时间");
                                    finishTime.put("text", resListMap.get(position).get("satusTime"));
                                    orderDetailMap.add(finishTime);
                                    HashMap<String, String> signType = new HashMap<>();
                                    signType.put("tile", "签到方式");
                                    signType.put("text", resListMap.get(position).get("repair_type"));
                                    orderDetailMap.add(signType);
                                    HashMap<String, String> repairTime = new HashMap<>();
                                    repairTime.put("tile", "工单用时");
                                    repairTime.put("text", resListMap.get(position).get("repairTime"));
                                    orderDetailMap.add(repairTime);
                                }
                                HashMap<String,String> grid=new HashMap<>();
                                grid.put("tile","派单网格");
                                grid.put("text",resListMap.get(position).get("area_name"));
                                orderDetailMap.add(grid);

                                HashMap<String,String> repairMan=new HashMap<>();
                                repairMan.put("tile","运维人员");
                                repairMan.put("text",resListMap.get(position).get("repairManName"));
                                orderDetailMap.add(repairMan);
                                HashMap<String,String> repairManPhone=new HashMap<>();
                                repairManPhone.put("tile","联系电话");
                                repairManPhone.put("text",resListMap.get(position).get("repairManPhone"));
                                orderDetailMap.add(repairManPhone);

                                //状态为8时显示评分和留言
                                if(resListMap.get(position).get("status").equals("8")){
                                    HashMap<String,String> pingfen=new HashMap<>();
                                    pingfen.put("tile","用户评分");
                                    pingfen.put("text",resListMap.get(position).get("pingfen"));
                                    orderDetailMap.add(pingfen);
                                    HashMap<String,String> liuyan=new HashMap<>();
                                    liuyan.put("tile","用户留言");
                                    liuyan.put("text",resListMap.get(position).get("comment"));
                                    orderDetailMap.add(liuyan);
                                }

                                HashMap<String,String> connector=new HashMap<>();
                                connector.put("tile","客户姓名");
                                connector.put("text",resListMap.get(position).get("username"));
                                orderDetailMap.add(connector);


                                HashMap<String,String> product=new HashMap<>();
                                // faultType "5" selects the first product title; every other value
                                // gets the second.
                                if(resListMap.get(position).get("faultType").equals("5")){
                                    product.put("tile","安裝产品");
                                }else{
                                    product.put("tile","订购产品");
                                }
                                product.put("text",resListMap.get(position).get("productName"));
                                orderDetailMap.add(product);

                                HashMap<String,String> connectorPhone=new HashMap<>();
                                connectorPhone.put("tile","客户电话");
                                connectorPhone.put("text",resListMap.get(position).get("faultConnectorPhone"));
                                orderDetailMap.add(connectorPhone);

                                HashMap<String,String> connectorAddress=new HashMap<>();
                                connectorAddress.put("tile","客户地址");
                                connectorAddress.put("text",resListMap.get(position).get("faultConnectorAddress"));
                                orderDetailMap.add(connectorAddress);

                                HashMap<String,String> remark=new HashMap<>();
                                remark.put("tile","特殊备注");
                                remark.put("text",resListMap.get(position).get("remark"));
                                orderDetailMap.add(remark);

                                HashMap<String,String> result=new HashMap<>();
                                result.put("tile","处理结果");
                                result.put("text",resListMap.get(position).get("faultReason"));
                                orderDetailMap.add(result);

                                //订单详情的dialog
                                final CommonDialog builder= new CommonDialog(TjDetailActivity.this, R.style.customDialog, R.layout.dialog_orderdetail_layout);
                                // The dialog is shown first, and its list and buttons are then
                                // looked up from its own view hierarchy.
                                builder.show();
                                final ListView gridlist=(ListView) builder.findViewById(R.id.gridlist);
                                // The adapter receives the same orderDetailMap both in its
                                // constructor and through setData.
                                OrderDetailAdapter orderDetailAdapter=new OrderDetailAdapter(TjDetailActivity.this,orderDetailMap);
                                //调用其中的setData方法把数据传回去
                                orderDetailAdapter.setData(orderDetailMap);

                                gridlist.setAdapter(orderDetailAdapter);
                                // Of the three buttons, two are hidden below and the third is
                                // relabelled and reused to close the dialog.
                                final Button backorder = (Button) builder.findViewById(R.id.backorder);
                                final Button processorder = (Button) builder.findViewById(R.id.processorder);
                                final Button backordercenter = (Button) builder.findViewById(R.id.backordercenter);
                                /*提醒/签到/返回buttom*/
                                //提醒已经没有了
                                backorder.setVisibility(View.GONE);

                                //签到
                                processorder.setVisibility(View.GONE);

                                //返回
                                backordercenter.setText("返回");
                                // Made visible explicitly so that it is the one control the dialog
                                // offers.
                                backordercenter.setVisibility(View.VISIBLE);

                                //返回
                                backordercenter.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Dismissing only closes the dialog; orderDetailMap keeps
                                        // its rows until the next click clears it.
                                        builder.dismiss();
                                    }
                                });
                            }
                        });
                    }
                    // Runs after the loop so the adapter redraws once with all the copied rows; it
                    // holds the same list that was filled.
                    orderListAdapter.setData(resListMap);
                    orderListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // 无网络等情况下响应体可能为空
                String errData = bytes == null ? "" : new String(bytes);
                Log.e("neterror",errData);
                // The body text is appended to the failure prefix; with no body, only the prefix
                // is shown.
                Toast.makeText(TjDetailActivity.this,"失败"+errData, Toast.LENGTH_LONG).show();
            }
        });

    }

    //详细信息
    private List<HashMap<String,String>> orderDetailMap = new ArrayList<>();
}
