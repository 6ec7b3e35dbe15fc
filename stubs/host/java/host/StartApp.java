/*
 * The start, on the host stand-in: Robolectric plays the Android device. Starts the stand-in
 * server (port: system property server.port, default 8765), opens the launcher activity
 * SplashActivity as a user's tap would, and prints the screen it lands on.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lorbevo.items.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartApp {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Screen.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void launch() {
            Device.server(Integer.getInteger("server.port", 8765));
            Device.phone(RuntimeEnvironment.getApplication());
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent[] next = new Intent[1];
            Device.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
            Activity screen = Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
            Device.until(() -> true);
            System.out.println("Screen: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                System.out.println("Dialog:");
                print(d.getWindow().getDecorView());
            }
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> activityClass(Intent i) {
            try {
                return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private static void print(View v) {
            if (v.getVisibility() != View.VISIBLE) return;
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                System.out.println("  " + ((TextView) v).getText());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
