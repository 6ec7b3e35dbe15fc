// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): one shared progress dialog.
package cn.droidlover.xdroidmvp.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogMaker {
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context) {
        showProgressDialog(context, "加载中...", true);
    }

    public static void showProgressDialog(Context context, String message, boolean cancelable) {
        dismissProgressDialog();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
