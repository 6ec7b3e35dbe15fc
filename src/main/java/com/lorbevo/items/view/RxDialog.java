package com.lorbevo.items.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * Base of RxDialogEditSureCancel: a plain Dialog, with one constructor that also sets the
 * window's alpha and gravity.
 */
public class RxDialog extends Dialog {

    public RxDialog(Context context) {
        super(context);
    }

    public RxDialog(Context context, float alpha, int gravity) {
        super(context);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        params.gravity = gravity;
        getWindow().setAttributes(params);
    }

    public RxDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public RxDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public RxDialog(Activity activity) {
        super(activity);
    }
}
