/*
 * Checks the rules under the screens without starting any activity: Preferences login state,
 * Api.judge and judgeList handling of server answers, and JsonParser speech text. Each test calls
 * the singletons directly and reads the toasts or view states they leave behind.
 */
package com.lorbevo.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import com.google.gson.Gson;
import com.lorbevo.items.entity.ClassEntity.LoginDataBean;
import com.lorbevo.items.entity.ClassEntity.SingleDataBean;
import com.lorbevo.items.entity.ListEntity;
import com.lorbevo.items.entity.LoginEntity;
import com.lorbevo.items.net.Api;
import com.lorbevo.items.util.JsonParser;
import com.lorbevo.items.util.Preferences;
import com.lorbevo.items.view.EmptyView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules sign-in rests on: stored profile, login state, reply checks, speech text. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Preferences is a single shared instance, so what a test stores there stays until it is
     * changed.
     */
    final Preferences prefs = Preferences.INSTANCE;

    @Test
    public void profileStoredPerUserAndLogoutClearsIt() {
        LoginDataBean b = new LoginDataBean();
        b.setUser_id("42");
        b.setName("甲");
        b.setToken("t42");
        b.setPhone("13900000042");
        // Storing a profile logs in: the name and phone become the user name and account, and the
        // stored profile equals the bean.
        prefs.setUserProfile(b);
        assertTrue(prefs.isLogin());
        assertEquals("甲", prefs.getUserName());
        assertEquals("13900000042", prefs.getUserAccount());
        assertEquals(b, prefs.getUserProfile());
        // Logout clears the account and token to "", and a user id of "0" still counts as logged
        // out.
        prefs.logout();
        assertFalse(prefs.isLogin());
        assertEquals("", prefs.getUserAccount());
        assertEquals("", prefs.getUserToken());
        prefs.setUserID("0");
        assertFalse(prefs.isLogin());
    }

    @Test
    public void judgeToastsFailuresAndAskedForMessages() {
        LoginEntity t = new LoginEntity();
        t.setResult(Api.REQUEST_SUCCESS);
        t.setMsg("成功");
        // On success, judge returns true and shows the message only when asked; a failure always
        // shows the message and returns false, and null returns false.
        assertTrue(Api.INSTANCE.judge(t, false));
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(Api.INSTANCE.judge(t, true));
        assertEquals("成功", toast());
        t.setResult("0");
        t.setMsg("失败");
        assertFalse(Api.INSTANCE.judge(t, false));
        assertEquals("失败", toast());
        assertFalse(Api.INSTANCE.judge(null, false));
    }

    @Test
    public void judgeListRefreshesPageZeroAndShowsEmpty() {
        EmptyView empty = new EmptyView(RuntimeEnvironment.getApplication());
        SmartRefreshLayout refresh = new SmartRefreshLayout(RuntimeEnvironment.getApplication(), null);
        // The parsed JSON has null data; judgeList on page 0 returns REFRESH, gives an empty list
        // and shows the empty view.
        ListEntity t = new Gson().fromJson("{\"result\":\"1\",\"data\":null}", ListEntity.class);
        assertEquals(Api.CONNECT.REFRESH, Api.INSTANCE.judgeList(0, empty, t, refresh));
        assertTrue(t.getData().isEmpty());
        assertEquals(View.VISIBLE, empty.getVisibility());
        t.getData().add(new SingleDataBean());
        // One item on page 0 hides the empty view; page 1 returns LOADMORE and leaves the view
        // hidden.
        assertEquals(Api.CONNECT.REFRESH, Api.INSTANCE.judgeList(0, empty, t, refresh));
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(Api.CONNECT.LOADMORE, Api.INSTANCE.judgeList(1, empty, new ListEntity(), refresh));
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void speechResultTakesFirstCandidates() {
        // Only the first cw candidate of each ws entry is kept: 你好 + 世界, with 时节 dropped; "{}"
        // gives "".
        assertEquals("你好世界", JsonParser.INSTANCE.parseIatResult(
                "{\"ws\":[{\"cw\":[{\"w\":\"你好\"}]},{\"cw\":[{\"w\":\"世界\"},{\"w\":\"时节\"}]}]}"));
        assertEquals("", JsonParser.INSTANCE.parseIatResult("{}"));
    }

    /** The text of the latest toast (ToastUtils shows its text in its own view). */
    static String toast() {
        // Fails with NullPointerException when no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }
}
