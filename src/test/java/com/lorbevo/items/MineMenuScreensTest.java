/*
 * Robolectric tests of the screens behind the Mine menu: invitations and friend confirmations, the
 * phone-book contact list, brand ticks, my deal/quote/viewed lists, settings, the web terms pages
 * and the add-business screen. Most tests create accounts with Accounts and set up server state
 * through the CommonApi in api. They then open an activity with open and read list rows through
 * row and text, which wait for asynchronous loads. PhoneBook is registered as the contacts
 * provider, so ContactActivity reads the rows a test inserts. toast reads the text of either kind
 * of toast.
 */
package com.lorbevo.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.lorbevo.items.activity.ContactActivity;
import com.lorbevo.items.activity.WebActivity;
import com.lorbevo.items.activity.mine.AddBusinessActivity;
import com.lorbevo.items.activity.mine.InviteActivity;
import com.lorbevo.items.activity.mine.MineBrandActivity;
import com.lorbevo.items.activity.mine.MineListActivity;
import com.lorbevo.items.activity.mine.SettingActivity;
import com.lorbevo.items.activity.signin.LoginActivity;
import com.lorbevo.items.adapter.ContactAdapter;
import com.lorbevo.items.entity.ClassEntity;
import com.lorbevo.items.entity.ClassEntity.LoginDataBean;
import com.lorbevo.items.net.Api;
import com.lorbevo.items.net.CommonApi;
import com.lorbevo.items.util.CacheUtil;
import com.lorbevo.items.util.Preferences;
import com.lorbevo.items.view.NavigationBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMWeb;
import host.Device;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Invitations, contacts, brands, my lists, settings, terms pages, add business. */
@RunWith(RobolectricTestRunner.class)
public class MineMenuScreensTest {
    /**
     * The Robolectric application, used as the context for the content resolver, cache files and
     * adapters.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in device only after Device.server has run.
     */
    private CommonApi api;

    @Before
    public void device() {
        Device.server(0);
        Device.phone(app);
        api = Api.commonApi;
    }

