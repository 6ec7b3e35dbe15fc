/*
 * Robolectric tests of the main screen's buy/sell feed, run against the API that Api.commonApi
 * reaches. They drive MainActivity through its tabs, the new-post dialog and StartSBActivity, then
 * check the feed pages, the unread badges, search, the display settings and the paged search
 * screen. Each test makes its own posts through PostTest.post and Accounts. It reads the feed
 * pages through the page, rows and row helpers. It waits with Device.until for asynchronous loads
 * rather than assuming they have finished. The setup before each test clears the area id and turns
 * image mode on, so filters and display mode start the same every time.
 */
package com.lorbevo.items;

import static com.lorbevo.items.PostTest.popup;
import static com.lorbevo.items.PostTest.post;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.flyco.tablayout.CommonTabLayout;
import com.lorbevo.items.activity.MainActivity;
import com.lorbevo.items.activity.SBActivity;
import com.lorbevo.items.activity.SearchActivity;
import com.lorbevo.items.activity.StartSBActivity;
import com.lorbevo.items.activity.TradeDetailActivity;
import com.lorbevo.items.entity.ClassEntity.LoginDataBean;
import com.lorbevo.items.entity.ClassEntity.SingleDataBean;
import com.lorbevo.items.fragment.IndexFragment;
import com.lorbevo.items.fragment.SBFragment;
import com.lorbevo.items.net.Api;
import com.lorbevo.items.util.Preferences;
import com.lorbevo.items.view.NavigationBar;
import host.Device;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main tabs and new post, the buy/sell feed, search. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Resetting the area id and image mode gives each test a known filter and display mode,
     * whatever an earlier test picked in the city dialog or the set dialog.
     */
    @Before
    public void device() {
        Device.server(0);
        Device.phone(RuntimeEnvironment.getApplication());
        Preferences.INSTANCE.setAreaID("");
        Preferences.INSTANCE.setEnableImage(true);
    }

    /**
     * Runs MainActivity through create, start and resume, so its fragments and views exist before
     * a test touches them.
     */
    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Fragment 0 of MainActivity is the IndexFragment that holds the SBFragment pages. Page 0
     * mixes both kinds of post, page 1 holds sales and page 2 holds buy requests, as the search
     * test's counts of 2, 1 and 1 show.
     */
    static SBFragment page(MainActivity m, int i) {
        return ((IndexFragment) m.getFragments().get(0)).getFragments().get(i);
    }

    static List<SingleDataBean> rows(SBFragment f) {
        return f.adapter.getData();
    }

    /**
     * Robolectric does not lay out views by itself, so the list is measured and laid out into a
     * 1000 by 8000 box first; without this, findViewHolderForAdapterPosition has no bound holder
     * to return.
     */
    static View row(RecyclerView r, int i) {
        r.measure(0, 0);
        r.layout(0, 0, 1000, 8000);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * The tab layout's first child holds one view per tab, so clicking its i-th child selects tab
     * i.
     */
    static void tab(MainActivity m, int i) {
        ((ViewGroup) ((CommonTabLayout) m.findViewById(R.id.mainTab)).getChildAt(0)).getChildAt(i).performClick();
    }

    @Test
    public void tabsNewPostRefreshesFeedAndTradeAndBackTwiceExits() {
        // A sale from another account gives the sale page at least one row before the new post is
        // made.
        post(Accounts.login(), "1", "出售旧电脑一批");
        LoginDataBean me = Accounts.login();
        // Clearing my messages first means the badge check further down starts from no unread
        // message.
        Api.commonApi.clearAllMsg(me.getUser_id(), me.getToken()).blockingFirst();
        MainActivity m = main();
        ViewPager pager = m.findViewById(R.id.mainViewPager);
        // Maps each tab index to the pager page it shows: tabs 1 and 2 both show page 1, so five
        // tabs cover four pages. Visiting 1, 2, 3, 4 and then 0 checks every entry.
        int[] pageOfTab = {0, 1, 1, 2, 3};
        for (int i : new int[] {1, 2, 3, 4, 0}) {
            tab(m, i);
            assertEquals(pageOfTab[i], pager.getCurrentItem());
        }
        tab(m, 0);
        SBFragment sale = page(m, 1);
        // Waits for the sale page's first load, so the refresh after the new post is a change that
        // can be observed.
        Device.until(() -> !rows(sale).isEmpty());

        m.findViewById(R.id.mainNew).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogNewSell).performClick();
        IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
        // The dialog's sell option starts StartSBActivity for a result under request code 100.
        // Robolectric does not deliver that result by itself, so it is fed back by hand further
        // down.
        assertEquals(100, started.requestCode);
        StartSBActivity s = Robolectric.buildActivity(StartSBActivity.class, started.intent).setup().get();
        ((EditText) s.findViewById(R.id.startSBContent)).setText("出售九成新叉车两台");
        ((NavigationBar) s.findViewById(R.id.startSBNav)).rightTextView.performClick();
        // Tapping the navigation bar's right text submits the post, and the screen finishes once
        // that is done.
        Device.until(s::isFinishing);
        // My newest sale is the post just made; its id is what both refreshed pages must show
        // first.
        String id = Api.commonApi.getTradeList("SALE", "0", me.getUser_id(), me.getToken()).blockingFirst().getData().get(0).getDemand_id();
        LoginDataBean other = Accounts.login();
        // Another user replies to the post, which should leave me an unread message. The profile
        // is then set back to me, since the fresh login in between is for someone else.
        Api.commonApi.replyToDemand(id, "我要", "0", other.getUser_id(), other.getToken()).blockingFirst();
        Preferences.INSTANCE.setUserProfile(me);
        CommonTabLayout tabs = m.findViewById(R.id.mainTab);
        // The tab 3 badge stays hidden until MainActivity receives the result below.
        assertNotEquals(View.VISIBLE, tabs.getMsgView(3).getVisibility());

        // Hands StartSBActivity's result code back to MainActivity; this is what makes the feed
        // pages reload and the badge update.
        shadowOf(m).receiveResult(started.intent, shadowOf(s).getResultCode(), null);
        Device.until(() -> !rows(sale).isEmpty() && rows(sale).get(0).getDemand_id().equals(id)
                && rows(page(m, 0)).get(0).getDemand_id().equals(id));
        Device.until(() -> tabs.getMsgView(3).getVisibility() == View.VISIBLE);
        // Only the tab 3 badge appears; the badge on tab 2 stays hidden.
        assertNotEquals(View.VISIBLE, tabs.getMsgView(2).getVisibility());
        row(sale.getView().findViewById(R.id.baseRec), 0).performClick();
        assertEquals(TradeDetailActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        // The first back press is consumed and shows the exit prompt toast without finishing the
        // activity; the second press finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(m.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        m.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(m.isFinishing());
    }

    @Test
    public void feedSearchesFiltersImageModeAndNotInterested() {
        LoginDataBean other = Accounts.login();
        // The nanoTime suffix makes the search word unique, so only this test's two posts match
        // it.
        String word = "批" + System.nanoTime();
        // Type "1" is a sale and "0" a buy request, as the pages each one lands on show below.
        String sale = post(other, "1", "出售钢材" + word), buy = post(other, "0", "求购钢材" + word);
        Accounts.login();
        MainActivity m = main();
        IndexFragment index = (IndexFragment) m.getFragments().get(0);
        EditText search = m.findViewById(R.id.saleSearch);
        search.setText(word);
        // The IME search action makes every page search for the word: two rows on the mixed page
        // and one each on the sale and buy pages.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Device.until(() -> rows(page(m, 0)).size() == 2 && rows(page(m, 1)).size() == 1 && rows(page(m, 2)).size() == 1);
        assertEquals(sale, rows(page(m, 1)).get(0).getDemand_id());
        assertEquals(buy, rows(page(m, 2)).get(0).getDemand_id());

        RecyclerView saleRec = page(m, 1).getView().findViewById(R.id.baseRec);
        // With image mode on, the row's image view is shown, and tapping the row opens SBActivity
        // with type "1".
        assertEquals(View.VISIBLE, row(saleRec, 0).findViewById(R.id.itemSBBGA).getVisibility());
        row(saleRec, 0).performClick();
        Intent open = shadowOf(m).getNextStartedActivity();
        assertEquals(SBActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("type"));

        // The set dialog's text option turns image mode off and also clears the search box, so the
        // sale page reloads with the unfiltered feed. The sale posted above is still its newest
        // row.
        m.findViewById(R.id.saleSet).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSetText).performClick();
        assertFalse(Preferences.INSTANCE.getEnableImage());
        Device.until(() -> search.getText().length() == 0 && rows(page(m, 1)).size() > 1);
        assertEquals(sale, rows(page(m, 1)).get(0).getDemand_id());
        // In text mode the row's image view is gone.
        assertEquals(View.GONE, row(saleRec, 0).findViewById(R.id.itemSBBGA).getVisibility());

        // Choosing popMoreDeal from the row's more menu removes the post from the top of the sale
        // page.
        row(saleRec, 0).findViewById(R.id.itemSBMore).performClick();
        popup(R.id.popMoreDeal);
        Device.until(() -> !rows(page(m, 1)).get(0).getDemand_id().equals(sale));

        m.findViewById(R.id.saleCity).performClick();
        // Picking position 2 in the city list sets area id "3".
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 0);
        assertEquals("3", index.getAreaID());
        m.findViewById(R.id.saleSet).performClick();
        // The time option sets the order to DATE. Under the new area filter, the buy page reloads
        // without the buy request posted above.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogSetTime).performClick();
        assertEquals("DATE", index.getOrderBy());
        Device.until(() -> rows(page(m, 2)).stream().noneMatch(r -> r.getDemand_id().equals(buy)));
    }

    @Test
    public void searchListsBuyPostsTenAPage() {
        LoginDataBean other = Accounts.login();
        String word = "页" + System.nanoTime();
        // Eleven buy requests and one sale share the word. A page of ten then leaves exactly one
        // request for the second page, and the sale must not appear at all.
        for (int i = 0; i < 11; i++) post(other, "0", "求购配件" + i + word);
        post(other, "1", "出售配件" + word);
        Accounts.login();
        Activity a = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("key", word).putExtra("type", "buy")).setup().get();
        RecyclerView rec = a.findViewById(R.id.baseRec);
        // The first page holds ten rows; scrolling far past the end loads the next page, which
        // adds the eleventh.
        Device.until(() -> rec.getAdapter().getItemCount() == 10);
        rec.scrollBy(0, 100000);
        Device.until(() -> rec.getAdapter().getItemCount() == 11);
        // Every loaded row has need_or_buy "0", so the "buy" type kept the sale out of both pages.
        assertTrue(((SearchActivity) a).adapter.getData().stream().allMatch(r -> r.getNeed_or_buy().equals("0")));
    }
}
