package com.rennenix.customerservice;

import android.content.Context;
import android.widget.EditText;

import com.rennenix.customerservice.utils.StaticStrings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
        StaticStrings.getuicid = "cid-1";
        login("13800000004", "123456");
        assertEquals("1004", StaticStrings.getUser_id(context));
        assertEquals("4", StaticStrings.getRole_type(context));
        assertEquals("赵丽娟", StaticStrings.getNickname(context));
        assertEquals("620102", StaticStrings.getArea_code(context));
        assertEquals("城关区", StaticStrings.getAreaname(context));
        assertEquals("1", StaticStrings.getServer_time_type(context));
        assertEquals("1", StaticStrings.getToken(context));
        assertEquals("cid-1", BackendServer.lastParams("/sysmanager/updateInf").get("pushid"));
        assertEquals("other", BackendServer.lastParams("/sysmanager/updateInf").get("ostype"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = submit("13800000004", "654321");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", StaticStrings.getUser_id(context));
    }

    @Test
    public void emptyFieldOrRefusedAgreementAsksFirst() {
        LoginActivity login = submit("13800000004", "");
        assertEquals("请输入用户名密码", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.select).performClick();
        login.findViewById(R.id.denglu_denglubtn).performClick();
        assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.unselect, shadowOf(((android.widget.ImageView) login.findViewById(R.id.select)).getDrawable()).getCreatedFromResId());
        settle();
        assertNull(BackendServer.lastParams("/sysmanager/managerlogin"));
    }

    @Test
    public void roleOutsideOneToFiveIsRefused() {
        LoginActivity login = submit("13800000012", "123456");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("该用户暂不支持该客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
