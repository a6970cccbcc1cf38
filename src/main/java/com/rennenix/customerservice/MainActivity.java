/*
 * Hosts the main screen for a logged-in user: a bottom navigation bar that swaps tab fragments in
 * one container, a header that opens a sign-in or sign-off dialog with a live map, and handlers
 * for incoming intents that carry a fault id. Pushed intents are routed to the home fragment by
 * posting messages to its handler, or shown in an order-grab dialog that fetches fault details and
 * posts an accept request. The sign dialog records the latest map fix in a shared field, and the
 * report request reads that field and then rewrites the same dialog into a summary. Role codes
 * read from StaticStrings decide which home fragment, which header text and which header buttons
 * appear.
 */
package com.rennenix.customerservice;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.rennenix.customerservice.commonviews.CommonDialog;
import com.rennenix.customerservice.home.adapter.OrderDetailAdapter;
import com.rennenix.customerservice.home.fragment.IndexFragment;
import com.rennenix.customerservice.tongji.fragment.Tj2Fragment;
import com.rennenix.customerservice.tongji.fragment.TjFragment;
import com.rennenix.customerservice.utils.BottomNavigationViewHelper;
import com.rennenix.customerservice.utils.DateUtil;
import com.rennenix.customerservice.utils.HttpRequestUtils;
import com.rennenix.customerservice.utils.StaticStrings;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private TextView mTextMessage;
    private IndexFragment indexFragment;
    private Tj2Fragment tj2Fragment;
    private TjFragment tjFragment;
    /**
     * One request helper is shared by every call in this class; onCreate gives it the stored token
     * before any request is made.
     */
    private HttpRequestUtils httpRequestUtils = new HttpRequestUtils();
    private FragmentManager fragmentManager;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener;
    /**
     * Holds the most recent sign dialog, which showSingPaner replaces on each call. report reads
     * it when a response arrives, so it must still point at the dialog that sent the request.
     */
    CommonDialog dialog = null;
    /**
     * Latest map fix from the open sign dialog, or null until one arrives. showSingPaner resets
     * it, report sends it, and the sign-off button refuses to proceed while it is null.
     */
    private Location locationc = null;
    /**
     * Rows for the fault detail list, each a map with keys "tile" and "text". getFaultDetail
     * clears and refills it, and the adapter it builds holds this same list.
     */
    private List<HashMap<String, String>> detailsdataList = new ArrayList<>();
    /**
     * Public so other classes can reach the bar; the process* methods use it to switch to the home
     * tab before messaging that tab's fragment.
     */
    public BottomNavigationView navigation;
    public static Handler handler;

    /**
     * Hides every tab fragment created so far. It is called at the start of each tab switch, so
     * after the chosen fragment is shown only that one is visible in the shared container; a
     * fragment still null has never been created, so there is nothing to hide.
     */
    private void hideFragments(FragmentTransaction transaction) {

        if (indexFragment != null) {
            transaction.hide(indexFragment);
        }
        if (tjFragment != null) {
            transaction.hide(tjFragment);
        }
        if (tj2Fragment != null) {
            transaction.hide(tj2Fragment);
        }
    }

    /**
     * Builds the tab listener and finds the bar. savedInstanceState is captured by the listener,
     * which uses it to decide whether a fragment should be created and added or looked up by tag
     * after a restore.
     */
    private void initFragment(final Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each tab switch runs in one transaction: hide all fragments, then add or show
                // the chosen one, then commit.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                hideFragments(transaction);
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        // The home tab depends on role: for roles 3, 4 and 5 it holds
                        // IndexFragment, and for any other role it holds TjFragment. The test is a
                        // substring check, so a role of "5" is found in "3,4,5" and takes this
                        // branch, while "1" is not and goes to TjFragment.
                        if("3,4,5".contains(StaticStrings.getRole_type(MainActivity.this))){
                            if (indexFragment == null) {
                                // After a restore, the fragment manager has already re-added the
                                // old fragment, so it is fetched by tag and shown rather than
                                // created and added. That keeps two copies from stacking in
                                // R.id.container.
                                if (savedInstanceState == null) {

                                    indexFragment = new IndexFragment();
                                    transaction.add(R.id.container, indexFragment, "indexFragment");
                                } else {
                                    indexFragment = (IndexFragment) getSupportFragmentManager().findFragmentByTag("indexFragment");
                                    transaction.show(indexFragment);
                                }
                            } else {
                                transaction.show(indexFragment);
                            }
                            transaction.commit();
                        }
                        else{
                            if (tjFragment == null) {
                                if (savedInstanceState == null) {

                                    tjFragment = new TjFragment();
                                    // TjFragment is added under the tag "indexFragment", the same
                                    // tag the lookup just below uses, so on restore it is fetched
                                    // by that tag.
                                    transaction.add(R.id.container, tjFragment, "indexFragment");
                                } else {
                                    tjFragment = (TjFragment) getSupportFragmentManager().findFragmentByTag("indexFragment");
                                    transaction.show(tjFragment);
                                }
                            } else {
                                transaction.show(tjFragment);
                            }
                            transaction.commit();
                        }

                        return true;
                    case R.id.navigation_dashboard:
                        if (tj2Fragment == null) {
                            // A restore brings this tab back only if it was opened before.
                            if (savedInstanceState == null || getSupportFragmentManager().findFragmentByTag("index2Fragment") == null) {
                                tj2Fragment = new Tj2Fragment();
                                transaction.add(R.id.container, tj2Fragment, "index2Fragment");
                            } else {
                                tj2Fragment = (Tj2Fragment) getSupportFragmentManager().findFragmentByTag("index2Fragment");
                                transaction.show(tj2Fragment);
                            }
                        } else {
                            transaction.show(tj2Fragment);

                        }
                        transaction.commit();
                        return true;
                    // This item opens a web page in WebViewActivity, passing the address in the
                    // "url" extra, instead of switching fragments.
                    case R.id.navigation_notifications2:
                        Intent intent = new Intent(MainActivity.this,WebViewActivity.class);
                        intent.putExtra("url","https://c.eqxiu.com/s/mWIBv5RQ");
                        startActivity(intent);
                }
                // Returning false leaves the tapped item unselected, which is how the web item
                // keeps the current tab highlighted; the fragment cases return true above so their
                // item becomes selected.
                return false;
            }
        };
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // The listener is not attached yet, so this call only marks the item. onCreate attaches
        // the listener and selects the item again, and that second call is what builds the first
        // tab.
        navigation.setSelectedItemId(R.id.navigation_home);
        BottomNavigationViewHelper.disableShiftMode(navigation);
    }
    /**
     * Order matters here: the token is set before any request, the sign check may open a dialog,
     * the header is filled, and the tab listener is attached before the home tab is selected. The
     * pushed intent is handled last so the home tab and its fragment have already been requested.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        httpRequestUtils.setToken(StaticStrings.getToken(this));
        // An empty or "0" sign status means the user is not signed in. Roles 3, 4 and 5 then get
        // the sign-in dialog at once, and with status "1" that dialog cannot be cancelled until
        // the server accepts the sign-in.
        if(StaticStrings.getSign_status(this).length() == 0 || StaticStrings.getSign_status(this).equals("0")){
            if("3,4,5".contains(StaticStrings.getRole_type(this))) {
                sign("1", savedInstanceState);
            }
        }
        // The view with id username receives the area name and the view with id company receives
        // the nickname.
        TextView areaname = (TextView) findViewById(R.id.username);
        TextView nickname = (TextView) findViewById(R.id.company);
        areaname.setText(StaticStrings.getAreaname(this));
        // Role "1" shows the bare nickname. Every other role gets a prefix chosen by whether the
        // role is "5".
        if(StaticStrings.getRole_type(this).equals("1")){
            nickname.setText(StaticStrings.getNickname(this));
        }
        else {
            nickname.setText(StaticStrings.getRole_type(this).equals("5")?"维修员_"+StaticStrings.getNickname(this):"调度员_"+StaticStrings.getNickname(this));
        }
        initFragment(savedInstanceState);
        mTextMessage = (TextView) findViewById(R.id.message);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navigation.setSelectedItemId(R.id.navigation_home);
        ImageView setting = (ImageView) findViewById(R.id.setting);
        // Logging out reports a sign-off first for roles 3, 4 and 5, while the user id is still
        // stored. The stored values are then cleared and the login screen replaces this activity.
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("3,4,5".contains(StaticStrings.getRole_type(MainActivity.this))) {
                    report(StaticStrings.getUser_id(MainActivity.this), "0");
                }
                StaticStrings.clearAll(MainActivity.this);
                Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                startActivity(intent);
                MainActivity.this.finish();
            }
        });
        final LinearLayout right_headlayout = (LinearLayout) findViewById(R.id.right_headlayout);
        right_headlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right header area always starts a sign-off and the left one a sign-in,
                // whatever the stored sign status is.
                sign("0",savedInstanceState);
            }
        });
        final LinearLayout left_headlayout = (LinearLayout) findViewById(R.id.left_headlayout);
        left_headlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign("1",savedInstanceState);
            }
        });
        // Roles 1 and 2 get no sign buttons. INVISIBLE keeps their space in the header, so the
        // layout does not shift.
        if("1,2".contains(StaticStrings.getRole_type(this))){
            right_headlayout.setVisibility(View.INVISIBLE);
            left_headlayout.setVisibility(View.INVISIBLE);
        }
        // The launching intent may already carry a pushed fault, so it is dispatched once the tabs
        // are set up.
        pushprocess(getIntent());
    }

    /**
     * A new intent delivered to this existing activity goes through the same dispatch as the one
     * that created it.
     */
    @Override
    protected void onNewIntent(Intent getintent) {
        pushprocess(getintent);
    }

    /**
     * Back sends the user to the home screen instead of finishing this activity. Super is not
     * called, so the activity stays alive and can later receive intents through onNewIntent.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);

    }

    /**
     * Reads a fault id and a type from one of two places. If there is a "faultid" extra, the
     * "type" extra is used with it. Otherwise the data URI's "transfer" query parameter is parsed
     * as JSON and both fields are taken from it. The type then selects the grab dialog or one of
     * three home-fragment messages, and an unknown type does nothing. Any exception, for example
     * from a missing type or unparsable JSON, is caught and dropped, so that intent is ignored.
     */
    private void pushprocess(Intent getintent) {
        Log.v("msg", "onNewIntent");
        try {
            String faultid = getintent.getStringExtra("faultid");
            if (faultid == null) {
                Uri uri = getintent.getData();
                if (uri != null) {
                    String transfer = uri.getQueryParameter("transfer");
                    Log.e("transfer", transfer);
                    JSONObject params = JSON.parseObject(transfer);
                    String type = params.getString("type");
                    faultid = params.getString("faultid");
                    if (type.equals("qiangdan")) {
                        showprocess(faultid);
                    } else if (type.equals("diaodu")) {
                        processDiaodu(faultid);
                    } else if (type.equals("zhipai")) {
                        processZhipai(faultid);
                    } else if (type.equals("wangcheng")) {
                        processWancheng(faultid);
                    }
                }

            } else {
                String type = getintent.getStringExtra("type");
                // A switch on a null String throws, so an intent with a fault id but no "type"
                // extra ends in the catch below.
                switch (type) {
                    case "qiangdan":
                        showprocess(faultid);
                        break;
                    case "diaodu":
                        processDiaodu(faultid);
                        break;
                    case "zhipai":
                        processZhipai(faultid);
                        break;
                    case "wangcheng":
                        processWancheng(faultid);
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Selects the home tab and sends message 273 with the fault id as obj to the home fragment's
     * handler. This assumes indexFragment already exists, which the home tab creates for roles 3,
     * 4 and 5.
     */
    private void processDiaodu(final String faultid) {
        if (navigation != null) {
            navigation.setSelectedItemId(R.id.navigation_home);
        }
        // Committing a fragment transaction does not run at once, so a newly added fragment may
        // not have its handler yet. In that case a background thread waits one second and tries a
        // single time; if the handler is still null, the message is dropped. Handler.sendMessage
        // may be called from that thread, and the message is handled on the handler's own looper.
        if (indexFragment.handler != null) {
            Message msg = new Message();
            msg.what = 273;
            msg.obj = faultid;
            indexFragment.handler.sendMessage(msg);
        } else {
            //等待页面的handler就绪后再发送
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1000);
                        if (indexFragment.handler != null) {
                            Message msg = new Message();
                            msg.what = 273;
                            msg.obj = faultid;
                            indexFragment.handler.sendMessage(msg);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Same flow as processDiaodu, but it sends message 275 with the fault id.
     */
    private void processZhipai(final String faultid) {
        if (navigation != null) {
            navigation.setSelectedItemId(R.id.navigation_home);
        }
        if (indexFragment.handler != null) {
            Message msg = new Message();
            msg.what = 275;
            msg.obj = faultid;
            indexFragment.handler.sendMessage(msg);
        } else {
            //等待页面的handler就绪后再发送
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1000);
                        if (indexFragment.handler != null) {
                            Message msg = new Message();
                            msg.what = 275;
                            msg.obj = faultid;
                            indexFragment.handler.sendMessage(msg);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Same flow as processDiaodu, but it sends message 276 with the fault id.
     */
    private void processWancheng(final String faultid) {
        if (navigation != null) {
            navigation.setSelectedItemId(R.id.navigation_home);
        }
        if (indexFragment.handler != null) {
            Message msg = new Message();
            msg.what = 276;
            msg.obj = faultid;
            indexFragment.handler.sendMessage(msg);
        } else {
            //等待页面的handler就绪后再发送
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Thread.sleep(1000);
                        if (indexFragment.handler != null) {
                            Message msg = new Message();
                            msg.what = 276;
                            msg.obj = faultid;
                            indexFragment.handler.sendMessage(msg);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Opens the grab dialog for one fault. A null or empty id shows nothing. The detail list loads
     * in the background, and the accept button posts the grab. Whatever the outcome, the dialog
     * then swaps its two buttons for a single one that closes it and sends message 274 to the home
     * fragment's handler, if one exists.
     */
    public void showprocess(final String faultid) {
        if (faultid != null && faultid.length() > 0) {
            final CommonDialog resdialog = new CommonDialog(this, R.style.customDialog, R.layout.dialog_getorderpage_layout);
            resdialog.show();
            // The dialog is shown before its views are looked up, since CommonDialog's content
            // view is only available after show.
            final ListView detailList = (ListView) resdialog.findViewById(R.id.gridlist);
            getFaultDetail(detailList, faultid);
            final Button cancel = (Button) resdialog.findViewById(R.id.backorder);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resdialog.dismiss();
                }
            });
            final Button getit = (Button) resdialog.findViewById(R.id.processorder);
            getit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Success and failure change the dialog the same way and differ only in the
                    // button text. Both reload the details so the list shows the fault's state
                    // after the request.
                    processorder(faultid, new processGetSuccess() {
                        @Override
                        public void processSuccess() {
                            Button backordercenter = (Button) resdialog.findViewById(R.id.backordercenter);
                            backordercenter.setVisibility(View.VISIBLE);
                            cancel.setVisibility(View.GONE);
                            getit.setVisibility(View.GONE);
                            backordercenter.setText("工单受理成功，进入工单详情");
                            // getFaultDetail clears the shared row list at once, so the list
                            // empties until the new response fills it again.
                            getFaultDetail(detailList, faultid);
                            backordercenter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    resdialog.dismiss();
                                    if (indexFragment.handler != null) {
                                        indexFragment.handler.sendEmptyMessage(274);
                                    }
                                }
                            });
                        }

                        @Override
                        public void processFaild() {
                            Button backordercenter = (Button) resdialog.findViewById(R.id.backordercenter);
                            backordercenter.setVisibility(View.VISIBLE);
                            cancel.setVisibility(View.GONE);
                            getit.setVisibility(View.GONE);
                            backordercenter.setText("工单受理失败，返回今日工单");
                            getFaultDetail(detailList, faultid);
                            backordercenter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    resdialog.dismiss();
                                    if (indexFragment.handler != null) {
                                        indexFragment.handler.sendEmptyMessage(274);
                                    }
                                }
                            });
                        }
                    });

                }
            });
        }

    }

    /**
     * Posts status "4" for this fault and user. A network failure counts as a failed grab.
     */
    private void processorder(String faultid, final processGetSuccess processG) {
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("faultid", faultid);
        paramsmap.put("userid", StaticStrings.getUser_id(MainActivity.this));
        paramsmap.put("status", "4");
        // The server's JSON "status" field decides the outcome: "200" is success, and any other
        // value is a failure whose "messsage" field is shown as a toast. A response body that is
        // not JSON throws inside onSuccess and calls neither callback.
        httpRequestUtils.post_req("/fault/enhancefault", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    processG.processSuccess();

                } else {
                    processG.processFaild();
                    Toast.makeText(MainActivity.this, res.getString("messsage"), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                processG.processFaild();
            }
        });
    }

    /**
     * On Android 6 and later, a missing fine-location permission is requested with code 1111. The
     * panel opens in every branch; only that request differs. Without permission the map may not
     * produce a fix, which blocks sign-off and leaves sign-in without a location.
     */
    private void sign(String status, final Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有定位权限。
            int checkLocationPermission = ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkLocationPermission != PackageManager.PERMISSION_GRANTED) {
                showSingPaner(status, savedInstanceState);
                //请求权限
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1111);
            } else {
                showSingPaner(status, savedInstanceState);
            }
        } else {
            showSingPaner(status, savedInstanceState);
        }
    }

    /**
     * Builds a new sign dialog. The map reports fixes into locationc, and the button sends status
     * "1" (sign in) or "0" (sign off) through report. status "1" also makes the dialog impossible
     * to cancel, so a forced sign-in cannot be skipped with the back key; report makes it
     * cancellable again after a successful response.
     */
    private void showSingPaner(final String status, final Bundle savedInstanceState) {
        // Clearing the previous fix means a location from an earlier dialog is never sent with
        // this one.
        locationc = null;
        dialog = new CommonDialog(MainActivity.this, R.style.customDialog, R.layout.dialog_sign_layout);
        dialog.setCanceledOnTouchOutside(false);
        if (status.equals("1")) {
            dialog.setCancelable(false);
        }
        dialog.show();
        final Button report = (Button) dialog.findViewById(R.id.submit_fault);
        final TextView times = (TextView) dialog.findViewById(R.id.times);
        final MapView mapView = (MapView) dialog.findViewById(R.id.map);
        // The MapView inside the dialog does not get lifecycle calls from the activity, so
        // onCreate is forwarded by hand here and onDestroy when the dialog goes away.
        mapView.onCreate(savedInstanceState);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mapView.onDestroy();
            }
        });
        AMap aMap = mapView.getMap();
        // Zoom level 17 is fixed. setMyLocationEnabled starts locating, and every change
        // overwrites locationc, so report sends whichever fix came last.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
        UiSettings mUiSettings = aMap.getUiSettings();
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                locationc = location;

            }
        });
        mUiSettings.setMyLocationButtonEnabled(true);
        // Both modes stamp the current time into the times view. report later copies that text
        // into the summary, so the shown time is when the dialog opened, not when the server
        // replied.
        if (status.equals("1")) {
            times.setText("签到时间：" + DateUtil.getCurrentDateTime());
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sign-in is allowed without a location fix; report then sends no "location"
                    // field. The map keeps locating until the dialog goes, so a refused sign-in
                    // can be sent again with a fix.
                    report(StaticStrings.getUser_id(MainActivity.this), "1");
                }
            });
        } else {
            // Sign-off mode relabels the button and changes its background; that background is
            // applied again when the summary is built in report.
            report.setText("确认离岗");
            report.setBackgroundResource(R.drawable.round_button_bg_bord);
            times.setText("离岗时间：" + DateUtil.getCurrentDateTime());
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sign-off is refused until the map has produced a fix, so every sign-off sent
                    // from this dialog includes a location.
                    if (locationc == null) {
                        Toast.makeText(MainActivity.this, "未获取到位置信息，请确认GPS是否开启", Toast.LENGTH_LONG).show();
                    } else {
                        report(StaticStrings.getUser_id(MainActivity.this), "0");
                        // The local status is set to "0" right away, before the server replies.
                        // report sets it again only if the server accepts.
                        StaticStrings.setSign_status(MainActivity.this, "0");
                        StaticStrings.getSign_status(MainActivity.this);
                        Toast.makeText(MainActivity.this, "您已经离岗，将不接受推送服务", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    /**
     * Posts a sign event. For status "1" or "0", a "200" reply stores the status and turns the
     * open dialog into a summary with task count, name, post, area, time and address. A non-200
     * reply shows the server message, and a network failure shows the response body. The location
     * is sent as "longitude,latitude": a fix at longitude 116.4 and latitude 39.9 becomes
     * "116.4,39.9". With no fix the field is left out.
     */
    private void report(String userid, final String status) {
        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("userid", userid);
        paramsmap.put("status", status);
        if (locationc != null) {
            paramsmap.put("location", locationc.getLongitude() + "," + locationc.getLatitude());
        }
        httpRequestUtils.post_req("/sysmanager/signmanager", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    // The sign status is stored only on a "200" reply, so a refused sign-in leaves
                    // the user unsigned and the dialog still open to retry.
                    StaticStrings.setSign_status(MainActivity.this, status);
                    TextView tasknum;
                    if (status.equals("1")) {
                        // This branch has no null check on dialog. It relies on status "1" being
                        // sent only from the sign dialog's own button.
                        final Button report = (Button) dialog.findViewById(R.id.submit_fault);
                        report.setText("进入今日工单");
                        final TextView times = (TextView) dialog.findViewById(R.id.times);
                        tasknum = (TextView) dialog.findViewById(R.id.tasknum);
                        // Role "5" and other roles fetch the open-task count in the same way,
                        // since getTjInfo builds its request from stored values.
                        if (StaticStrings.getRole_type(MainActivity.this).equals("5")) {
                            //维修员
                            getTjInfo("userid", StaticStrings.getUser_id(MainActivity.this), tasknum);
                        } else {
                            //调度员
                            getTjInfo("areacode", StaticStrings.getArea_code(MainActivity.this), tasknum);
                        }
                        TextView name = (TextView) dialog.findViewById(R.id.name);
                        name.setText("签到人员：" + StaticStrings.getNickname(MainActivity.this));
                        TextView workname = (TextView) dialog.findViewById(R.id.workname);
                        if (StaticStrings.getRole_type(MainActivity.this).equals("5")) {
                            workname.setText("签到岗位：网格维修员");
                        } else {
                            workname.setText("签到岗位：调度员");
                        }
                        TextView area = (TextView) dialog.findViewById(R.id.area);
                        area.setText("签到区域：" + StaticStrings.getAreaname(MainActivity.this));
                        TextView view = (TextView) dialog.findViewById(R.id.workstatus);
                        // The old time text has to be copied into signtime before times is
                        // overwritten with the success text.
                        final TextView signtime = (TextView) dialog.findViewById(R.id.signtime);
                        signtime.setText(times.getText().toString());
                        times.setText("签到成功");
                        final TextView signaddress = (TextView) dialog.findViewById(R.id.signaddress);
                        // Reverse geocoding runs asynchronously. When it finishes, the listener
                        // fills in the address line; if there is no fix, no query is made and the
                        // address view keeps its layout text.
                        GeocodeSearch geocoderSearch = new GeocodeSearch(MainActivity.this);
                        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                            @Override
                            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                            }

                            @Override
                            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                signaddress.setText("签到地址：" + regeocodeResult.getRegeocodeAddress().getFormatAddress());
                            }
                        });
                        if (locationc != null) {
                            // LatLonPoint takes latitude first, the reverse of the order used in
                            // the "location" request field. 1000f is the search radius passed to
                            // the query.
                            LatLonPoint latLonPoint = new LatLonPoint(locationc.getLatitude(), locationc.getLongitude());
                            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000f, GeocodeSearch.AMAP);
                            geocoderSearch.getFromLocationAsyn(query);
                        }
                        // The dialog becomes cancellable once the server accepts. The button's
                        // listener is replaced so the next tap only closes the dialog.
                        dialog.setCancelable(true);
                        dialog.findViewById(R.id.signinflayout).setVisibility(View.VISIBLE);
                        // The map is hidden and the summary layout shown in the same dialog. The
                        // map itself is destroyed when the dialog goes away.
                        dialog.findViewById(R.id.map).setVisibility(View.GONE);
                        report.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });

                    }
                    // The null check matters for the logout path, which can report status "0" when
                    // no sign dialog was ever opened in this activity.
                    if (status.equals("0") && dialog != null) {
                        final Button report = (Button) dialog.findViewById(R.id.submit_fault);
                        report.setBackgroundResource(R.drawable.round_button_bg_bord);
                        report.setText("退出");
                        final TextView times = (TextView) dialog.findViewById(R.id.times);
                        tasknum = (TextView) dialog.findViewById(R.id.tasknum);
                        if (StaticStrings.getRole_type(MainActivity.this).equals("5")) {
                            //维修员
                            getTjInfo("userid", StaticStrings.getUser_id(MainActivity.this), tasknum);
                        } else {
                            //调度员
                            getTjInfo("areacode", StaticStrings.getArea_code(MainActivity.this), tasknum);
                        }
                        TextView name = (TextView) dialog.findViewById(R.id.name);
                        name.setText("离岗人员：" + StaticStrings.getNickname(MainActivity.this));
                        TextView workname = (TextView) dialog.findViewById(R.id.workname);
                        if (StaticStrings.getRole_type(MainActivity.this).equals("5")) {
                            workname.setText("离岗岗位：网格维修员");
                        } else {
                            workname.setText("离岗岗位：调度员");
                        }
                        TextView area = (TextView) dialog.findViewById(R.id.area);
                        area.setText("离岗区域：" + StaticStrings.getAreaname(MainActivity.this));
                        TextView view = (TextView) dialog.findViewById(R.id.workstatus);
                        // Only sign-off writes the work status line; the sign-in summary keeps the
                        // layout's text for that view.
                        view.setText("工作状态：离岗");
                        final TextView signtime = (TextView) dialog.findViewById(R.id.signtime);
                        signtime.setText(times.getText().toString());
                        times.setText("离岗成功");
                        final TextView signaddress = (TextView) dialog.findViewById(R.id.signaddress);
                        GeocodeSearch geocoderSearch = new GeocodeSearch(MainActivity.this);
                        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                            @Override
                            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                            }

                            @Override
                            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                signaddress.setText("离岗地址：" + regeocodeResult.getRegeocodeAddress().getFormatAddress());
                            }
                        });
                        if (locationc != null) {
                            LatLonPoint latLonPoint = new LatLonPoint(locationc.getLatitude(), locationc.getLongitude());
                            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000f, GeocodeSearch.AMAP);
                            geocoderSearch.getFromLocationAsyn(query);
                        }
                        dialog.setCancelable(true);
                        dialog.findViewById(R.id.signinflayout).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.map).setVisibility(View.GONE);
                        report.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                } else {
                    // A non-200 reply leaves the dialog as it was, so the user can press the
                    // button again.
                    Toast.makeText(MainActivity.this, res.getString("messsage"), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A null response body is shown as an empty suffix, so the toast never shows the
                // word null.
                Toast.makeText(MainActivity.this, "失败" + (responseBody == null ? "" : new String(responseBody)), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches one fault and fills the list with label and value rows in a fixed order: status,
     * order type, fault type, report time, appointment, card number, product, customer, phone,
     * address and remark. Non-200 replies and network failures leave the list empty, because it
     * was cleared before the request.
     */
    private void getFaultDetail(final ListView list, String id) {
        // Clearing happens when the request is sent, not when the reply arrives, so the list the
        // adapter holds empties straight away.
        detailsdataList.clear();
        HashMap<String, String> paramsmap = new HashMap<String, String>();
        paramsmap.put("id", id);
        httpRequestUtils.post_req("/fault/getfaultdetail", paramsmap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                JSONObject res = JSON.parseObject(s);
                // fastjson's getString returns null for a missing key. Rows built with a plain put
                // just hold null, but a row that calls equals on the value throws and aborts the
                // rest of this handler.
                if (res.getString("status").equals("200")) {
                    JSONObject resjson = res.getJSONObject("data");
                    HashMap<String, String> item1 = new HashMap<>();
                    item1.put("tile", "服务状态");
                    // When a repair person's name is present, it is shown in brackets after the
                    // status; an empty or missing name shows the status alone.
                    if (resjson.getString("repairManName") != null && resjson.getString("repairManName").length() > 0) {
                        item1.put("text", "待服务(" + resjson.getString("repairManName") + ")");
                    } else {
                        item1.put("text", "待服务");
                    }

                    detailsdataList.add(item1);

                    HashMap<String, String> item2 = new HashMap<>();
                    item2.put("tile", "工单类型");
                    // submitType "1" selects the first order-type label, and any other value
                    // selects the second.
                    item2.put("text", resjson.getString("submitType").equals("1") ? "APP报修" : "90000报修");
                    detailsdataList.add(item2);
                    HashMap<String, String> item21 = new HashMap<>();
                    item21.put("tile", "故障类型");
                    item21.put("text", resjson.getString("faultTypeDesc"));
                    detailsdataList.add(item21);
                    HashMap<String, String> item4 = new HashMap<>();
                    item4.put("tile", "报修时间");
                    item4.put("text", resjson.getString("submitTime"));
                    detailsdataList.add(item4);

                    // The appointment row is wrapped so that a missing "pre_detm_time" only skips
                    // this row; an empty value shows a placeholder instead.
                    try {
                        HashMap<String, String> item9 = new HashMap<>();
                        item9.put("tile", "预约时间");
                        item9.put("text", resjson.getString("pre_detm_time").equals("") ? "无" : resjson.getString("pre_detm_time"));
                        detailsdataList.add(item9);
                    } catch (Exception e) {

                    }
                    HashMap<String, String> item3 = new HashMap<>();
                    item3.put("tile", "收视卡号");
                    item3.put("text", resjson.getString("card_number"));
                    detailsdataList.add(item3);

                    HashMap<String, String> item5 = new HashMap<>();
                    // faultType "5" selects the installed-product label; any other value selects
                    // the ordered-product label.
                    if (resjson.get("faultType").equals("5")) {
                        //安装
                        item5.put("tile", "安裝产品");
                    } else {
                        item5.put("tile", "订购产品");
                    }
                    item5.put("text", resjson.getString("productName"));
                    detailsdataList.add(item5);
                    HashMap<String, String> item51 = new HashMap<>();
                    item51.put("tile", "客户名称");
                    item51.put("text", resjson.getString("username"));
                    detailsdataList.add(item51);

                    HashMap<String, String> item6 = new HashMap<>();
                    item6.put("tile", "联系电话");
                    item6.put("text", resjson.getString("faultConnectorPhone"));
                    detailsdataList.add(item6);
                    HashMap<String, String> item7 = new HashMap<>();
                    item7.put("tile", "客户地址");
                    item7.put("text", resjson.getString("faultConnectorAddress"));
                    detailsdataList.add(item7);
                    HashMap<String, String> item8 = new HashMap<>();
                    item8.put("tile", "特殊备注");
                    item8.put("text", resjson.getString("remark"));
                    detailsdataList.add(item8);

                    // The adapter is built on the shared detailsdataList itself, so a later clear
                    // on that list also empties what this adapter shows.
                    OrderDetailAdapter orderDetailAdapter = new OrderDetailAdapter(MainActivity.this, detailsdataList);
                    orderDetailAdapter.setData(detailsdataList);
                    list.setAdapter(orderDetailAdapter);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    /**
     * Requests the open-task count and writes it into textView as a sentence. The body is built
     * from stored values rather than from key and value: area code, user id and role type are
     * always sent.
     */
    private void getTjInfo(String key, String value, final TextView textView) {

        HashMap<String, String> paramsmap = new HashMap<>();
        paramsmap.put("areacode", StaticStrings.getArea_code(MainActivity.this));
        paramsmap.put("userid", StaticStrings.getUser_id(MainActivity.this));
        paramsmap.put("roletype", StaticStrings.getRole_type(MainActivity.this));
        httpRequestUtils.post_req("/fault/queryfaulttj", paramsmap, new AsyncHttpResponseHandler() {
            @Override

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String s = new String(responseBody);
                JSONObject res = JSON.parseObject(s);
                if (res.getString("status").equals("200")) {
                    JSONObject resjson = res.getJSONObject("data");
                    // The "unsendnum" value from the reply's data object is placed into the %s of
                    // the sentence; non-200 replies and failures leave textView unchanged.
                    textView.setText(String.format("今日还有%s个工单未完成", resjson.getString("unsendnum").toString()));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Passes results to the superclass. The switch has only a default case, so no request code is
     * handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            default:
                break;
        }

    }
}
