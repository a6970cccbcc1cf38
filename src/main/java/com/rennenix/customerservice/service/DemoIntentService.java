/*
 * Receives callbacks from the Getui push SDK service. The client id the SDK reports is stored in
 * the static StaticStrings.getuicid, where other code can read it. Each pass-through message is
 * parsed as a JSON object, and its faultid and type strings are forwarded as extras to a newly
 * started MainActivity. The online-state, command-result and notification callbacks only write to
 * the log, and the service-pid callback does nothing.
 */
package com.rennenix.customerservice.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennenix.customerservice.MainActivity;
import com.rennenix.customerservice.utils.StaticStrings;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 * onReceiveMessageData 处理透传消息<br>
 * onReceiveClientId 接收 cid <br>
 * onReceiveOnlineState cid 离线上线通知 <br>
 * onReceiveCommandResult 各种事件处理回执 <br>
 */
public class DemoIntentService extends GTIntentService {

    /**
     * Holds the faultid of the latest pass-through message; each message overwrites it, and within
     * this class it is only logged.
     */
    private String faultid="";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        //sdk服务开启后的回调
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        //个推返回cid成功
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
        // Each callback overwrites the static field with the newest cid.
        StaticStrings.getuicid=clientid;

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
       //透传消息的处理

        Log.e("GTIntentService", "get message1" );
        // The payload bytes are decoded with the platform default charset and must form a JSON
        // object; a key absent from it makes getString return null, and that null is passed on as
        // the extra.
        JSONObject receivedata= JSON.parseObject(new String(msg.getPayload()));
        faultid =receivedata.getString("faultid");
        Log.e("GTIntentService", "get message1"+faultid );
        String type =receivedata.getString("type");

        Intent intentDemo = new Intent(getBaseContext(), MainActivity.class);
        intentDemo.putExtra("faultid", receivedata.getString("faultid"));
        intentDemo.putExtra("type", type);
        // Needed because the activity is started from the Application context rather than from an
        // Activity, and Android then requires the new-task flag.
        intentDemo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intentDemo);

    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("GTIntentService", "get message2" );
        //cid离线上线通知
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        //各种事件处理回执
        Log.e("GTIntentService", "get message3" );
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        //通知到达
        Log.e("GTIntentService", "get message4" );
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        //通知点击
        Log.e("GTIntentService", "onNotificationMessageClicked -> " + "appid = " + msg.getAppid() +
                "\ntaskid = " + msg.getTaskId() +
                "\nmessageid = " + msg.getMessageId() +
                "\npkg = " + msg.getPkgName() +
                "\ncid = " + msg.getClientId() +
                "\ntitle = " + msg.getTitle() +
                "\ncontent = " + msg.getContent());

    }



}
