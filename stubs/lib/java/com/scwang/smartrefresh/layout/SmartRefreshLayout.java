// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): wraps one scrolling child (the first);
// pulling it down past its top refreshes, pulling it up past its end (or scrolling a RecyclerView to its end)
// loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Draws no header or footer as the library does; a pull only shifts the first child by half the
 * drag.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean loadmoreEnabled = true, loading;
    private final int slop;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener l) { refreshListener = l; }
    public void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener l) { refreshListener = l; loadmoreListener = l; }
    public void setEnableLoadmore(boolean enabled) { loadmoreEnabled = enabled; }
    /**
     * Only clears the busy flag; the library also animates its header closed.
     */
    @Override public void finishRefresh() { loading = false; }
    @Override public void finishLoadmore() { loading = false; }

    /** Calls the refresh listener on the main looper. */
    public void autoRefresh() {
        // Posts the call at once with no header animation; the library opens its header first.
        new Handler(Looper.getMainLooper()).post(this::refresh);
    }

    private void refresh() {
        loading = true;
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void loadmore() {
        if (loading || !loadmoreEnabled || loadmoreListener == null) return;
        loading = true;
        loadmoreListener.onLoadmore(this);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !rv.canScrollVertically(1)) loadmore();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        if (e.getActionMasked() != MotionEvent.ACTION_MOVE || getChildCount() == 0) return false;
        float dy = e.getY() - downY;
        return dy > slop && !getChildAt(0).canScrollVertically(-1) || dy < -slop && !getChildAt(0).canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (getChildCount() == 0) return false;
        View content = getChildAt(0);
        float dy = e.getY() - downY;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: downY = e.getY(); break;
            case MotionEvent.ACTION_MOVE: content.setTranslationY(dy / 2); break;
            case MotionEvent.ACTION_UP:
                content.setTranslationY(0);
                if (dy > slop && !content.canScrollVertically(-1)) refresh();
                else if (dy < -slop && !content.canScrollVertically(1)) loadmore();
                break;
            case MotionEvent.ACTION_CANCEL: content.setTranslationY(0);
        }
        return true;
    }
}
