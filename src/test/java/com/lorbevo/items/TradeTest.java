/*
 * Robolectric tests of the trade tab in MainActivity (the sales page, the purchases page and the
 * message list) and of what opening a push notification starts. Each test first builds its data on
 * the server with blocking Api.commonApi calls made as accounts from Accounts, using PostTest.post
 * for demands and quote for replies. It then builds MainActivity, reaches the tab's pages through
 * trade, and polls with Device.until, because replies arrive from other threads. TradeFragment's
 * own fragments 0, 1 and 2 are the sales page, the purchases page and the messages page. push
 * imitates a tapped notification by broadcasting to the app and idling the main looper.
 */
package com.lorbevo.items;

import static com.lorbevo.items.DirectoryTest.row;
import static com.lorbevo.items.DirectoryTest.text;
import static com.lorbevo.items.PostTest.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.flyco.tablayout.CommonTabLayout;
import com.lorbevo.items.activity.MainActivity;
import com.lorbevo.items.activity.SBActivity;
import com.lorbevo.items.activity.SysMessageDetailActivity;
import com.lorbevo.items.activity.TradeDetailActivity;
import com.lorbevo.items.entity.ClassEntity.LoginDataBean;
import com.lorbevo.items.fragment.TradeFragment;
import com.lorbevo.items.fragment.trade.InnerTradeFragment;
import com.lorbevo.items.fragment.trade.MessageFragment;
import com.lorbevo.items.net.Api;
import host.Device;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The trade inbox and opening a push notification. */
@RunWith(RobolectricTestRunner.class)
public class TradeTest {
    @Before
    public void device() {
        Device.server(0);
        Device.phone(RuntimeEnvironment.getApplication());
    }

    /**
     * Replies to a demand as user u, waits for the server, and returns the new reply id;
     * messagesOpenByKindAndReadAllClearsTheDot uses that id as the parent for replyToReply.
     */
    static String quote(LoginDataBean u, String demand, String text) {
        return Api.commonApi.replyToDemand(demand, text, "0", u.getUser_id(), u.getToken()).blockingFirst().getData().getResp_id();
    }

    static TradeFragment trade(MainActivity main) {
        // Selects tab 3 and takes entry 2 of MainActivity's fragments as the TradeFragment.
        DirectoryTest.tab(main, 3);
        return (TradeFragment) main.getFragments().get(2);
    }

    @Test
    public void tradePagesShowLatestReplyExpandAndDelete() {
        LoginDataBean a = Accounts.login(), b = Accounts.login(), me = Accounts.verified();
        // The nanoTime suffix makes the sale unique; because the server is shared across tests,
        // the wait below holds until this sale is row 0.
        String sale = post(me, "1", "出售红枣" + System.nanoTime());
        // Type "0" shows on the purchases page (fragment 1) and type "1" on the sales page, as the
        // assertions below expect.
        post(me, "0", "求购核桃");
        quote(a, sale, "一号报价");
        // b quotes last, so its text is the latest reply shown on the row and the count reads 2.
        quote(b, sale, "二号报价");
        TradeFragment tf = trade(Robolectric.buildActivity(MainActivity.class).setup().get());
        InnerTradeFragment sales = (InnerTradeFragment) tf.getFragments().get(0);
        View page = sales.getView();
        Device.until(() -> sale.equals(sales.getAdapter().getData().get(0).getDemand_id()));
        assertEquals("求购核桃", text(row(tf.getFragments().get(1).getView(), 0).findViewById(R.id.itemTradeContent)));
        assertEquals("二号报价", text(row(page, 0).findViewById(R.id.itemTradeResponseContent)));
        assertEquals("已有2人报价", text(row(page, 0).findViewById(R.id.itemTradeQuoteNum)));
        // The first tap expands the row (label "收起") and the second collapses it (label "展开");
        // afterwards the reply list is GONE but still holds both replies.
        for (String label : new String[]{"收起", "展开"}) {
            row(page, 0).findViewById(R.id.itemTradeExpand).performClick();
            Device.until(() -> label.equals(text(row(page, 0).findViewById(R.id.itemTradeExpand))));
        }
        RecyclerView replies = row(page, 0).findViewById(R.id.itemTradeRec);
        assertEquals(View.GONE, replies.getVisibility());
        assertEquals(2, replies.getAdapter().getItemCount());
        row(page, 0).findViewById(R.id.itemTradeMore).performClick();
        // More opens a popup; its deal item asks for confirmation, and the positive button deletes
        // the sale.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popMoreDeal).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.until(() -> sales.getAdapter().getItemCount() == 0);
        // The server's SALE list for me is empty too, so the delete reached the server and did not
        // only change the adapter.
        assertTrue(Api.commonApi.getTradeList("SALE", "0", me.getUser_id(), me.getToken()).blockingFirst().getData().isEmpty());
    }

