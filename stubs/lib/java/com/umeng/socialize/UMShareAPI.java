// Stand-in for com.umeng.socialize.UMShareAPI (WeChat sign-in).
// Plain stand-in: the real service is not rebuilt. The signed-in account is the one the run names
// in system properties umeng.uid, umeng.name and umeng.iconurl; without umeng.uid sign-in fails.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) { return INSTANCE; }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String uid = System.getProperty("umeng.uid");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (uid == null) {
                listener.onError(platform, 0, new Throwable("no account"));
                return;
            }
            Map<String, String> profile = new HashMap<>();
            profile.put("uid", uid);
            profile.put("name", System.getProperty("umeng.name", ""));
            profile.put("iconurl", System.getProperty("umeng.iconurl", ""));
            listener.onComplete(platform, 0, profile);
        });
    }
}
