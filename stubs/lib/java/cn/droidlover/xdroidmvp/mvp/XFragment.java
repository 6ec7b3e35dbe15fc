// Stand-in for XDroidMvp (cn.droidlover.xdroidmvp): base fragment that inflates its layout, makes its
// presenter and calls initData once the view exists.
package cn.droidlover.xdroidmvp.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class XFragment<P extends IPresent> extends RxFragment {
    protected Activity context;

    public abstract int getLayoutId();
    public abstract void initData(Bundle savedInstanceState);
    public abstract IPresent newP();

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        context = (Activity) c;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        newP();
        initData(savedInstanceState);
    }
}
