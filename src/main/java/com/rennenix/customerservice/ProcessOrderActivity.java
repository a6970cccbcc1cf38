/*
 * Screen that claims one fault order. The fault id arrives as the "faultid" intent extra, and each
 * button press posts it with the stored user id and status "4" to /fault/enhancefault. The status
 * in the JSON reply decides between a success and a failure toast; network or HTTP errors show the
 * same failure toast.
 */
package com.rennenix.customerservice;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennenix.customerservice.utils.HttpRequestUtils;
import com.rennenix.customerservice.utils.StaticStrings;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

public class ProcessOrderActivity extends AppCompatActivity {
    private HttpRequestUtils httpRequestUtils=new HttpRequestUtils();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_process_order);
        // Passes the stored token to the request helper before the button can send anything.
        httpRequestUtils.setToken(StaticStrings.getToken(ProcessOrderActivity.this));

        // Final so the click listener can capture it; it is null when the launching intent lacks
        // the extra.
        final String faultid= getIntent().getStringExtra("faultid");
        Button button= (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    processorder(faultid);
            }
        });

    }

    /**
     * Reads the user id from storage at click time, not when the screen is created.
     */
    private void processorder(String faultid){

        HashMap<String,String> paramsmap=new HashMap<>();
        paramsmap.put("faultid", faultid);
        paramsmap.put("userid", StaticStrings.getUser_id(ProcessOrderActivity.this));
        paramsmap.put("status","4");

        httpRequestUtils.post_req("/fault/enhancefault", paramsmap, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Counts as success only when the parsed status equals "200"; any other value
                // shows the failure toast.
                String s=new String(responseBody);
                JSONObject res=JSON.parseObject(s);
                if (res.getString("status").equals("200")){
                    Toast.makeText(ProcessOrderActivity.this,"抢单成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(ProcessOrderActivity.this,"抢单失败了",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(ProcessOrderActivity.this,"抢单失败了",Toast.LENGTH_SHORT).show();
            }
        });


    }

}
