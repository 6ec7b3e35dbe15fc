package com.lorbevo.items;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;
import com.lorbevo.items.activity.CollectActivity;
import com.lorbevo.items.activity.JoininActivity;
import com.lorbevo.items.activity.MainActivity;
import com.lorbevo.items.adapter.FindAdapter;
import com.lorbevo.items.entity.ClassEntity.LoginDataBean;
import com.lorbevo.items.entity.ClassEntity.SingleDataBean;
import com.lorbevo.items.fragment.FindFragment;
import com.lorbevo.items.net.Api;
import com.lorbevo.items.view.NavigationBar;
import host.Device;
import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The industry directory, joining it, collected entries. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
    @Before
    public void device() {
        Device.server(0);
        Device.phone(RuntimeEnvironment.getApplication());
    }

    /** Another user's directory entry, stored through the app's Api. */
    static SingleDataBean entry(String company, String area) {
        LoginDataBean u = Accounts.login();
        Map<String, String> m = new HashMap<>();
        m.put("USER_ID", u.getUser_id());
        m.put("TOKEN", u.getToken());
        m.put("AREA_ID", area);
        m.put("INDUSTRY_ID", "1");
        m.put("COMPANY_NAME", company);
        m.put("WEB_SITE", "http://example.com/" + company);
        return Api.commonApi.addIndustry(m).blockingFirst().getData();
    }

    static View tab(MainActivity main, int tab) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mainTab)).getChildAt(0);
        tabs.getChildAt(tab).performClick();
        return main.getFragments().get(tab > 2 ? tab - 1 : tab).getView();
    }

    static View row(View list, int position) {
        RecyclerView rec = list.findViewById(R.id.baseRec);
        rec.scrollToPosition(position);
        Device.until(() -> rec.findViewHolderForAdapterPosition(position) != null);
        return rec.findViewHolderForAdapterPosition(position).itemView;
    }

    static int icon(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void directoryFiltersPagesRevealsAndCollects() {
        String word = "店" + System.nanoTime();
        for (int i = 0; i < 11; i++) entry(word + i, "2");
        entry("杭" + word, "1");
        entry("沪" + word.substring(1), "2");
        LoginDataBean me = Accounts.verified();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View find = tab(main, 1);
        TextView type = find.findViewById(R.id.fragmentFindType);
        Device.until(() -> "炒货加工".equals(text(type)));
        assertEquals("行业名录上线", text(row(find, 0).findViewById(R.id.notifyTitle)));
        RecyclerView rec = find.findViewById(R.id.baseRec);
        FindAdapter rows = ((FindFragment) main.getFragments().get(1)).getAdapter();
        find.findViewById(R.id.fragmentFindArea).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Device.until(() -> rows.getItemCount() > 0 && rows.getData().get(0).getCompany_name().startsWith("沪"));
        EditText search = find.findViewById(R.id.fragmentFindSearch);
        search.setText(word);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Device.until(() -> rows.getItemCount() == 10 && rows.getData().get(0).getCompany_name().startsWith(word));

        View r = row(find, 1);
        assertEquals(View.GONE, r.findViewById(R.id.itemFindInfo).getVisibility());
        r.findViewById(R.id.itemFindShowInfo).performClick();
        Device.until(() -> row(find, 1).findViewById(R.id.itemFindInfo).getVisibility() == View.VISIBLE);
        assertEquals("当前剩余次数:4", toast());
        View shown = row(find, 1);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.itemFindCollect).getVisibility());
        assertEquals(R.drawable.icon_collected, icon(shown, R.id.itemFindCollect));
        shown.findViewById(R.id.itemFindCollect).performClick();
        Device.until(() -> icon(row(find, 1), R.id.itemFindCollect) == R.drawable.icon_collect);
        assertEquals("已取消收藏", toast());

        row(find, 1).findViewById(R.id.itemFindWeb).performClick();
        SingleDataBean b0 = rows.getData().get(0);
        assertEquals(b0.getWeb_site(), shadowOf(main).getNextStartedActivity().getDataString());
        Device.until(() -> "1".equals(Api.commonApi.viewDetail(b0.getU_i_id(), me.getUser_id(), me.getToken()).blockingFirst().getData().getClick_count()));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app opens the address
        row(find, 1).findViewById(R.id.itemFindWeb).performClick();
        assertEquals("无法打开该网址", toast());

        rec.scrollBy(0, 100000);
        Device.until(() -> rows.getItemCount() == 11);
        for (SingleDataBean b : rows.getData()) assertTrue(b.getCompany_name().startsWith(word));
        find.findViewById(R.id.fragmentFindType).performClick();
        ViewGroup flow = ShadowDialog.getLatestDialog().findViewById(R.id.dialogFilterFlow);
        flow.getChildAt(1).findViewById(R.id.itemFilter).performClick();
        Device.until(() -> search.getText().length() == 0 && "坚果批发".equals(text(type)));
    }

    @Test
    public void joiningStoresTheEntryWithItsQrCode() throws Exception {
        LoginDataBean me = Accounts.verified();
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        View find = tab(mc.get(), 1);
        find.findViewById(R.id.fragmentFindJoinin).performClick();
        JoininActivity j = Robolectric.buildActivity(JoininActivity.class, shadowOf(mc.get()).getNextStartedActivity()).setup().get();
        assertEquals(me.getPhone(), text(j.findViewById(R.id.joininPhone)));
        Device.until(() -> j.getAreaIDList().size() > 0);
        j.findViewById(R.id.joininAreaLinear).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        j.findViewById(R.id.joininIndustryLinear).performClick();
        Device.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialogFilterFlow) != null);
        View d = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) d.findViewById(R.id.dialogFilterFlow)).getChildAt(0).findViewById(R.id.itemFilter).performClick();
        ((ViewGroup) d.findViewById(R.id.dialogFilterFlow)).getChildAt(2).findViewById(R.id.itemFilter).performClick();
        d.findViewById(R.id.dialogFilterConfirm).performClick();
        ((EditText) j.findViewById(R.id.joininShopNo)).setText("炒货铺");
        ((EditText) j.findViewById(R.id.joininWx)).setText("wx1");
        ((EditText) j.findViewById(R.id.joininIntro)).setText("介绍");
        File png = new File(j.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        RecyclerView bga = j.findViewById(R.id.joininBGA);
        Device.until(() -> bga.getChildCount() > 0);
        bga.getChildAt(0).performClick();
        ArrayList<String> photos = new ArrayList<>(List.of(png.getPath()));
        shadowOf(j).receiveResult(shadowOf(j).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectedPhotos", photos));
        ((NavigationBar) j.findViewById(R.id.joininNav)).getRightTextView().performClick();
        Device.until(j::isFinishing);
        SingleDataBean e = Api.commonApi.getUserIndustry(me.getUser_id(), me.getToken()).blockingFirst().getData();
        assertEquals("2/1,3/炒货铺", e.getArea_id() + "/" + e.getIndustry_id() + "/" + e.getCompany_name());
        assertTrue(e.getQrcode_img().startsWith("http"));
        mc.pause().resume();
        Device.until(() -> icon(find, R.id.fragmentFindJoinin) == R.drawable.icon_info);
        find.findViewById(R.id.fragmentFindJoinin).performClick();
        JoininActivity again = Robolectric.buildActivity(JoininActivity.class, shadowOf(mc.get()).getNextStartedActivity()).setup().get();
        Device.until(() -> "上海市".equals(text(again.findViewById(R.id.joininArea))));
        assertEquals("炒货铺 已选择 " + e.getQrcode_img(), text(again.findViewById(R.id.joininShopNo)) + " "
                + text(again.findViewById(R.id.joininIndustry)) + " " + ((BGASortableNinePhotoLayout) again.findViewById(R.id.joininBGA)).getData().get(0));
    }

    @Test
    public void collectedEntriesArePaged() {
        String word = "藏" + System.nanoTime();
        List<SingleDataBean> es = new ArrayList<>();
        for (int i = 0; i < 11; i++) es.add(entry(word + i, "2"));
        LoginDataBean me = Accounts.verified();
        for (SingleDataBean e : es) Api.commonApi.collect(e.getU_i_id(), me.getUser_id(), me.getToken()).blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, 1).findViewById(R.id.fragmentFindCollect).performClick();
        CollectActivity c = Robolectric.buildActivity(CollectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Device.until(() -> c.getAdapter().getItemCount() == 10);
        assertEquals(word + 10, c.getAdapter().getData().get(0).getCompany_name());
        ((RecyclerView) c.findViewById(R.id.baseRec)).scrollBy(0, 100000);
        Device.until(() -> c.getAdapter().getItemCount() == 11);
        assertEquals(word + 0, c.getAdapter().getData().get(10).getCompany_name());
    }

    /** FindAdapter: contacts stay behind "show info" until viewed; collecting only on others' viewed entries. */
    @Test
    public void collectAndInfoVisibility() {
        LoginDataBean me = Accounts.login();
        CollectActivity c = Robolectric.buildActivity(CollectActivity.class).setup().get();
        View root = c.findViewById(android.R.id.content);
        Device.until(() -> root.findViewById(R.id.baseEmpty).getVisibility() == View.VISIBLE);
        List<SingleDataBean> beans = new ArrayList<>();
        for (String[] b : new String[][]{{me.getUser_id(), "1"}, {"x", "0"}, {"x", "1"}}) {
            SingleDataBean bean = new SingleDataBean();
            bean.setUser_id(b[0]);
            bean.set_view(Integer.parseInt(b[1]));
            beans.add(bean);
        }
        c.getAdapter().setData(beans);
        String seen = "";
        for (int i = 0; i < 3; i++) {
            View r = row(root, i);
            seen += r.findViewById(R.id.itemFindCollect).getVisibility() + "/" + r.findViewById(R.id.itemFindShowInfo).getVisibility()
                    + "/" + r.findViewById(R.id.itemFindInfo).getVisibility() + " ";
        }
        assertEquals("8/8/0 8/0/8 0/8/0 ", seen);
    }

    /** Kits.noEmpty in JoininActivity: the first blank required field (named by its hint) stops the submit. */
    @Test
    public void joiningRefusesABlankRequiredField() {
        LoginDataBean me = Accounts.login();
        JoininActivity j = Robolectric.buildActivity(JoininActivity.class).setup().get();
        NavigationBar nav = j.findViewById(R.id.joininNav);
        nav.getRightTextView().performClick();
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        ((TextView) j.findViewById(R.id.joininArea)).setText("上海市");
        ((TextView) j.findViewById(R.id.joininIndustry)).setText("已选择");
        ((EditText) j.findViewById(R.id.joininShopNo)).setText("铺");
        ((EditText) j.findViewById(R.id.joininWx)).setText("  ");
        nav.getRightTextView().performClick();
        assertEquals("微信号", ShadowToast.getTextOfLatestToast());
        ((EditText) j.findViewById(R.id.joininWx)).setText("wx");
        nav.getRightTextView().performClick();
        assertEquals("简介", ShadowToast.getTextOfLatestToast());
        assertFalse(j.isFinishing());
        assertEquals("0", Api.commonApi.getUserIndustry(me.getUser_id(), me.getToken()).blockingFirst().getResult());
    }
}
