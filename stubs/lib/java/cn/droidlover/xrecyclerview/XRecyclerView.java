// Stand-in for XRecyclerView (cn.droidlover.xrecyclerview): RecyclerView with layout and divider shortcuts and header views.
package cn.droidlover.xrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class XRecyclerView extends RecyclerView {
    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView verticalLayoutManager(Context context) {
        setLayoutManager(new LinearLayoutManager(context));
        return this;
    }

    public XRecyclerView gridLayoutManager(Context context, int spanCount) {
        setLayoutManager(new GridLayoutManager(context, spanCount));
        return this;
    }

    /** A line of the given colour and thickness under every row. */
    public XRecyclerView horizontalDivider(@ColorRes int colorRes, @DimenRes int sizeRes) {
        final Paint paint = new Paint();
        paint.setColor(getResources().getColor(colorRes));
        final int size = getResources().getDimensionPixelSize(sizeRes);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect out, View view, RecyclerView parent, State state) {
                out.set(0, 0, 0, size);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size, paint);
                }
            }
        });
        return this;
    }

    public void addHeaderView(View header) {
        getAdapter().addHeaderView(header);
    }

    @Override
    public XRecyclerAdapter getAdapter() {
        return (XRecyclerAdapter) super.getAdapter();
    }
}
