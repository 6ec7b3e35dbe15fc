/*
 * Robolectric tests of sign-in: the terms dialog on LoginActivity, WeChat login through
 * BindPhoneActivity and VerifyActivity to MainActivity, WeChat errors, and phone-number login
 * followed by a later bind from Settings. Before each test, setUp points the app at the local
 * server, grants the device conditions and logs out the shared Preferences, so every test starts
 * signed out. The WeChat tests steer the WeChat result through the umeng.uid and umeng.name system
 * properties, and tearDown clears both. The helpers chain together: bindPhone opens
 * BindPhoneActivity from a button, sms fills in a number and waits for a code, and confirm submits
 * a code.
 */
package com.lorbevo.items;

import static com.lorbevo.items.LaunchTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lorbevo.items.activity.MainActivity;
import com.lorbevo.items.activity.WebActivity;
import com.lorbevo.items.activity.mine.SettingActivity;
import com.lorbevo.items.activity.signin.BindPhoneActivity;
import com.lorbevo.items.activity.signin.LoginActivity;
import com.lorbevo.items.activity.signin.VerifyActivity;
import com.lorbevo.items.util.Preferences;
import host.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The Preferences singleton; the assertions read what the screens stored in it.
     */
    final Preferences prefs = Preferences.INSTANCE;

    @Before
    public void setUp() {
        // Device.server starts the server only on its first call in the JVM, on a free port for 0;
        // later calls reuse it.
        Device.server(0);
        Device.phone(RuntimeEnvironment.getApplication());
        // Clears any login a previous test in the same JVM left behind.
        prefs.logout();
    }

    @After
    public void tearDown() {
        // The first half of weChatErrorDismissesProgress needs umeng.uid unset to get its "no
        // account" failure.
        System.clearProperty("umeng.uid");
        System.clearProperty("umeng.name");
    }

    /** The link opens the terms page; refuse closes the screen; agree is stored and not asked again. */
    @Test
    public void termsAskedUntilAgreed() {
        // With the licence not yet agreed, setting up LoginActivity shows the licence dialog.
        prefs.setAgreeLicence(false);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d.findViewById(R.id.dialogLicenceContent);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("服务协议和隐私政策", web.getStringExtra("title"));
        d.findViewById(R.id.dialogLicenceRefuse).performClick();
        assertTrue(a.isFinishing());

        // A new LoginActivity asks again, because refusing stored nothing.
        Robolectric.buildActivity(LoginActivity.class).setup();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialogLicenceAgree).performClick();
        assertFalse(d.isShowing());
        assertTrue(prefs.isAgreeLicence());
        Robolectric.buildActivity(LoginActivity.class).setup();
        // No new dialog appeared, so the latest dialog is still the one agreed to above.
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    /** No phone yet -> profile stored, BindPhone; bound there -> Verify; verified -> Main with push bound. */
    @Test
    public void weChatLogin() {
        // nanoTime gives a uid not seen before in this run, so the account has no phone yet: the
        // BindPhone case.
        System.setProperty("umeng.uid", "wx" + System.nanoTime());
        System.setProperty("umeng.name", "微信甲");
        Intent bind = wx();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("微信甲", prefs.getUserName());
        assertTrue(prefs.isLogin());

        BindPhoneActivity b = Robolectric.buildActivity(BindPhoneActivity.class, bind).setup().get();
        String phone = Accounts.phone();
        sms(b, phone);
        // getCode returns the code the send produced, so this is the correct code.
        confirm(b, b.getCode());
        assertEquals(VerifyActivity.class.getName(), next(b));
        assertEquals(phone, prefs.getUserAccount());

        // Once Accounts.friends has run, the same WeChat uid lands on MainActivity; the user id it
        // returns is expected among the push tags.
        String id = Accounts.friends(prefs.getUserProfile()).getUser_id();
        assertEquals(MainActivity.class.getName(), wx().getComponent().getClassName());
        CloudPushService push = PushServiceFactory.getCloudPushService();
        assertEquals(phone, push.account);
        assertTrue(push.tags.contains(id));
    }

    /** WeChat sign-in errors: the sign-in fails, or the server refuses it -> the progress dialog goes, the error is told. */
    @Test
    public void weChatErrorDismissesProgress() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.loginWx).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // No uid is set, so the failure arrives once the posted work runs, without any server
        // round trip.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertEquals("no account", RulesTest.toast());

        // An empty uid counts as signed in, but the server replies with the missing-OPENID error.
        System.setProperty("umeng.uid", ""); // signed in, but the server refuses the login
        a.findViewById(R.id.loginWx).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        // The refusal comes back from the network on another thread, so the test polls instead of
        // idling once.
        Device.until(() -> "缺少OPENID".equals(RulesTest.toast()));
        assertFalse(refused.isShowing());
    }

    /** A code other than the one sent is refused; a new number registers and logs in; logged in, from Settings, binds. */
    @Test
    public void phoneLoginAndBind() {
        BindPhoneActivity a = bindPhone(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.loginPhone);
        String phone = Accounts.phone();
        sms(a, phone);
        // An empty code never matches the one sent: an error toast appears and no activity starts.
        confirm(a, "");
        assertEquals("验证码错误", RulesTest.toast());
        assertNull(shadowOf(a).getNextStartedActivity());
        confirm(a, a.getCode());
        Device.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(VerifyActivity.class.getName(), in.getComponent().getClassName());
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that NEW_TASK and CLEAR_TASK are both set and ignores any
        // other flags.
        assertEquals(fresh, in.getFlags() & fresh);
        assertEquals(phone, prefs.getUserAccount());

        BindPhoneActivity s = bindPhone(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.setPassword);
        // Not task root, as when opened over Settings; the bind should then finish this screen and
        // start nothing.
        shadowOf(s).setIsTaskRoot(false);
        String other = Accounts.phone();
        sms(s, other);
        confirm(s, s.getCode());
        Device.until(s::isFinishing);
        assertEquals(other, prefs.getUserAccount());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    /**
     * Taps the WeChat button on a fresh LoginActivity, waits until an activity start is queued,
     * and returns its intent.
     */
    Intent wx() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.loginWx).performClick();
        Device.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * The button must start an activity; otherwise the intent is null and building
     * BindPhoneActivity fails.
     */
    static BindPhoneActivity bindPhone(Activity from, int button) {
        from.findViewById(button).performClick();
        return Robolectric.buildActivity(BindPhoneActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static void sms(BindPhoneActivity a, String phone) {
        ((TextView) a.findViewById(R.id.bindPhonePhone)).setText(phone);
        a.findViewById(R.id.bindPhoneSend).performClick();
        // The code is filled in only after the send request answers, so the test waits until it is
        // non-empty.
        Device.until(() -> !a.getCode().isEmpty());
    }

    static void confirm(BindPhoneActivity a, String code) {
        ((TextView) a.findViewById(R.id.bindPhoneCode)).setText(code);
        a.findViewById(R.id.bindPhoneConfirm).performClick();
    }
}
