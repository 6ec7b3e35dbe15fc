package com.lorbevo.items.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Places children left to right and wraps to a new line when the next child would pass the width.
 * Child views come from the adapter, one per data item.
 */
public class LkxFlowLayout extends ViewGroup {
  private List<List<View>> mAllChildViews = new ArrayList<>();
  private List<Integer> mLineHeight = new ArrayList<>();

  public LkxFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public LkxFlowLayout(Context context) {
    this(context, null);
  }

  public LkxFlowLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public static interface AdapterListener {
    public View adapter(Object item, int position);
  }

  private AdapterListener adapterListener = null;

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
    int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
    int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
    int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

    int childCount = getChildCount();
    View childView;

    int width = 0;
    int height = 0;

    int lineWidth = 0;
    int lineHeight = 0;

    for (int i = 0; i < childCount; i++) {
      childView = getChildAt(i);
      measureChild(childView, widthMeasureSpec, heightMeasureSpec);

      int childWidth = childView.getMeasuredWidth();
      int childHeight = childView.getMeasuredHeight();
      // 放不下时换行
      if (lineWidth + childWidth > sizeWidth) {
        width = Math.max(width, lineWidth);
        height += lineHeight;

        lineWidth = childWidth;
        lineHeight = childHeight;
      } else {
        lineWidth += childWidth;
        lineHeight = Math.max(lineHeight, childHeight);
      }

      // The last child closes the final line. With no children, both sizes stay 0.
      if (i == childCount - 1) {
        width = Math.max(width, lineWidth);
        height += lineHeight;
      }
    }

    // Under EXACTLY the given size is used. Otherwise the content size is used, and it is not
    // clamped to an AT_MOST limit.
    setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width,
        modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    mAllChildViews.clear();
    mLineHeight.clear();

    int width = getWidth();

    int lineWidth = 0;
    int lineHeight = 0;

    List<View> lineViews = new ArrayList<>();

    int childCount = getChildCount();
    View childView;

    // 按行分组子控件
    for (int i = 0; i < childCount; i++) {
      childView = getChildAt(i);
      int childWidth = childView.getMeasuredWidth();
      int childHeigth = childView.getMeasuredHeight();

      // When the first child alone is wider than the view, an empty line of height 0 is recorded
      // first, which adds no offset.
      if (childWidth + lineWidth > width) {
        mLineHeight.add(lineHeight);
        mAllChildViews.add(lineViews);
        lineWidth = 0;
        lineHeight = childHeigth;
        lineViews = new ArrayList<>();
      }

      lineWidth += childWidth;
      lineHeight = Math.max(lineHeight, childHeigth);
      lineViews.add(childView);
    }
    mLineHeight.add(lineHeight);
    mAllChildViews.add(lineViews);

    int left = 0;
    int top = 0;

    int lineNum = mAllChildViews.size();
    for (int i = 0; i < lineNum; i++) {
      lineViews = mAllChildViews.get(i);
      lineHeight = mLineHeight.get(i);

      for (int j = 0; j < lineViews.size(); j++) {
        childView = lineViews.get(j);
        // GONE children get no layout call and do not advance left, but they still count toward
        // the line breaks above.
        if (childView.getVisibility() == View.GONE) {
          continue;
        }

        int rc = left + childView.getMeasuredWidth();
        int bc = top + childView.getMeasuredHeight();

        childView.layout(left, top, rc, bc);

        left += childView.getMeasuredWidth();
      }

      left = 0;
      top += lineHeight;
    }
  }


  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }

  public List data = new ArrayList();

  public void setData(List dataList){
    data.clear();
    data.addAll(dataList);
    notifyDataChanged();
  }

  public void addData(Object bean){
    data.add(bean);
    notifyDataChanged();
  }

  public void removeData(Object bean){
    // Removes only the first element equal to bean.
    data.remove(bean);
    notifyDataChanged();
  }

  public void setAdapter(AdapterListener adapterListener) {
    this.adapterListener = adapterListener;
  }

  public void notifyDataChanged() {
    // All children are removed first, so without an adapter the layout ends up empty.
    removeAllViews();
    if (adapterListener == null) {
      return;
    }
    for (int i = 0; i < data.size(); i++) {
      // The adapter is called once per item, in list order, with the item's index.
      addView(adapterListener.adapter(data.get(i), i));
    }
  }
}
