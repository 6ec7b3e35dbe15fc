/*
 * Part of the host stand-in: Robolectric plays the Android device here. These are the device's
 * conditions a user's phone would supply (granted permissions, a GPS fix), the stand-in server on
 * loopback, and running the main looper while replies arrive. Used by StartApp and by the tests.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import android.os.SystemClock;
import java.util.function.BooleanSupplier;
import stubserver.StubServer;

public final class Device {
    private Device() {}

    /** Starts the stand-in server once per JVM (port 0: a free one) and points the app's base URL at it. */
    public static void server(int port) {
        if (System.getProperty("api.base.url") == null) {
            StubServer s = StubServer.start(port);
            System.setProperty("api.base.url", "http://127.0.0.1:" + s.port() + "/");
        }
    }

    /** Grants the permissions SplashActivity asks for and feeds the GPS a fix. */
    public static void phone(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Like a phone's GPS it keeps reporting (each second): AMap waits for a fix that comes
        // after it starts listening, so one fix would serve only the first request in the JVM.
        Handler gps = new Handler(Looper.getMainLooper());
        gps.post(new Runnable() {
            @Override public void run() {
                Location l = new Location(LocationManager.GPS_PROVIDER);
                l.setLatitude(31.2304);
                l.setLongitude(121.4737);
                l.setAccuracy(5);
                l.setTime(System.currentTimeMillis());
                l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(lm).simulateLocation(l);
                gps.postDelayed(this, 1000);
            }
        });
        if (!located) {
            // AMap's first client in a process locates by network alone and, without cell or wifi
            // here, fails (errorCode 13); a phone has long done that, so it is done once here.
            AMapLocationClient c = new AMapLocationClient(app);
            AMapLocation[] answer = new AMapLocation[1];
            c.setLocationListener(l -> answer[0] = l);
            c.startLocation();
            until(() -> answer[0] != null);
            c.onDestroy();
            located = true;
        }
    }

    private static boolean located;

    /** Runs the main looper until the condition holds (network replies arrive from other threads). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }
}
