// Stand-in for com.teldetro.sdk.rxpay.RxPay (Alipay / WeChat Pay billing).
// Plain stand-in: the real service is not rebuilt. Every payment answers unpaid (false).
package com.teldetro.sdk.rxpay;

import android.app.Activity;
import io.reactivex.Observable;

public class RxPay {
    public RxPay(Activity activity) {}

    public Observable<Boolean> requestAlipay(String orderInfo) { return Observable.just(false); }

    public Observable<Boolean> requestWXpay(String orderInfo) { return Observable.just(false); }
}
