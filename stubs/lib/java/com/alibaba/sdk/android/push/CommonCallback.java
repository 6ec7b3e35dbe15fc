// Stand-in for com.alibaba.sdk.android.push.CommonCallback: told when a push call is accepted.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);
}
