/*
 * Drives the profile, other-user, VIP and VIP-purchase screens end to end under Robolectric. Most
 * tests log an account in through Accounts, start real activities, click their views and wait with
 * Device.until for server answers to reach the screen. Small static helpers start an activity,
 * read a view's text, tap, read the newest toast, press an alert-dialog button and read the next
 * started screen; answer() feeds a screen started for a result back to its caller. friendsRegister
 * builds invitation counts and points through the API before a screen is checked.
 */
package com.lorbevo.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.lorbevo.items.activity.MainActivity;
import com.lorbevo.items.activity.SBActivity;
import com.lorbevo.items.activity.mine.*;
import com.lorbevo.items.entity.ClassEntity.LoginDataBean;
import com.lorbevo.items.net.Api;
import com.lorbevo.items.util.CommonUtil;
import com.lorbevo.items.util.Preferences;
import com.lorbevo.items.view.NavigationBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMWeb;
import host.Device;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My page, my profile and remarks, another user's page, the VIP page, buying a VIP plan. */
@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {
    /**
     * Runs before each test, calling Device.server and then Device.phone with the Robolectric
     * application, so each test begins from the same setup.
     */
    @Before
    public void device() {
        Device.server(0);
        Device.phone(RuntimeEnvironment.getApplication());
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist and its first loads have begun when it returns.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not in the activity's layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void until(Activity a, int id, String want) {
        // The match is an exact string comparison, so a screen showing extra spaces or a prefix
        // never satisfies it.
        Device.until(() -> want.equals(text(a, id)));
    }

    static String toast() {
        // Returns null when no toast has been shown; otherwise it reads the android.R.id.message
        // child of the toast's view.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs the work the button click posted, so the dialog's effect
        // shows up in the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String started(Activity a) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next screen;
        // with none started it fails with NullPointerException.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Runs the screen that `from` started for a result, lets the user act on it, and hands its result back. */
    @SuppressWarnings("unchecked")
    static void answer(Activity from, Consumer<Activity> act) throws Exception {
        // Takes and removes the next start-for-result intent, so calls must follow the tap that
        // started the screen and go in order; in the photo test, picker first, then crop.
        Intent i = shadowOf(from).getNextStartedActivityForResult().intent;
        // The class comes from the intent's component name, so one helper serves any screen, such
        // as the photo picker or the crop screen.
        Activity a = start((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
        act.accept(a);
        ShadowActivity s = shadowOf(a);
        // receiveResult hands the target's result code and intent back to `from` against the same
        // request intent, which triggers its onActivityResult.
        shadowOf(from).receiveResult(i, s.getResultCode(), s.getResultIntent());
    }

    /** n phones the user SMS-invited register (each gives the user 100 points and counts as an invitation done). */
    static void friendsRegister(LoginDataBean me, int n) {
        // Each round sends the invitation for a fresh phone before that phone logs in, so the
        // login registers an invited phone; blockingFirst makes each call finish before the next.
        // With n = 3 this adds 300 points.
        for (int k = 0; k < n; k++) {
            String phone = Accounts.phone();
            Api.commonApi.sendMsgInvite(phone, me.getUser_id(), me.getToken()).blockingFirst();
            Api.commonApi.phoneLogin(phone, "好友").blockingFirst();
        }
    }

    @Test
    public void minePageShowsProfileSignsInCopiesCodeAndOpensRows() {
        LoginDataBean me = Accounts.verified();
        MainActivity main = start(MainActivity.class, new Intent());
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.mainTab)).getChildAt(0)).getChildAt(4).performClick();
        // The fifth tab (child 4 of the tab strip) is clicked just above; the name showing up
        // means the profile load finished.
        until(main, R.id.mineName, me.getName());
        String p = me.getPhone();
        // With a phone 13900000042, the expected mask is "1390" + "****" + "042": the first four
        // digits, then four stars, then the digits from index 8 on.
        assertEquals(p.substring(0, 4) + "****" + p.substring(8), text(main, R.id.minePhone));
        // A new verified account has no VIP level, so its badge is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.mineVIPLevel).getVisibility());
        assertEquals("我的积分: 0", text(main, R.id.mineScore));

        tap(main, R.id.mineSignUpBT);
        until(main, R.id.mineSignUpBT, "已签到");
        // Signing in adds 10 points: 0 before, 10 after, and the button text changes to 已签到.
        assertEquals("我的积分: 10", text(main, R.id.mineScore));

        // Tapping the code row puts the invite code on the clipboard and shows a toast.
        tap(main, R.id.mineCodeLinear);
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(me.getInvite_code(), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到粘贴板", toast());

        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The empty while loop above drains earlier started intents, so started() below sees only
        // the screen that each tap opens.
        int[] rows = {R.id.mineInviteLinear, R.id.mineLinear, R.id.mineSet, R.id.mineBrandLinear,
                R.id.mineServiceLinear, R.id.mineVIPLinear, R.id.mineChangeVIP};
        Class<?>[] screens = {InviteActivity.class, UserSetActivity.class, SettingActivity.class,
                MineBrandActivity.class, SBActivity.class, VIPActivity.class, VIPActivity.class};
        // rows and screens are parallel arrays matched by index; both VIP rows open VIPActivity.
        for (int k = 0; k < rows.length; k++) {
            tap(main, rows[k]);
            assertEquals(screens[k].getName(), started(main));
        }
    }

    @Test
    public void ownPhotoCroppedUploadedAndNameSaved() throws Exception {
        LoginDataBean me = Accounts.login();
        // A 40×30 PNG is written to the public Pictures folder so that the photo picker lists it
        // as a file path.
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
        pic.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserSetActivity set = start(UserSetActivity.class, new Intent().putExtra("userID", me.getUser_id()));
        tap(set, R.id.userSetAvatarLinear);
        // Inside the picker, the content root's child 0 is the list of image paths and child 1 is
        // the confirm button; only the item equal to pic's path is clicked.
        answer(set, picker -> {
            ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
            ListView list = (ListView) root.getChildAt(0);
            for (int k = 0; k < list.getCount(); k++)
                if (pic.getPath().equals(list.getItemAtPosition(k))) list.performItemClick(null, k, k);
            root.getChildAt(1).performClick();
        });
        // The crop screen is returned as-is, with no action on it; afterwards the avatar path ends
        // in .jpg.
        answer(set, crop -> {});
        assertTrue(set.getAvatarPath().endsWith(".jpg"));

        tap(set, R.id.userSetNameLinear);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.userNameEdit);
        // An empty name is refused and the dialog stays open; a non-empty name closes it and
        // appears on the row.
        name.setText("");
        d.findViewById(R.id.userNameGo).performClick();
        assertTrue(d.isShowing());
        name.setText("新名字");
        d.findViewById(R.id.userNameGo).performClick();
        assertEquals("新名字", text(set, R.id.userSetName));

        ((NavigationBar) set.findViewById(R.id.userSetNav)).getRightTextView().performClick();
        // The nav bar's right text saves; waiting for the screen to finish means the save call
        // returned.
        Device.until(set::isFinishing);
        assertEquals("新名字", Preferences.INSTANCE.getUserName());
        // After saving, the head image stored in Preferences holds a path with /uploads/, which
        // shows the image was sent to the server.
        assertTrue(Preferences.INSTANCE.getUserHeadImg().contains("/uploads/"));
    }

    @Test
    public void remarkOnAnotherUserRefusedEmptyThenStored() {
        // Two accounts: `other` is the one being remarked on, and `me` is used below to read the
        // remark back.
        LoginDataBean other = Accounts.login(), me = Accounts.login();
        UserSetActivity set = start(UserSetActivity.class,
                new Intent().putExtra("userID", other.getUser_id()).putExtra("comment", ""));
        // With the comment extra present, the screen edits a remark; saving it empty gives the
        // toast and keeps the screen open.
        TextView save = ((NavigationBar) set.findViewById(R.id.userSetNav)).getRightTextView();
        save.performClick();
        assertEquals("请输入备注名称", toast());
        ((EditText) set.findViewById(R.id.userSetComment)).setText("老王");
        save.performClick();
        Device.until(set::isFinishing);
        // The remark is checked through the API with me's credentials, so it is stored for me
        // viewing other.
        assertEquals("老王", Api.commonApi.getOtherUserInfo(me.getUser_id(), me.getToken(), other.getUser_id())
                .blockingFirst().getData().getComments());
    }

    @Test
    public void otherUserPhoneMaskedWithInvitePromptAndPostsPaged() {
        LoginDataBean owner = Accounts.login();
        // Eleven sale posts: the page shows 10 at first, and the 11th arrives only after
        // scrolling.
        for (int k = 0; k < 11; k++) {
            HashMap<String, String> m = new HashMap<>();
            m.put("USER_ID", owner.getUser_id());
            m.put("TOKEN", owner.getToken());
            m.put("CONTENT", "出售瓜子" + k);
            Api.commonApi.toSale(m).blockingFirst();
        }
        // A second account logs in here; its result is not kept, and the owner's page is then
        // opened.
        Accounts.login();
        UserActivity u = start(UserActivity.class, new Intent().putExtra("userID", owner.getUser_id()));
        Device.until(() -> u.getAdapter().getItemCount() == 10);
        String p = owner.getPhone();
        // This screen masks differently from the mine page: for 13900000042 it expects
        // "手机号:139****0042", the first three digits, four stars, then the digits from index 7 on.
        until(u, R.id.userPhone, "手机号:" + p.substring(0, 3) + "****" + p.substring(7));
        assertEquals(owner.getName(), text(u, R.id.userName));

        tap(u, R.id.userPhone);
        // The tap shows an alert whose message starts with 还需确认邀请2名; its positive button opens
        // InviteActivity.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("还需确认邀请2名"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(InviteActivity.class.getName(), started(u));

        ((RecyclerView) u.findViewById(R.id.userRec)).scrollBy(0, 100000);
        // Scrolling far down triggers the next page, bringing the count from 10 to 11.
        Device.until(() -> u.getAdapter().getItemCount() == 11);

        HashMap<String, String> wx = new HashMap<>();
        // An account made through wxLogin with a unique OPENID (nanoTime) has no phone, so only
        // the bare mask is shown.
        wx.put("OPENID", "wx" + System.nanoTime());
        UserActivity noPhone = start(UserActivity.class, new Intent().putExtra("userID",
                Api.commonApi.wxLogin(wx).blockingFirst().getData().getUser_id()));
        until(noPhone, R.id.userPhone, "手机号:****");
    }

    @Test
    public void phoneShownInFullAndDialledOnceInvitationsAreDone() {
        LoginDataBean other = Accounts.login();
        LoginDataBean me = Accounts.login();
        // Two invited friends register, and the refreshed profile is stored in Preferences so the
        // screen sees the completed invitations.
        friendsRegister(me, 2);
        Preferences.INSTANCE.setUserProfile(Api.commonApi.getUserInfo(me.getUser_id(), me.getToken()).blockingFirst().getData());
        UserActivity u = start(UserActivity.class, new Intent().putExtra("userID", other.getUser_id()));
        until(u, R.id.userPhone, "手机号:" + other.getPhone());
        tap(u, R.id.userPhone);
        // The dial intent is read from the application's shadow rather than the activity's.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + other.getPhone(), dial.getDataString());
    }

    @Test
    public void vipPageSignsInSharesOpensBuyAndExchangesAfterConfirming() {
        LoginDataBean me = Accounts.login();
        VIPActivity vip = start(VIPActivity.class, new Intent());
        // A fresh account shows 0 points; signing in here also adds 10.
        until(vip, R.id.vipScore, "0");
        tap(vip, R.id.vipSignUp);
        until(vip, R.id.vipSignUp, "已签到");
        assertEquals("10", text(vip, R.id.vipScore));

        tap(vip, R.id.vipInvite);
        // Invite shares a web link ending in /invite/share/ followed by the user's token.
        assertTrue(((UMWeb) ShareAction.lastShared.media).url.endsWith("/invite/share/" + me.getToken()));
        tap(vip, R.id.vipCharge);
        Intent buy = shadowOf(vip).getNextStartedActivity();
        assertEquals(BuyVIPActivity.class.getName(), buy.getComponent().getClassName());
        // The buy screen is opened with identity "1".
        assertEquals("1", buy.getStringExtra("identity"));

        tap(vip, R.id.vipChange);
        // With only 10 points, the exchange is refused with the toast 积分不足300.
        press(DialogInterface.BUTTON_POSITIVE);
        Device.until(() -> "积分不足300".equals(toast()));
        // Three invited registrations add 300 points (310 in all); the exchange then leaves 310 −
        // 300 = 10 and shows an end date ending in 到期.
        friendsRegister(me, 3);
        tap(vip, R.id.vipChange);
        press(DialogInterface.BUTTON_POSITIVE);
        Device.until(() -> vip.findViewById(R.id.vipSecLinear).getVisibility() == View.VISIBLE);
        assertEquals("10", text(vip, R.id.vipScore));
        assertTrue(text(vip, R.id.vipEndDate).endsWith("到期"));
    }

    @Test
    public void vipIdentityShownAsBadge() {
        ImageView v = new ImageView(RuntimeEnvironment.getApplication());
        // judgeVIP: "1" hides the badge, "2" shows icon_vip and "3" shows icon_chaoji.
        CommonUtil.INSTANCE.judgeVIP(v, "1");
        assertEquals(View.GONE, v.getVisibility());
        CommonUtil.INSTANCE.judgeVIP(v, "2");
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(R.drawable.icon_vip, shadowOf(v.getDrawable()).getCreatedFromResId());
        CommonUtil.INSTANCE.judgeVIP(v, "3");
        assertEquals(R.drawable.icon_chaoji, shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void buyVipPlanNeedsPayMethodThenOrderAnsweredUnpaid() {
        Accounts.login();
        // The IO scheduler is swapped for a TestScheduler that is never advanced, so this first
        // screen's plan request never runs.
        RxJavaPlugins.setIoSchedulerHandler(s -> new TestScheduler()); // the plan list has not come yet
        BuyVIPActivity early = start(BuyVIPActivity.class, new Intent().putExtra("identity", "1"));
        // The reset comes before the second screen, so that screen loads its plans normally.
        RxJavaPlugins.reset();
        ((ViewGroup) ((ViewGroup) early.findViewById(R.id.buyVIPTab)).getChildAt(0)).getChildAt(1).performClick();
        // With no plans loaded, tapping the second tab selects nothing and the selected id stays
        // "".
        assertEquals("", early.getSelectID());
        BuyVIPActivity b = start(BuyVIPActivity.class, new Intent().putExtra("identity", "1"));
        assertEquals("普通会员", text(b, R.id.buyVIPLevel));
        // The default plan is one month for 30; the second tab switches to plan id "21", one month
        // for 98.
        until(b, R.id.buyVIPBuy, "立即以30元购买1个月");
        ((ViewGroup) ((ViewGroup) b.findViewById(R.id.buyVIPTab)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("21", b.getSelectID());
        assertEquals("立即以98元购买1个月", text(b, R.id.buyVIPBuy));
        RecyclerView rec = b.findViewById(R.id.buyRec);
        // Row 1 of the plan list is clicked only once its view holder is bound; it picks three
        // months for 268.
        Device.until(() -> rec.findViewHolderForAdapterPosition(1) != null);
        rec.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("立即以268元购买3个月", text(b, R.id.buyVIPBuy));

        tap(b, R.id.buyVIPBuy);
        // Buying with no payment method gives a toast; after the buyPayWxLinear row is chosen, the
        // order is placed and answered with 支付失败.
        assertEquals("请选择支付方式", toast());
        tap(b, R.id.buyPayWxLinear);
        tap(b, R.id.buyVIPBuy);
        Device.until(() -> "支付失败".equals(toast()));
    }
}