    /**
     * Builds c with intent i, where null means no intent, and runs it through to resumed.
     */
    private static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Row i of the list once it holds n rows. */
    private static View row(RecyclerView rec, int i, int n) {
        // Waits for both the item count n and a bound holder at i, because the adapter can report
        // its items before a view holder exists for position i.
        Device.until(() -> rec.getAdapter().getItemCount() == n && rec.findViewHolderForAdapterPosition(i) != null);
        return rec.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The latest toast's text: ToastUtils shows it in its own view, Toast.makeText as plain text. */
    private static String toast() {
        // Null before any toast is shown, and then the plain text getter is used.
        Toast t = ShadowToast.getLatestToast();
        return t == null || t.getView() == null ? ShadowToast.getTextOfLatestToast() : text(t.getView(), android.R.id.message);
    }

    @Test
    public void inviteTabSharesAndConfirmTabAnswersRequests() {
        // Two users invite me, so my confirm list holds two requests, with a's first.
        LoginDataBean a = Accounts.login(), b = Accounts.login(), me = Accounts.login();
        for (LoginDataBean f : new LoginDataBean[] {a, b})
            api.sendInvite(me.getUser_id(), me.getPhone(), f.getUser_id(), f.getToken()).blockingFirst();
        InviteActivity act = open(InviteActivity.class, null);
        act.findViewById(R.id.includeContacts).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isInvite", false));
        act.findViewById(R.id.includeShare).performClick();
        // The shared web link must end with my token, which ties the invitation to me.
        assertTrue(((UMWeb) ShareAction.lastShared.media).url.endsWith("/" + me.getToken()));

        ((ViewPager) act.findViewById(R.id.inviteViewPager)).setCurrentItem(1);
        RecyclerView rec = act.findViewById(R.id.baseRec);
        assertTrue(text(row(rec, 0, 2), R.id.itemConfirmContent).contains(a.getPhone()));
        View first = row(rec, 0, 2), second = row(rec, 1, 2);
        TestScheduler io = new TestScheduler(); // both taps before either answer; answers in the order asked
        // Sending io work to the manual scheduler holds both requests, so both taps happen first.
        // The handler is reset before triggerActions, so the queued calls run in click order and
        // later io work runs normally.
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        first.findViewById(R.id.itemConfirmConfirm).performClick();
        second.findViewById(R.id.itemConfirmIgnore).performClick();
        RxJavaPlugins.reset();
        io.triggerActions();
        // Both rows leave the list, and the toast from the ignore answer is the last one shown.
        Device.until(() -> rec.getAdapter().getItemCount() == 0 && "已忽略".equals(toast()));
        assertTrue(api.getConfirmList(me.getUser_id(), me.getToken()).blockingFirst().getData().isEmpty());
        // a's request counts as confirmed (a needs one friend less); b's was ignored
        assertEquals("1", api.getUserInfo(a.getUser_id(), a.getToken()).blockingFirst().getData().getNeed_valid_contacts());
        assertEquals("2", api.getUserInfo(b.getUser_id(), b.getToken()).blockingFirst().getData().getNeed_valid_contacts());
    }

    /** The phone book: rows inserted through the ContentResolver, read back by ContactActivity's query. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Every inserted row, in insertion order. query returns all of them and ignores the
         * selection, arguments and sort order.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues v) { rows.add(v); return uri; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] cols, String s, String[] a, String o) {
            // Fills only the requested columns from each stored row; a column that a row lacks
            // comes back as null.
            MatrixCursor c = new MatrixCursor(cols);
            for (ContentValues v : rows) {
                Object[] r = new Object[cols.length];
                for (int i = 0; i < cols.length; i++) r[i] = v.get(cols[i]);
                c.addRow(r);
            }
            return c;
        }
    }

    /**
     * The insert goes through the app's resolver, so it reaches PhoneBook only after PhoneBook is
     * registered for the contacts authority.
     */
    private void contact(String name, String phone) {
        ContentValues v = new ContentValues();
        v.put(Phone.DISPLAY_NAME, name);
        v.put(Phone.NUMBER, phone);
        app.getContentResolver().insert(Phone.CONTENT_URI, v);
    }

    @Test
    public void contactsUploadedListedAndInvited() {
        LoginDataBean friend = Accounts.login(), me = Accounts.login();
        String stranger = Accounts.phone();
        // Must run before any contact call, or the inserts have no provider to reach.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        contact("老王", friend.getPhone());
        // The stranger's number is stored with a space after the first three digits. The invite
        // list below shows it without the space.
        contact("小李", stranger.substring(0, 3) + " " + stranger.substring(3));

        RecyclerView rec = open(ContactActivity.class, null).findViewById(R.id.contactRec);
        // Row 0 is the registered friend. Row 1 is the stranger, who in the plain list shows the
        // unregistered mark and no invite button.
        assertEquals("老王", text(row(rec, 0, 2), R.id.itemContactName));
        assertEquals(View.VISIBLE, row(rec, 1, 2).findViewById(R.id.itemContactUnregist).getVisibility());
        assertEquals(View.GONE, row(rec, 1, 2).findViewById(R.id.itemContactInvite).getVisibility());
        // Inviting the friend changes the button text and puts a request from me first on the
        // friend's confirm list.
        row(rec, 0, 2).findViewById(R.id.itemContactInvite).performClick();
        Device.until(() -> text(row(rec, 0, 2), R.id.itemContactInvite).equals("已邀请"));
        assertEquals(me.getUser_id(),
                api.getConfirmList(friend.getUser_id(), friend.getToken()).blockingFirst().getData().get(0).getFrom_user_id());

        // With isInvite set, the list holds only the unregistered stranger, who can be invited
        // once; after that the button is disabled.
        RecyclerView inv = open(ContactActivity.class, new Intent().putExtra("isInvite", true)).findViewById(R.id.contactRec);
        assertEquals(stranger, text(row(inv, 0, 1), R.id.itemContactPhone));
        row(inv, 0, 1).findViewById(R.id.itemContactInvite).performClick();
        Device.until(() -> text(row(inv, 0, 1), R.id.itemContactInvite).equals("已邀请"));
        assertFalse(row(inv, 0, 1).findViewById(R.id.itemContactInvite).isEnabled());
    }

    @Test
    public void invitedContactRowsCannotBeInvitedAgain() {
        // Binds one row already marked as sent, in both invite modes. Either way the button reads
        // as invited and is disabled.
        ContactAdapter adapter = new ContactAdapter(app);
        ClassEntity.Response r = new ClassEntity.Response();
        r.setSend(true);
        r.setUser_id("7");
        List<ClassEntity.Response> list = new ArrayList<>();
        list.add(r);
        adapter.setData(list);
        for (boolean invite : new boolean[] {true, false}) {
            adapter.setInvite(invite);
            SimpleRecAdapter.ViewHolder h = adapter.createViewHolder(new FrameLayout(app), 0);
            adapter.onBindViewHolder(h, 0);
            assertEquals("已邀请", text(h.itemView, R.id.itemContactInvite));
            assertFalse(h.itemView.findViewById(R.id.itemContactInvite).isEnabled());
        }
    }

    @Test
    public void brandTickTogglesOnServer() {
        LoginDataBean me = Accounts.login();
        MineBrandActivity act = open(MineBrandActivity.class, null);
        RecyclerView left = act.findViewById(R.id.brandLeftRec), right = act.findViewById(R.id.brandRightRec);
        // The server's category tree supplies the expected row counts. Clicking left row 1 fills
        // the right list with that category's items.
        List<ClassEntity.SingleDataBean> tree = api.getCategoryTree(me.getUser_id(), me.getToken()).blockingFirst().getData();
        row(left, 1, tree.size()).performClick();
        List<ClassEntity.SingleDataBean> items = tree.get(1).getItems();
        assertEquals(items.get(0).getName(), text(row(right, 0, items.size()), R.id.itemBrandRightName));
        // Two taps tick and then untick the first item. After each tap the check box follows, and
        // the server reports selected as "1" and then "0".
        for (String want : new String[] {"1", "0"}) {
            row(right, 0, items.size()).performClick();
            Device.until(() -> ((CompoundButton) row(right, 0, items.size()).findViewById(R.id.itemBrandRightCheck)).isChecked() == want.equals("1"));
            assertEquals(want, api.getCategoryTree(me.getUser_id(), me.getToken()).blockingFirst().getData().get(1).getItems().get(0).getSelected());
        }
    }

    /**
     * Opens MineListActivity for type, checks the navigation title, waits for rows, and returns
     * each row's content text in list order.
     */
    private List<String> mineList(String type, String title) {
        MineListActivity act = open(MineListActivity.class, new Intent().putExtra("type", type));
        assertEquals(title, ((NavigationBar) act.findViewById(R.id.mainListNav)).getTitleTextView().getText().toString());
        RecyclerView rec = act.findViewById(R.id.baseRec);
        Device.until(() -> rec.getAdapter().getItemCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rec.getAdapter().getItemCount(); i++) rows.add(text(row(rec, i, rec.getAdapter().getItemCount()), R.id.itemTradeContent));
        return rows;
    }

    @Test
    public void mineListsShowDealsQuotesAndViewed() {
        LoginDataBean seller = Accounts.login();
        String tag = "货" + System.nanoTime();
        String[] ids = new String[3];
        // Three sales by the seller, with contents tag0, tag1 and tag2.
        for (int i = 0; i < 3; i++) {
            Map<String, String> m = new HashMap<>();
            m.put("USER_ID", seller.getUser_id());
            m.put("TOKEN", seller.getToken());
            m.put("CONTENT", tag + i);
            ids[i] = api.toSale(m).blockingFirst().getData().getDemand_id();
        }
        LoginDataBean me = Accounts.login();
        // Viewing sale 0, bidding on sales 1 and 2, and the seller dealing sale 2 give each list
        // its own set. DEAL holds only tag2, RELATED holds tag1 and tag2, and the viewed list
        // (null type) holds only tag0.
        api.getSellDetail(ids[0], me.getUser_id(), me.getToken()).blockingFirst();
        for (int i = 1; i < 3; i++) api.replyToDemand(ids[i], "出价100", "0", me.getUser_id(), me.getToken()).blockingFirst();
        api.deal(ids[2], seller.getUser_id(), seller.getToken()).blockingFirst();

        assertEquals(List.of(tag + 2), mineList("DEAL", "已成交"));
        List<String> related = mineList("RELATED", "已出价");
        assertTrue(related.size() == 2 && related.containsAll(List.of(tag + 1, tag + 2)));
        assertEquals(List.of(tag + 0), mineList(null, "浏览过"));
    }

    /**
     * Confirms the latest alert dialog, then runs the main looper until idle so the confirmed
     * action finishes before the next assertion.
     */
    private static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsEachApplied() throws Exception {
        LoginDataBean me = Accounts.login();
        CloudPushService push = PushServiceFactory.getCloudPushService();
        // Binds the push account and a tag for my id, so the logout below can be seen to unbind
        // both.
        push.bindAccount(me.getUser_id(), null);
        push.bindTag(1, new String[] {me.getUser_id()}, "", null);
        Preferences.INSTANCE.setEnableImage(true);
        // Emptying the cache first leaves the new 3 × 1024 = 3072-byte file as its only content,
        // so the size reads 3K.
        CacheUtil.INSTANCE.clearAllCache(app);
        File cached = new File(app.getCacheDir(), "pic.jpg");
        try (RandomAccessFile f = new RandomAccessFile(cached, "rw")) { f.setLength(3 * 1024); }
        SettingActivity act = open(SettingActivity.class, null);
        assertEquals("3K", text(act.getWindow().getDecorView(), R.id.setCacheSize));
        act.findViewById(R.id.setCache).performClick();
        yes();
        assertFalse(cached.exists());
        assertEquals("0K", text(act.getWindow().getDecorView(), R.id.setCacheSize));
        assertEquals("1.0", text(act.getWindow().getDecorView(), R.id.setVersionCode));
        act.findViewById(R.id.setVersion).performClick();
        assertEquals("当前已是最新版本", toast());
        act.findViewById(R.id.setImageEnableSwitch).performClick();
        assertFalse(Preferences.INSTANCE.getEnableImage());
        Preferences.INSTANCE.setEnableImage(true);

        // The sync picks up the nickname set in these properties, as the name check below shows.
        // The nanoTime uid keeps each run distinct.
        System.setProperty("umeng.uid", "wx" + System.nanoTime());
        System.setProperty("umeng.name", "微信昵称");
        act.findViewById(R.id.setSyncLinear).performClick();
        Device.until(() -> "已同步信息".equals(toast()));
        assertEquals("微信昵称", Preferences.INSTANCE.getUserName());
        System.setProperty("umeng.name", "新昵称");
        // Resetting toasts makes the wait below see only the second sync's toast, which has a
        // changed nickname that must replace the stored name.
        ShadowToast.reset();
        act.findViewById(R.id.setSyncLinear).performClick();
        Device.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("新昵称", Preferences.INSTANCE.getUserName());
        System.clearProperty("umeng.uid");
        System.clearProperty("umeng.name");

        act.findViewById(R.id.setLicence).performClick();
        assertEquals("服务协议和隐私政策", shadowOf(act).getNextStartedActivity().getStringExtra("title"));
        String uid = Preferences.INSTANCE.getUserID();
        // Binds a tag for the stored user id, which the logout must remove.
        push.bindTag(1, new String[] {uid}, "", null);
        act.findViewById(R.id.setLogout).performClick();
        yes();
        assertNull(push.account);
        assertFalse(push.tags.contains(uid));
        assertFalse(Preferences.INSTANCE.isLogin());
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Login must start as a new task that clears the old one, so back cannot return to the
        // settings screen.
        int fresh = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(fresh, next.getFlags() & fresh);
    }

    @Test
    public void cacheSizeText() throws Exception {
        CacheUtil.INSTANCE.clearAllCache(app);
        assertEquals("0K", CacheUtil.INSTANCE.getTotalCacheSize(app));
        // 512 KB reads 512K, 1536 KB reads 1.5MB and 1536 MB reads 1.5GB. The same file is resized
        // each time, so the total is always that one file.
        long[] sizes = {512 * 1024, 1536 * 1024, 1536L * 1024 * 1024};
        String[] texts = {"512K", "1.5MB", "1.5GB"};
        for (int i = 0; i < 3; i++) {
            try (RandomAccessFile f = new RandomAccessFile(new File(app.getCacheDir(), "c.bin"), "rw")) { f.setLength(sizes[i]); }
            assertEquals(texts[i], CacheUtil.INSTANCE.getTotalCacheSize(app));
        }
        // Deletes the large file so it does not stay in the cache directory.
        CacheUtil.INSTANCE.clearAllCache(app);
    }

    @Test
    public void webPageRequestedForEachKnownTitle() {
        // Each known title must load its own page, checked through the WebView's last loaded URL.
        String[][] pages = {{"服务协议和隐私政策", "http://app.example/html/privacy"}, {"注册协议", "http://app.example/html/agreement"}};
        for (String[] p : pages) {
            WebActivity act = open(WebActivity.class, new Intent().putExtra("title", p[0]));
            assertEquals(p[1], shadowOf((WebView) act.findViewById(R.id.web)).getLastLoadedUrl());
        }
    }

    /** Large text: the title bar's title grows once, as any sp text does. */
    @Test
    @Config(fontScale = 2f)
    public void webPageTitleFollowsFontScale() {
        NavigationBar bar = open(WebActivity.class, new Intent().putExtra("title", "注册协议")).findViewById(R.id.webNav);
        // applyDimension turns 18 sp into pixels with the current metrics, which already include
        // the font scale of 2; one pixel of difference is allowed.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, bar.getResources().getDisplayMetrics()),
                bar.getTitleTextView().getTextSize(), 1);
    }

    @Test
    public void addBusinessOpens() {
        Activity act = open(AddBusinessActivity.class, null);
        assertFalse(act.isFinishing());
        // The navigation bar is the first child of the layout's root view.
        View bar = ((android.view.ViewGroup) ((android.view.ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("添加商家", ((NavigationBar) bar).getTitleTextView().getText().toString());
    }
}
