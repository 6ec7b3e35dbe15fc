// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): subscriber that hands any error to onFail as a NetError.
package cn.droidlover.xdroidmvp.net;

import io.reactivex.subscribers.ResourceSubscriber;

public abstract class ApiSubscriber<T extends IModel> extends ResourceSubscriber<T> {
    protected abstract void onFail(NetError error);

    @Override public void onError(Throwable e) { onFail(new NetError(e)); }
    @Override public void onComplete() { }
}
