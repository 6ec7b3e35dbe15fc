/*
 * Tests posting a demand, reading another user's post and quoting on it, and handling replies on
 * one's own post, all under Robolectric with Device set up before each test. Posts and replies are
 * first created through Api.commonApi, then the screen under test is started and driven by clicks,
 * with results awaited through Device.until. Helpers idle the main looper after a click, wait for
 * a given toast text, run a click with voice input text supplied, click inside the latest popup
 * window, and lay out a RecyclerView so its row holders exist.
 */
package com.lorbevo.items;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import com.lorbevo.items.activity.SBActivity;
import com.lorbevo.items.activity.StartSBActivity;
import com.lorbevo.items.activity.TradeDetailActivity;
import com.lorbevo.items.activity.mine.InviteActivity;
import com.lorbevo.items.entity.ClassEntity.LoginDataBean;
import com.lorbevo.items.entity.ClassEntity.SingleDataBean;
import com.lorbevo.items.net.Api;
import com.lorbevo.items.view.NavigationBar;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.blankj.utilcode.util.Utils;
import com.lorbevo.items.util.Preferences;
import host.Device;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Posting, reading a post and quoting on it, managing one's own post. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {

    @Before
    public void device() {
        // Runs before each test, calling Device.server and then Device.phone on the application,
        // so each test starts from the same setup.
        Device.server(0);
        Device.phone(RuntimeEnvironment.getApplication());
    }

    static String post(LoginDataBean u, String type, String content) {
        // The six fields are copied into a mutable HashMap; the image URL and the coordinates
        // 31.2/121.4 are fixed for every seeded post.
        Map<String, String> m = new HashMap<>(Map.of("USER_ID", u.getUser_id(), "TOKEN", u.getToken(),
                "CONTENT", content, "IMAGES", "http://x/a.jpg", "LAT", "31.2", "LNG", "121.4"));
        // Type "1" posts a sale through toSale, and any other value posts a buy through toBuy; the
        // new demand's id is returned.
        return (type.equals("1") ? Api.commonApi.toSale(m) : Api.commonApi.toBuy(m)).blockingFirst().getData().getDemand_id();
    }

    static void toast(String text) {
        // The null check covers the time before any toast has been shown; the wait ends only on an
        // exact text match.
        Device.until(() -> ShadowToast.getLatestToast() != null && text.equals(((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(android.R.id.message)).getText().toString()));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted before the caller checks the
        // screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void voice(Activity a, int id) {
        // The iflytek.text property holds 好 only during the click and is cleared afterwards, so
        // later clicks are not affected; callers wait for the text to appear.
        System.setProperty("iflytek.text", "好");
        click(a, id);
        System.clearProperty("iflytek.text");
    }

    static void popup(int id) {
        // Clicks the view with that id in the content of the most recent popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    static View row(Activity a, int rec, int i) {
        RecyclerView r = a.findViewById(rec);
        // Measuring and laying out at 1000×4000 binds enough rows for
        // findViewHolderForAdapterPosition; an unbound position returns null and fails here.
        r.measure(0, 0);
        r.layout(0, 0, 1000, 4000);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void postRefusesBadLengthsThenStoresPhotosAndLocation() throws Exception {
        LoginDataBean me = Accounts.login();
        // A search for 螺纹钢 is recorded first, so the keyword row on the post screen has a chip to
        // offer.
        Api.commonApi.buySearch(new HashMap<>(Map.of("USER_ID", me.getUser_id(), "TOKEN", me.getToken(), "WORD", "螺纹钢"))).blockingFirst();
        StartSBActivity a = Robolectric.buildActivity(StartSBActivity.class,
                new Intent().putExtra("type", StartSBActivity.TYPE.BUY)).setup().get();
        EditText content = a.findViewById(R.id.startSBContent);
        View send = ((NavigationBar) a.findViewById(R.id.startSBNav)).rightTextView;
        // Three refusals in turn: empty content, five characters (too short), and 201 characters
        // (over the 200 limit).
        send.performClick();
        toast("请输入内容");
        content.setText("12345");
        send.performClick();
        toast("请再多说一点吧");
        // new char[201] is all '\0', and replacing it gives exactly 201 copies of 货, one over the
        // limit.
        content.setText(new String(new char[201]).replace('\0', '货'));
        send.performClick();
        toast("输入内容请限制在200字内");

        content.setText("求购一批");
        ViewGroup chips = a.findViewById(R.id.startSBFlow);
        Device.until(() -> chips.getChildCount() > 0);
        // Clicking the chip appends its word, turning 求购一批 into 求购一批螺纹钢.
        chips.findViewById(R.id.itemKeyword).performClick();
        assertEquals("求购一批螺纹钢", content.getText().toString());

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // A 20×20 JPEG in the public Pictures folder gives the picker an image to list at position
        // 0.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "p.jpg"))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        RecyclerView grid = a.findViewById(R.id.startSBBGA);
        // The photo grid must be laid out before child 0, the cell that opens the picker, exists
        // to click.
        grid.measure(0, 0);
        grid.layout(0, 0, 900, 300);
        grid.getChildAt(0).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        BGAPhotoPickerActivity picker = Robolectric.buildActivity(BGAPhotoPickerActivity.class, pick).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) root.getChildAt(0)).performItemClick(null, 0, 0);
        // Child 1 of the picker's root confirms the choice; its result is then delivered to the
        // post screen by hand with RESULT_OK.
        root.getChildAt(1).performClick();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        send.performClick();
        // Sending succeeds only once finishing, and the screen sets RESULT_OK for its caller.
        Device.until(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Page "0" of the user's BUY list is read back; its first entry has the chip text, an http
        // image and a latitude starting 31.2.
        SingleDataBean mine = Api.commonApi.getTradeList("BUY", "0", me.getUser_id(), me.getToken()).blockingFirst().getData().get(0);
        assertEquals("求购一批螺纹钢", mine.getContent());
        assertTrue(mine.getImages().startsWith("http"));
        assertTrue(mine.getLat().startsWith("31.2"));
    }

    @Test
    public void quoteOnAPostAndContactShareVoice() {
        LoginDataBean owner = Accounts.login();
        // The owner posts a buy (type "0"), so the viewer's nav button reads 联系买家.
        String id = post(owner, "0", "求购二手挖掘机一台");
        LoginDataBean me = Accounts.login();
        SBActivity a = Robolectric.buildActivity(SBActivity.class,
                new Intent().putExtra("demandID", id).putExtra("type", "0")).setup().get();
        TextView body = a.findViewById(R.id.sbDetailContent);
        Device.until(() -> body.getText().toString().equals("求购二手挖掘机一台"));
        NavigationBar nav = a.findViewById(R.id.sbNav);
        assertEquals("联系买家", nav.rightTextView.getText().toString());

        // Sending an empty quote through the dialog's normal option is refused with a toast.
        click(a, R.id.sbDetailSend);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSendNormal).performClick();
        toast("请输入报价内容");

        // The voice button fills the reply box with 好, and that text is then sent as the quote.
        voice(a, R.id.sbDetailReplyVoice);
        EditText reply = a.findViewById(R.id.sbDetailReplyContent);
        Device.until(() -> reply.getText().toString().equals("好"));
        click(a, R.id.sbDetailSend);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialogSendNormal).performClick();
        View mine = a.findViewById(R.id.sbDetailMineLinear);
        // The reply box is not cleared after sending; the box shows the sent text in the
        // sbDetailMineLinear section.
        Device.until(() -> mine.getVisibility() == View.VISIBLE);
        assertEquals("好", ((TextView) a.findViewById(R.id.sbDetailMineContent)).getText().toString());

        reply.setText("可以再谈");
        click(a, R.id.sbDetailSend);
        // A second send opens no new dialog; the latest dialog is still the first one.
        assertSame(d, ShadowDialog.getLatestDialog());
        // Polls the API until the viewer's me_responses holds exactly one item.
        Device.until(() -> Api.commonApi.getBuyDetail(id, me.getUser_id(), me.getToken()).blockingFirst()
                .getData().getMe_responses().getItems().size() == 1);

        // While need_invate_contacts is unset, contacting the owner shows an alert whose positive
        // button opens InviteActivity.
        nav.rightTextView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(InviteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // After need_invate_contacts is set to "0" and stored, the same button dials the owner,
        // and the intent is read from Utils.getApp().
        me.setNeed_invate_contacts("0");
        Preferences.INSTANCE.setUserProfile(me);
        nav.rightTextView.performClick();
        assertEquals("tel:" + owner.getPhone(), shadowOf(Utils.getApp()).getNextStartedActivity().getDataString());

        click(a, R.id.sbDetailShare);
        // The share popup's popMoreDeal item opens the share dialog; shareWX shares a web link
        // ending in demand_id plus the id.
        popup(R.id.popMoreDeal);
        ShadowDialog.getLatestDialog().findViewById(R.id.shareWX).performClick();
        assertTrue(((UMWeb) ShareAction.lastShared.media).url.endsWith("demand_id=" + id));
    }

    @Test
    public void customerServiceSendsPlainQuestion() {
        Accounts.login();
        // A demandID of "-1" opens the customer-service chat, titled 客服.
        SBActivity a = Robolectric.buildActivity(SBActivity.class, new Intent().putExtra("demandID", "-1")).setup().get();
        assertEquals("客服", ((NavigationBar) a.findViewById(R.id.sbNav)).titleTextView.getText().toString());
        ((EditText) a.findViewById(R.id.sbDetailReplyContent)).setText("怎么开通VIP");
        // Unlike a quote, this send opens no dialog; the message goes straight out and the mine
        // section appears.
        click(a, R.id.sbDetailSend);
        View mine = a.findViewById(R.id.sbDetailMineLinear);
        Device.until(() -> mine.getVisibility() == View.VISIBLE);
    }

    @Test
    public void ownPostRepliesBansAndDeals() {
        LoginDataBean me = Accounts.login();
        String id = post(me, "1", "出售库存钢管五十吨");
        // Two other accounts reply to the sale post, so the owner's list shows two rows.
        for (int i = 0; i < 2; i++) {
            LoginDataBean other = Accounts.login();
            Api.commonApi.replyToDemand(id, "报价" + i, "0", other.getUser_id(), other.getToken()).blockingFirst();
        }
        // The owner's profile is stored so the detail screen opens as that owner.
        Preferences.INSTANCE.setUserProfile(me);
        TradeDetailActivity a = Robolectric.buildActivity(TradeDetailActivity.class, new Intent().putExtra("demandID", id)).setup().get();
        RecyclerView rec = a.findViewById(R.id.tradeDetailRec);
        Device.until(() -> rec.getAdapter().getItemCount() == 2);

        EditText box = a.findViewById(R.id.tradeDetailReplyContent);
        // Refusals in order: empty box, then text with no reply target; choosing row 0 lets the
        // send go through and clears the box.
        click(a, R.id.tradeDetailSend);
        toast("请输入回复内容");
        box.setText("最低多少");
        click(a, R.id.tradeDetailSend);
        toast("请选择回复人");
        row(a, R.id.tradeDetailRec, 0).performClick();
        click(a, R.id.tradeDetailSend);
        Device.until(() -> box.getText().length() == 0);
        // The sent text becomes the first item of the first response, read back through the API.
        assertEquals("最低多少", Api.commonApi.getDemandDetail(id, me.getUser_id(), me.getToken()).blockingFirst()
                .getData().getResponses().get(0).getItems().get(0).getContent());

        row(a, R.id.tradeDetailRec, 0).performClick();
        box.setText("甲");
        row(a, R.id.tradeDetailRec, 1).performClick();
        box.setText("乙");
        // Switching rows swaps drafts: row 0 keeps 甲 after row 1 was given 乙.
        row(a, R.id.tradeDetailRec, 0).performClick();
        assertEquals("甲", box.getText().toString()); // each row keeps its own draft
        voice(a, R.id.tradeDetailReplyVoice);
        // Voice text is appended to the current draft: 甲 + 好 gives 甲好.
        Device.until(() -> box.getText().toString().equals("甲好"));
        click(a, R.id.tradeDetailShare);
        popup(R.id.popMoreDeal);
        ShadowDialog.getLatestDialog().findViewById(R.id.shareWXCircle).performClick();
        assertEquals("http://x/a.jpg", ((UMImage) ShareAction.lastShared.media).source);

        // Banning row 1 through its more menu and the confirm button removes it, leaving one row.
        row(a, R.id.tradeDetailRec, 1).findViewById(R.id.itemTradeDetailMore).performClick();
        popup(R.id.popMoreBan);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Device.until(() -> rec.getAdapter().getItemCount() == 1);

        // Closing a deal with the remaining row, after the confirm button, finishes the screen.
        row(a, R.id.tradeDetailRec, 0).findViewById(R.id.itemTradeDetailMore).performClick();
        popup(R.id.popMoreDeal);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Device.until(a::isFinishing);
    }
}
