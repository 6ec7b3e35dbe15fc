/*
 * Robolectric tests of SplashActivity's routing. Each test sets the login state, builds the splash
 * screen and uses next to read which activity it starts. A logged-out user goes to LoginActivity.
 * A verified stored login goes to MainActivity and has an area id stored; an unverified one goes
 * to VerifyActivity. When permissions are refused, routing still goes to login and the stored city
 * becomes the failure text.
 */
package com.lorbevo.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import host.Device;
import com.lorbevo.items.activity.MainActivity;
import com.lorbevo.items.activity.SplashActivity;
import com.lorbevo.items.activity.signin.LoginActivity;
import com.lorbevo.items.activity.signin.VerifyActivity;
import com.lorbevo.items.util.Preferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void newUserIsRoutedToLogin() {
        Device.server(0);
        Device.phone(RuntimeEnvironment.getApplication());
        // Logging out removes any stored user, so splash can only route to login.
        Preferences.INSTANCE.logout();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), next(splash.get()));
    }

    /** Stored login: area id stored, then Main when verified, Verify otherwise. */
    @Test
    public void loggedInUserGetsAreaAndIsRoutedByVerification() {
        Device.server(0);
        Device.phone(RuntimeEnvironment.getApplication());
        Accounts.verified();
        // Clearing the area id first shows that the splash run itself stores one.
        Preferences.INSTANCE.setAreaID("");
        assertEquals(MainActivity.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        assertFalse(Preferences.INSTANCE.getAreaID().isEmpty());
        // A fresh login is set without verification, so the next splash run routes to
        // VerifyActivity.
        Accounts.login();
        assertEquals(VerifyActivity.class.getName(), next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
    }

    /** Permissions refused, so no fix: the city reads 定位失败 and routing goes on. */
    @Test
    public void withoutFixCityFailsAndRoutingGoesOn() {
        Device.server(0);
        Preferences.INSTANCE.logout();
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Answering request 1 with no permissions and no grant results acts as a refusal.
        s.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(LoginActivity.class.getName(), next(s));
        assertEquals("定位失败", Preferences.INSTANCE.getCity());
    }

    /**
     * Polls the shadow's queue of started activities until an intent names a component, and
     * returns that class name. Each poll removes the intent it reads, so a later call sees only
     * activities started after it.
     */
    static String next(Activity a) {
        Intent[] next = new Intent[1];
        // Skips the permission request, which names no activity.
        Device.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0].getComponent().getClassName();
    }
}
