// Stand-in for ezy.boost.update.UpdateManager (app update checks).
// Plain stand-in: the real service is not rebuilt. There is no update source, so the app is always current.
package ezy.boost.update;

import android.content.Context;
import android.widget.Toast;

public class UpdateManager {
    public static void check(Context context) {}

    public static void checkManual(Context context) {
        Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
    }
}
