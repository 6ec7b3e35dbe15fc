// Stand-in for com.alibaba.sdk.android.push.CloudPushService.
// Plain stand-in: the real service is not rebuilt. Binding accepts and keeps the account and tags in memory.
package com.alibaba.sdk.android.push;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class CloudPushService {
    public String account;
    public final Set<String> tags = new LinkedHashSet<>();

    public void bindAccount(String account, CommonCallback callback) { this.account = account; done(callback); }
    public void unbindAccount(CommonCallback callback) { account = null; done(callback); }
    public void bindTag(int target, String[] tags, String alias, CommonCallback callback) { this.tags.addAll(Arrays.asList(tags)); done(callback); }
    public void unbindTag(int target, String[] tags, String alias, CommonCallback callback) { this.tags.removeAll(Arrays.asList(tags)); done(callback); }

    private static void done(CommonCallback callback) { if (callback != null) callback.onSuccess("ok"); }
}
