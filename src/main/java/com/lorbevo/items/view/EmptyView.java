package com.lorbevo.items.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevo.items.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Full-size overlay with a loading indicator, title, detail text, image and button. It starts
 * hidden and consumes clicks, so touches never reach views underneath while it is shown.
 */
public class EmptyView extends FrameLayout {
  /** 进度条. */
  private AVLoadingIndicatorView loadingView;
  /** 标题. */
  private TextView titleTextView;
  /** 详细内容. */
  private TextView detailTextView;
  /** 图片 */
  private ImageView emptyImage;
  /** 操作按钮. */
  protected Button button;
  private String locations ="";

  public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();

    // Runs after init(), so this color resource replaces the hard-coded white set there.
    setBackgroundColor(getResources().getColor(R.color.white));
  }

  public EmptyView(Context context) {
    this(context, null);
  }

  public EmptyView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void init() {
    //设置背景颜色
    setBackgroundColor(Color.WHITE);

    //UI初始化
    LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, this, true);

    //获取节点
    loadingView = findViewById(R.id.empty_progress);
    titleTextView = findViewById(R.id.empty_titletext);
    detailTextView = findViewById(R.id.empty_subtext);
    emptyImage = findViewById(R.id.empty_image);
    button = findViewById(R.id.empty_button);

    //默认不显示
    setClickable(true);
    // Stays GONE until one of the show methods is called.
    setVisibility(GONE);
  }

  /**
   * 显示
   *
   * @param isLoading 正在加载中
   * @param title 标题
   * @param detail 详细内容
   * @param buttonTitle 按钮标题
   * @param listener 按钮点击
   */
  public void show(boolean isLoading, String title, String detail, String buttonTitle, View.OnClickListener listener) {
    setLoadingShowing(isLoading);
    setTitleText(title);
    setDetailText(detail);
    setButton(buttonTitle, listener);
    show();
  }

  public void showButton(View.OnClickListener onClickListener){
    setTitleText("找不到想看的内容了 !");
    setDetailText("哎呀..服务器开小差了..");
    setButton("重试", onClickListener);
    show();
  }

  /**
   * 显示
   *
   * @param isLoading 正在加载中
   */
  public void show(boolean isLoading) {
    setLoadingShowing(isLoading);
    // A null text hides its view, so only the loading state (if requested) remains visible.
    setTitleText(null);
    setDetailText(null);
    setButton(null, null);
    show();
  }

  /**
   * 显示
   *
   * @param title 标题
   * @param detail 详细内容
   */
  public void show(String title, String detail) {
    setLoadingShowing(false);
    setTitleText(title);
    setDetailText(detail);
    setButton(null, null);
    show();
  }

  /** 显示. */
  public void show() {
    setVisibility(VISIBLE);
  }

  /** 显示图片 */
  public void showImage() {
    show();
    // The detail text is set non-null below, so it stays visible; the title and button are hidden.
    emptyImage.setVisibility(VISIBLE);
    detailTextView.setVisibility(VISIBLE);
    setLoadingShowing(false);
    setTitleText(null);
    setDetailText("抱歉,没有数据哦 !");
    setButton(null, null);
  }

  /** 隐藏图片 */
  public void hiddImage() {
    emptyImage.setVisibility(GONE);
    detailTextView.setVisibility(GONE);
  }

  /** 隐藏. */
  public void hide() {
    setVisibility(GONE);
    // The show methods never touch the image, so only this call hides it after showImage(); until
    // then it stays visible under any later show(...).
    hiddImage();
    setLoadingShowing(false);
    setTitleText(null);
    setDetailText(null);
    setButton(null, null);
  }

  /**
   * 是否显示中
   *
   * @return 是否显示中
   */
  public boolean isShowing() {
    // Checks only this view's own visibility, not whether it is loading.
    return getVisibility() == VISIBLE;
  }

  /**
   * 是否加载中
   *
   * @return 是否加载中
   */
  public boolean isLoading() {
    return loadingView.getVisibility() == VISIBLE;
  }

  /**
   * 设置是否显示加载动画
   *
   * @param isShow 是否显示
   */
  public void setLoadingShowing(boolean isShow) {
    loadingView.setVisibility(isShow ? VISIBLE : GONE);
  }

  /**
   * 设置标题
   *
   * @param title 标题
   */
  public void setTitleText(String title) {
    titleTextView.setText(title);
    // Only null hides the title; an empty string keeps the view visible with no text.
    titleTextView.setVisibility(title != null ? VISIBLE : GONE);
  }

  /**
   * 设置详细内容
   *
   * @param detail 详细内容
   */
  public void setDetailText(String detail) {
    detailTextView.setText(detail);
    detailTextView.setVisibility(detail != null ? VISIBLE : GONE);
  }

  /**
   * 设置标题颜色
   *
   * @param color 颜色代码
   */
  public void setTitleColor(int color) {
    titleTextView.setTextColor(color);
  }

  /**
   * 设置详细颜色
   *
   * @param color 颜色代码
   */
  public void setDetailColor(int color) {
    detailTextView.setTextColor(color);
  }

  /** 设置图片 */
  public void setEmptyImage(int resId){
    emptyImage.setImageResource(resId);
  }

  /**
   * 设置按钮
   *
   * @param buttonTitle 按钮标题
   * @param listener 点击事件
   */
  public void setButton(String buttonTitle, View.OnClickListener listener) {
    button.setText(buttonTitle);
    button.setVisibility(buttonTitle != null ? VISIBLE : GONE);
    // Replaces any earlier listener; null removes it.
    button.setOnClickListener(listener);

  }

}
