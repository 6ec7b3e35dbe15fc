/*
 * Robolectric tests of the verify screens: VerifyActivity counts down the friend confirmations
 * still needed, and VerifySuccessActivity offers categories to choose. Setup starts the shared
 * server and grants the device conditions. cats reads the category list straight from the server,
 * so the tests can set it up beforehand and check it afterwards.
 */
package com.lorbevo.items;

import static com.lorbevo.items.LaunchTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;
import com.lorbevo.items.activity.ContactActivity;
import com.lorbevo.items.activity.MainActivity;
import com.lorbevo.items.activity.signin.VerifyActivity;
import com.lorbevo.items.activity.signin.VerifySuccessActivity;
import com.lorbevo.items.entity.ClassEntity.LoginDataBean;
import com.lorbevo.items.entity.ClassEntity.SingleDataBean;
import com.lorbevo.items.net.Api;
import com.lorbevo.items.util.Preferences;
import com.lorbevo.items.view.LkxFlowLayout;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMWeb;
import host.Device;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    @Before
    public void setUp() {
        Device.server(0);
        Device.phone(RuntimeEnvironment.getApplication());
    }

    /** The count shows; two friends confirm; at 0 it logs in, stores the area, opens VerifySuccess. */
    @Test
    public void friendsBringCountToZero() {
        LoginDataBean me = Accounts.login();
        // An empty area id makes the later non-empty check prove that the verify step stored one.
        Preferences.INSTANCE.setAreaID("");
        VerifyActivity a = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        TextView count = a.findViewById(R.id.verifyNumber);
        // A fresh login starts with 2 confirmations needed.
        Device.until(() -> count.getText().toString().equals("当前还需2位好友认证"));
        a.findViewById(R.id.includeContacts).performClick();
        assertEquals(ContactActivity.class.getName(), next(a));
        a.findViewById(R.id.includeShare).performClick();
        // The share button shares a web link that ends with the user's token.
        assertTrue(((UMWeb) ShareAction.lastShared.media).url.endsWith(me.getToken()));
        // The two confirmations exist on the server before the check is tapped, so the check sees
        // a count of 0.
        Accounts.friends(me);
        a.findViewById(R.id.verifyCheck).performClick();
        assertEquals(VerifySuccessActivity.class.getName(), next(a));
        assertEquals("当前还需0位好友认证", count.getText().toString());
        assertFalse(Preferences.INSTANCE.getAreaID().isEmpty());
        assertTrue(a.isFinishing());
    }

    /** Only unselected categories are offered; a tick toggles it on the server; Go opens Main. */
    @Test
    public void pickCategories() {
        LoginDataBean me = Accounts.verified();
        List<SingleDataBean> all = cats(me);
        // With the first category already selected on the server, the flow should show every other
        // one, starting at index 1.
        Api.commonApi.addDeleteCate(all.get(0).getCat_id(), me.getUser_id(), me.getToken()).blockingFirst();
        VerifySuccessActivity a = Robolectric.buildActivity(VerifySuccessActivity.class).setup().get();
        LkxFlowLayout flow = a.findViewById(R.id.verifySuccessFlow);
        Device.until(() -> flow.getChildCount() == all.size() - 1);
        CheckBox box = flow.getChildAt(0).findViewById(R.id.itemSelectBrand);
        assertEquals(all.get(1).getName(), box.getText().toString());
        box.performClick();
        // Ticking the box makes the server mark that category as selected ("1").
        Device.until(() -> cats(me).get(1).getSelected().equals("1"));
        a.findViewById(R.id.verifySuccessGo).performClick();
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    /**
     * Blocks on the server for this user's categories, each with its selected flag.
     */
    static List<SingleDataBean> cats(LoginDataBean me) {
        return Api.commonApi.getCateList(me.getUser_id(), me.getToken()).blockingFirst().getData();
    }
}
