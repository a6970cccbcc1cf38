/*
 * Drives LoginActivity against BackendServer, whose seeded users decide each outcome. A right
 * password stores the user's fields and moves on to MainActivity. A wrong password or an
 * unsupported role shows a message and keeps the screen open. An empty field or an unticked
 * agreement stops the flow before any request is sent. submit() fills both fields and taps the
 * button without waiting, so each test waits on its own condition.
 */
package com.rennenix.customerservice;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.rennenix.customerservice.utils.StaticStrings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends BackendTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    private LoginActivity submit(String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.denglu_phonenum)).setText(username);
        ((EditText) login.findViewById(R.id.denglu_mima)).setText(password);
        login.findViewById(R.id.denglu_denglubtn).performClick();
        return login;
    }

    @Test
    public void rightPasswordStoresUserAndOpensMain() {
        // The push client id is set before login so the test can check that the later profile
        // update carries it.
        StaticStrings.getuicid = "cid-1";
        login("13800000004", "123456");
        assertEquals("1004", StaticStrings.getUser_id(context));
        assertEquals("4", StaticStrings.getRole_type(context));
        assertEquals("赵丽娟", StaticStrings.getNickname(context));
        assertEquals("620102", StaticStrings.getArea_code(context));
        assertEquals("城关区", StaticStrings.getAreaname(context));
        assertEquals("1", StaticStrings.getServer_time_type(context));
        // The stored token must match the one the server holds for user 1004.
        assertEquals(BackendServer.user("1004").getString("token"), StaticStrings.getToken(context));
        // The sign is checked only by its form: 32 lowercase hex digits, the shape of an MD5 hex
        // digest.
        assertTrue(BackendServer.lastParams("/sysmanager/managerlogin").get("sign").matches("[0-9a-f]{32}"));
        assertEquals("cid-1", BackendServer.lastParams("/sysmanager/updateInf").get("pushid"));
        // No maker-specific push is set up in this test, so the os type sent is expected to be the
        // generic value.
        assertEquals("other", BackendServer.lastParams("/sysmanager/updateInf").get("ostype"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = submit("13800000004", "654321");
        // The refusal arrives asynchronously, so the test waits for a toast to appear before
        // reading it.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Nothing is stored on refusal, and an unset user id reads back as empty text.
        assertEquals("", StaticStrings.getUser_id(context));
    }

    @Test
    public void emptyFieldOrRefusedAgreementAsksFirst() {
        // An empty password is refused before any request is made, so the toast is there at once
        // without waiting.
        LoginActivity login = submit("13800000004", "");
        assertEquals("请输入用户名密码", ShadowToast.getTextOfLatestToast());
        // One tap on the tick box unticks the agreement, as the unselect image asserted below
        // confirms.
        login.findViewById(R.id.select).performClick();
        login.findViewById(R.id.denglu_denglubtn).performClick();
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.unselect, shadowOf(((android.widget.ImageView) login.findViewById(R.id.select)).getDrawable()).getCreatedFromResId());
        // Settling gives any stray request time to arrive before the test checks that no login was
        // sent.
        settle();
        assertNull(BackendServer.lastParams("/sysmanager/managerlogin"));
    }

    @Test
    public void roleOutsideOneToFiveIsRefused() {
        // This seeded user's role lies outside 1 to 5, so the login is refused even though the
        // password is right.
        LoginActivity login = submit("13800000012", "123456");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该用户暂不支持该客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void agreementsShowTheirPagesUntilOk() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each link opens a dialog showing its own title and page. Its ok button must close that
        // dialog before the next link is tapped.
        showAgreement(login, R.id.usercod, "服务条款", "http://www.service-portal.example:18009/program/dettailpage");
        showAgreement(login, R.id.yinsi, "隐私协议", "http://www.service-portal.example:18009/program/yinsi");
    }

    private void showAgreement(LoginActivity login, int link, String title, String url) {
        login.findViewById(link).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.notetile)).getText().toString());
        assertEquals(url, shadowOf((WebView) dialog.findViewById(R.id.details)).getLastLoadedUrl());
        dialog.findViewById(R.id.update).performClick();
        assertFalse(dialog.isShowing());
    }
}