    /** Messages: system ones first, then replies; a tap opens by kind and marks the row read; read-all hides the tab dot. */
    @Test
    public void messagesOpenByKindAndReadAllClearsTheDot() {
        LoginDataBean a = Accounts.login();
        String hers = post(a, "1", "出售松子");
        LoginDataBean me = Accounts.verified();
        String mine = post(me, "1", "出售杏仁");
        quote(a, mine, "我要杏仁");
        // me quotes a's post and a answers that quote, which gives me a reply-to-a-reply message;
        // with a's quote on mine and the system message, the list has 4 rows.
        Api.commonApi.replyToReply(hers, "松子还有", quote(me, hers, "松子多少钱"), a.getUser_id(), a.getToken()).blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MessageFragment mf = (MessageFragment) trade(main).getFragments().get(2);
        // The unread dot of tab 3, the trade tab.
        View dot = ((CommonTabLayout) main.findViewById(R.id.mainTab)).getMsgView(3);
        Device.until(() -> mf.getAdapter().getItemCount() == 4 && dot.getVisibility() == View.VISIBLE);
        View page = mf.getView();
        assertEquals("系统消息", text(row(page, 0).findViewById(R.id.itemMessageName)));
        assertEquals("欢迎使用", text(row(page, 0).findViewById(R.id.itemMessageContent)));
        assertEquals("松子还有", text(row(page, 2).findViewById(R.id.itemMessageContent)));
        // Each entry is an activity class, the intent extra key and its expected value: the system
        // message opens with msgID "1", a's post with demandID, my post with demandID.
        String[][] opens = {{SysMessageDetailActivity.class.getName(), "msgID", "1"},
                {SBActivity.class.getName(), "demandID", hers}, {TradeDetailActivity.class.getName(), "demandID", mine}};
        // Rows 0, 2 and 3 are opened, and they match the entries of opens in order.
        int[] at = {0, 2, 3};
        for (int i = 0; i < 3; i++) {
            int p = at[i];
            assertEquals(View.VISIBLE, row(page, p).findViewById(R.id.itemMessageAvatarRed).getVisibility());
            row(page, p).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i][0], next.getComponent().getClassName());
            assertEquals(opens[i][2], next.getStringExtra(opens[i][1]));
            // The read mark comes back from the server, so the red dot disappears only after a
            // wait.
            Device.until(() -> row(page, p).findViewById(R.id.itemMessageAvatarRed).getVisibility() == View.GONE);
            // Only the system message's detail screen is built; the other two intents are only
            // checked.
            if (i == 0) Robolectric.buildActivity(SysMessageDetailActivity.class, next).setup();
        }
        // The test waits for the server to report 3 unread before read-all, then expects "0"
        // afterwards.
        Device.until(() -> "3".equals(Api.commonApi.getUnreadCount(me.getUser_id(), me.getToken()).blockingFirst().getData().getMsg_count()));
        page.findViewById(R.id.messageReadAll).performClick();
        Device.until(() -> dot.getVisibility() == View.GONE);
        assertEquals("0", Api.commonApi.getUnreadCount(me.getUser_id(), me.getToken()).blockingFirst().getData().getMsg_count());
    }

    static void push(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the package delivers the broadcast only to this app's receivers.
        app.sendBroadcast(new Intent("com.alibaba.push2.action.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .putExtra("type", "notification_opened").putExtra("title", "新报价").putExtra("summary", "有人报价").putExtra("extra", extra));
        // Runs the receiver, so the activity it starts can be read from the application
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openedPushOpensMyTradeOrThePost() {
        LoginDataBean a = Accounts.login();
        String hers = post(a, "1", "出售榛子");
        LoginDataBean me = Accounts.verified();
        String mine = post(me, "0", "求购榛子");
        Application app = RuntimeEnvironment.getApplication();
        // self "1" marks the demand as the user's own and opens TradeDetailActivity; "0" opens
        // SBActivity for someone else's post.
        push("{\"self\":\"1\",\"demand_id\":" + mine + "}");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(TradeDetailActivity.class.getName(), next.getComponent().getClassName());
        TradeDetailActivity t = Robolectric.buildActivity(TradeDetailActivity.class, next).setup().get();
        Device.until(() -> "求购榛子".equals(text(t.findViewById(R.id.tradeDetailContent))));
        push("{\"self\":\"0\",\"demand_id\":" + hers + "}");
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(SBActivity.class.getName(), next.getComponent().getClassName());
        SBActivity sb = Robolectric.buildActivity(SBActivity.class, next).setup().get();
        Device.until(() -> "出售榛子".equals(text(sb.findViewById(R.id.sbDetailContent))));
    }
}
