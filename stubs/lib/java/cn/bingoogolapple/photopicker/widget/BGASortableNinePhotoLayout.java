// Stand-in for BGAPhotoPicker (cn.bingoogolapple.photopicker): an editable photo grid (up to 9 photos, three to a
// row) with an "add" cell and a delete mark on each photo; long-press and drag reorders. Taps go to its Delegate.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import cn.droidlover.xdroidmvp.imageloader.ILFactory;
import java.util.ArrayList;
import java.util.Collections;

public class BGASortableNinePhotoLayout extends RecyclerView {
    private final ArrayList<String> data = new ArrayList<>();
    private Delegate delegate;

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, 3));
        setAdapter(new Cells());
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
            @Override public int getDragDirs(RecyclerView rv, ViewHolder holder) {
                return holder.getAdapterPosition() < data.size() ? super.getDragDirs(rv, holder) : 0;
            }
            @Override public boolean onMove(RecyclerView rv, ViewHolder from, ViewHolder to) {
                int a = from.getAdapterPosition(), b = to.getAdapterPosition();
                if (b >= data.size()) return false;
                Collections.swap(data, a, b);
                getAdapter().notifyItemMoved(a, b);
                delegate.onNinePhotoItemExchanged(BGASortableNinePhotoLayout.this, a, b, data);
                return true;
            }
            @Override public void onSwiped(ViewHolder holder, int direction) { }
        }).attachToRecyclerView(this);
    }

    public ArrayList<String> getData() { return data; }
    /**
     * The limit is fixed at 9 in this stub, unlike the library, where the maximum item count can
     * be changed by a layout attribute or a setter. Here the add cell disappears only once 9
     * photos are present.
     */
    public int getMaxItemCount() { return 9; }
    public int getItemCount() { return data.size(); }
    public void setDelegate(Delegate delegate) { this.delegate = delegate; }

    public void addMoreData(ArrayList<String> photos) {
        data.addAll(photos);
        getAdapter().notifyDataSetChanged();
    }

    public void removeItem(int position) {
        data.remove(position);
        getAdapter().notifyDataSetChanged();
    }

    private class Cells extends Adapter<ViewHolder> {
        @Override public int getItemCount() { return Math.min(data.size() + 1, getMaxItemCount()); }
        @Override public int getItemViewType(int position) { return position < data.size() ? 0 : 1; }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout cell = new FrameLayout(parent.getContext()) {
                @Override protected void onMeasure(int w, int h) { super.onMeasure(w, w); }
            };
            if (viewType == 0) {
                ImageView image = new ImageView(parent.getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, -1, -1);
                cell.addView(mark("×", 18), new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            } else {
                cell.addView(mark("+", 36), -1, -1);
                cell.setBackgroundColor(Color.LTGRAY);
            }
            return new ViewHolder(cell) { };
        }

        private TextView mark(String text, int sp) {
            TextView v = new TextView(getContext());
            v.setText(text);
            v.setTextSize(sp);
            v.setGravity(Gravity.CENTER);
            v.setPadding(12, 0, 12, 0);
            return v;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ViewGroup cell = (ViewGroup) holder.itemView;
            BGASortableNinePhotoLayout me = BGASortableNinePhotoLayout.this;
            if (position == data.size()) {
                cell.setOnClickListener(v -> delegate.onClickAddNinePhotoItem(me, v, holder.getAdapterPosition(), data));
                return;
            }
            ILFactory.getLoader().loadNet((ImageView) cell.getChildAt(0), data.get(position));
            cell.getChildAt(0).setOnClickListener(v -> {
                int p = holder.getAdapterPosition();
                delegate.onClickNinePhotoItem(me, v, p, data.get(p), data);
            });
            cell.getChildAt(1).setOnClickListener(v -> {
                int p = holder.getAdapterPosition();
                delegate.onClickDeleteNinePhotoItem(me, v, p, data.get(p), data);
            });
        }
    }

    public interface Delegate {
        void onClickAddNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, ArrayList<String> models);
        void onClickDeleteNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);
        void onClickNinePhotoItem(BGASortableNinePhotoLayout sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);
        void onNinePhotoItemExchanged(BGASortableNinePhotoLayout sortableNinePhotoLayout, int fromPosition, int toPosition, ArrayList<String> models);
    }
}
