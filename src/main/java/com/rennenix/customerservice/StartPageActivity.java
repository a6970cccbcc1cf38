/*
 * Splash screen that decides which screen opens next, after an optional update prompt. onCreate
 * puts the stored token on the shared HTTP helper and starts HMS push setup when osname is
 * "huawei". It then builds the handler that routes to MainActivity or LoginActivity, and finally
 * asks the server for the latest version. checkVersion either shows an update dialog or calls
 * delayedStart. delayedStart posts message 273 to that handler three seconds later. The handler
 * must therefore exist before checkVersion runs, and the update button removes message 273 so a
 * queued navigation cannot follow the download.
 */
package com.rennenix.customerservice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennenix.customerservice.commonviews.CommonDialog;
import com.rennenix.customerservice.utils.HttpRequestUtils;
import com.rennenix.customerservice.utils.StaticStrings;
import com.rennenix.customerservice.utils.VersionUtils;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class StartPageActivity extends AppCompatActivity {
    private Handler handler;
    /**
     * One helper instance is reused, so the token set in onCreate and the timeout set in
     * checkVersion are both on the object that sends the version request.
     */
    private HttpRequestUtils httpRequestUtils=new HttpRequestUtils();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_page);
        httpRequestUtils.setToken(StaticStrings.getToken(StartPageActivity.this));
        // HMS results are only logged and nothing waits on them, so navigation never depends on
        // push setup finishing.
        if(StaticStrings.osname.equals("huawei")) {
            HMSAgent.init(this);

            HMSAgent.connect(this, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    Log.v("xx", "HMS connect end:" + rst);
                }
            });

            HMSAgent.Push.getToken(new GetTokenHandler() {
                @Override
                public void onResult(int rst) {
                    Log.v("xx", "HMS toeken end:" + rst);
                }
            });
        }
        // Created before checkVersion() so delayedStart() always has a handler; any message,
        // whatever its what value, triggers the navigation and finishes this activity.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An empty stored user id counts as logged out: "" goes to LoginActivity and any
                // other value to MainActivity. Both branches finish this activity, so Back does
                // not return to the splash.
                if(!StaticStrings.getUser_id(StartPageActivity.this).equals("")) {
                    Intent intent = new Intent(StartPageActivity.this, MainActivity.class);
                    StartPageActivity.this.startActivity(intent);
                    StartPageActivity.this.finish();
                }else{
                    Intent intent = new Intent(StartPageActivity.this, LoginActivity.class);
                    StartPageActivity.this.startActivity(intent);
                    StartPageActivity.this.finish();
                }
            }
        };
        checkVersion();

    }


    private void  checkVersion(){
        HashMap<String,String> paramsmap=new HashMap<String,String>();
        paramsmap.put("appname", "weixiuduan");
        // The timeout is set before the post so that it applies to this request; a failed request
        // reaches onFailure, which still schedules navigation.
        httpRequestUtils.setClientOutTime(1000);
        httpRequestUtils.post_req("version_manager/getLastedVersion", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                JSONObject res = JSON.parseObject(s);
                // The status field is compared as the string "200". Any other status skips the
                // version check and just schedules navigation.
                if (res.getString("status").equals("200")) {
                    final JSONObject resjson = res.getJSONObject("data");
                    final int ServerVersionCode=resjson.getInteger("versionNumber");
                    int LocalVersionCode= VersionUtils.getLocalVersion(StartPageActivity.this);
                    String desc=resjson.getString("versionDesc");
                    final String type=resjson.getString("verstionType");
                    // Example: server 5 and local 4 shows the dialog, while server 4 and local 4
                    // goes straight to delayedStart.
                    if(ServerVersionCode>LocalVersionCode){
                        final CommonDialog dialog=new CommonDialog(StartPageActivity.this, R.style.customDialog,
                                R.layout.version_desc_layout);
                        // Taps outside the dialog do not close it, so it stays up until one of its
                        // buttons is used.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        // The views are looked up after show() because CommonDialog only applies
                        // its layout in onCreate, which show() triggers.
                        TextView details = (TextView) dialog.findViewById(R.id.details);
                        details.setText(desc);
                        Button tvOk = (Button) dialog.findViewById(R.id.update);
                        Button cancel= (Button) dialog.findViewById(R.id.cancel);
                        // Type "2" hides cancel, leaving update as the only way out; type "3"
                        // starts the delay while the dialog is still shown, so navigation happens
                        // after 3 seconds unless update is tapped.
                        if(type.equals("2")){//强制更新
                           cancel.setVisibility(View.GONE);
                       }else if (type.equals("3")){//不更新
                            delayedStart();
                        }

                        // Update opens downloadurl with ACTION_VIEW and then finishes the splash,
                        // so the app does not go on to MainActivity or LoginActivity.
                        tvOk.setOnClickListener(new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                String url = resjson.getString("downloadurl");
                                // Type "3" has already queued the navigation; it is called off.
                                handler.removeMessages(273);
                                dialog.dismiss();
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                StartPageActivity.this.startActivity(intent);
                                StartPageActivity.this.finish();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Type "3" has already queued the navigation when it showed.
                                if (!type.equals("3")) {
                                    delayedStart();
                                }
                            }
                        });

                    }else{
                        delayedStart();
                    }
                }else{
                    delayedStart();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure is treated like "no newer version": the app moves on after the
                // usual delay.
                delayedStart();
            }
        });
    }

    /**
     * The what value 273 must match the one removed in the update click handler, or a type "3"
     * update could still navigate after the download opens.
     */
    private void delayedStart(){
        handler.sendEmptyMessageDelayed(273, 3000);
    }
}
