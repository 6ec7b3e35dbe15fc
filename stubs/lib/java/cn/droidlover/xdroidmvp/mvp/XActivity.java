// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): base activity that sets its layout, makes its
// presenter and then calls initData.
package cn.droidlover.xdroidmvp.mvp;

import android.app.Activity;
import android.os.Bundle;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public abstract class XActivity<P extends IPresent> extends RxAppCompatActivity {
    protected Activity context;

    public abstract int getLayoutId();
    public abstract void initData(Bundle savedInstanceState);
    public abstract IPresent newP();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        newP();
        initData(savedInstanceState);
    }
}
