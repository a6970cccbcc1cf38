/*
 * Login screen: the user must keep the agreement checkbox ticked and fill both fields before the
 * credentials are posted to /sysmanager/managerlogin. A "200" status first reports push details
 * via updateInf. Then, if roletype is 1 to 5, it stores the user id, role, nickname, area, service
 * time type and token through StaticStrings and opens MainActivity. Other roles and error statuses
 * only show a toast. The terms and privacy links open the same dialog layout, each with a
 * different title and page loaded in its WebView.
 */
package com.rennenix.customerservice;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennenix.customerservice.commonviews.CommonDialog;
import com.rennenix.customerservice.utils.HttpRequestUtils;
import com.rennenix.customerservice.utils.StaticStrings;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity {
    private EditText denglu_mima,denglu_phonenum;
    private Button denglu_denglubtn;
    /**
     * Shared by the login and updateInf posts; its token is set in onCreate before any request can
     * be sent.
     */
    private HttpRequestUtils httpRequestUtils=new HttpRequestUtils();
    ImageView select;
    TextView usercod,yinsi;
    /**
     * Agreement starts accepted, so the login button works until the user untoggles the checkbox.
     */
    boolean accetp=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passes the stored token to the request helper before the first request.
        httpRequestUtils.setToken(StaticStrings.getToken(LoginActivity.this));
        setContentView(R.layout.activity_login);

        denglu_phonenum = (EditText) findViewById(R.id.denglu_phonenum);
        denglu_mima= (EditText) findViewById(R.id.denglu_mima);
        denglu_denglubtn= (Button) findViewById(R.id.denglu_denglubtn);
        select= (ImageView) findViewById(R.id.select);
        usercod= (TextView) findViewById(R.id.usercod);
        usercod.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        usercod.getPaint().setAntiAlias(true);
        yinsi= (TextView) findViewById(R.id.yinsi);
        yinsi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        yinsi.getPaint().setAntiAlias(true);

        // Toggles acceptance and swaps the checkbox image to match; the flag is read only when the
        // login button is pressed.
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accetp){
                    select.setImageResource(R.drawable.unselect);
                    accetp=false;
                }else {
                    accetp=true;
                    select.setImageResource(R.drawable.select);
                }

            }
        });

        usercod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog can only be closed through its button, because outside touches and
                // the back key are both disabled.
                final CommonDialog dialog = new CommonDialog(LoginActivity.this, R.style.customDialog, R.layout.dialog_useraccept_layout);
                dialog.setCanceledOnTouchOutside(false);
                //点击布局外部，不允许关闭
                dialog.show();
                //显示对话框
                dialog.setCancelable(false);
                //点击手机返回键，不允许取消
                //点击确定后，执行什么操作
                Button tvOk = (Button) dialog.findViewById(R.id.update);
                TextView tview = (TextView) dialog.findViewById(R.id.notetile);
                tview.setText("服务条款");
                //设置网页视图
                WebView webview = (WebView)dialog.findViewById(R.id.details);
                //加载需要显示的网页
                webview.loadUrl("http://www.service-portal.example:18009/program/dettailpage");

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //把dialog取消
                        dialog.dismiss();

                    }
                });
            }
        });

        // Same dialog as the terms link, titled for the privacy agreement and loading the privacy
        // page.
        yinsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final CommonDialog dialog = new CommonDialog(LoginActivity.this, R.style.customDialog, R.layout.dialog_useraccept_layout);
                dialog.setCanceledOnTouchOutside(false);
                //点击布局外部，不允许关闭
                dialog.show();
                //显示对话框
                dialog.setCancelable(false);
                //点击手机返回键，不允许取消
                //点击确定后，执行什么操作
                TextView tview = (TextView) dialog.findViewById(R.id.notetile);
                tview.setText("隐私协议");
                Button tvOk = (Button) dialog.findViewById(R.id.update);
                //设置网页视图
                WebView webview = (WebView)dialog.findViewById(R.id.details);
                //加载需要显示的网页
                webview.loadUrl("http://www.service-portal.example:18009/program/yinsi");

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //把dialog取消
                        dialog.dismiss();

                    }
                });
            }
        });

        denglu_denglubtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the agreement first, then that both fields are non-empty; whitespace-only
                // input counts as filled.
                if (!accetp){
                    Toast.makeText(LoginActivity.this,"请先阅读并同意用户协议",Toast.LENGTH_SHORT).show();
                }else {

                    if (denglu_phonenum.getText().toString().length()>0&&denglu_mima.getText().toString().length()>0){
                        userLogin(denglu_phonenum.getText().toString(),denglu_mima.getText().toString());
                    }else {
                        Toast.makeText(LoginActivity.this,"请输入用户名密码",Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });
    }

    /**
     * Sends the username and password unchanged as the username and userpwd parameters.
     */
    private void userLogin(String username,String userpass){

        HashMap<String,String> paramsmap=new HashMap<>();
        paramsmap.put("username", username);
        paramsmap.put("userpwd", userpass);


        httpRequestUtils.post_req("/sysmanager/managerlogin", paramsmap, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset and parses it as a JSON
                // object; status is compared as the string "200".
                String s=new String(responseBody);
                JSONObject res=JSON.parseObject(s);
                if(res.getString("status").equals("200")){
                    String roletype = res.getJSONObject("data").getString("roletype");
                    String userid=res.getJSONObject("data").getString("uid");
                    String nickname=res.getJSONObject("data").getString("nickname");
                   // Runs for every 200 response, before the role check, so push details are
                   // reported even for roles this client rejects.
                   updateInf(userid);
                    String area_code=null,area_name=null,server_time_type=null;
                    String toekn=null;
                    area_code=res.getJSONObject("data").getString("area_code");
                    area_name=res.getJSONObject("data").getString("area_name");
                    server_time_type=res.getJSONObject("data").getString("server_time_type");
                    toekn=res.getJSONObject("data").getString("token");
                    // Accepts a roletype that occurs inside this text: "3" passes, "6" fails.
                    if("1,2,3,4,5".contains(roletype)) {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // The user id is kept both in a static field for this process and through
                        // setUser_id.
                        StaticStrings.user_id=userid;
                        StaticStrings.setUser_id(LoginActivity.this,userid);
                        // Area code, area name and service time type are optional and stored only
                        // when present; role, nickname and token are stored as received.
                        if(area_code!=null) {
                            StaticStrings.setArea_code(LoginActivity.this,area_code);
                        }
                        StaticStrings.setRole_type(LoginActivity.this,roletype);
                        StaticStrings.setNickname(LoginActivity.this,nickname);
                        if (area_name!=null){
                            StaticStrings.setAreaname(LoginActivity.this,area_name);
                        }
                        if(server_time_type!=null){
                            StaticStrings.setServer_time_type(LoginActivity.this,server_time_type);
                        }
                        StaticStrings.setToken(LoginActivity.this,toekn);
                        startActivity(intent);
                        // Finishing removes the login screen from the back stack, so pressing back
                        // from MainActivity does not return here.
                        finish();
                    }else{
                        Toast.makeText(LoginActivity.this,"该用户暂不支持该客户端",Toast.LENGTH_SHORT).show();
                    }
                }else {
                  // Shows the server's message for any non-200 status.
                  Toast.makeText(LoginActivity.this,res.getString("messsage").toString(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Covers network errors and non-2xx HTTP responses, with no retry.
                Toast.makeText(LoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
            }
        });

    }


    /**
     * Reports the user id, the osname chosen at startup and StaticStrings.getuicid to
     * /sysmanager/updateInf. Both callbacks are empty, so the result and any failure are ignored
     * and login continues regardless.
     */
    private void updateInf(String userid){
        HashMap<String,String> paramsmap=new HashMap<>();
        paramsmap.put("userid", userid);
        paramsmap.put("ostype", StaticStrings.osname);
        paramsmap.put("pushid", StaticStrings.getuicid);

        httpRequestUtils.post_req("/sysmanager/updateInf", paramsmap, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });

    }
}
