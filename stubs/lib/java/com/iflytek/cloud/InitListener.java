// Stand-in for com.iflytek.cloud.InitListener: told when the speech engine is ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
