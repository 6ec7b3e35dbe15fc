// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): logging over android.util.Log.
package cn.droidlover.xdroidmvp.log;

import android.util.Log;

public class XLog {
    public static void a(String msg) {
        Log.i("XLog", msg);
    }

    public static void e(String tag, String msg, Object... args) {
        for (Object a : args) msg += " " + a;
        Log.e(tag, msg);
    }
}
