/*
 * Builds a 48dp-tall toolbar: a back button, a centred bold title, a right icon, two right-aligned
 * text buttons, a check box and an optional bottom divider. The init block first sets defaults,
 * then overwrites them from the NavigationBar XML attributes, then calls initView. initView
 * creates the children inside an inner RelativeLayout and adds that to this view. The public
 * setters and listener methods then act directly on the child views held in the lateinit and
 * nullable fields, so they rely on initView having already run.
 */
package com.lorbevo.items.view

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.lorbevo.items.R

class NavigationBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var titleText: String? = ""
    private var rightText: String? = ""
    /**
     * Read only once, in initView, so assigning it later changes nothing on screen; setRight2Text
     * updates the view instead.
     */
    var right2Text1: String? = ""
    /**
     * Like right2Text1, this is read only in initView, so setting it after construction does not
     * add or remove the divider.
     */
    var bottomBorder: Boolean = true
    private var titleTextColor: Int = resources.getColor(R.color.white)
    private val rightColor: Int = resources.getColor(R.color.white)
    /**
     * Holds pixels, not sp, because both the default and the attribute value are converted before
     * being stored.
     */
    private var titleTextSizePX: Int = 0
    private var barBackground: Int = 0
    lateinit var titleTextView: TextView
    private var backArrowVisiable: Boolean = false
    private var leftButtonTint: Int = 0
    private var showBackground: Boolean = false

    private var leftImageBtn: Drawable? = null
    lateinit var rightImageView: ImageView
    lateinit var rightTextView: TextView
    lateinit var right2TextView: TextView
    private var rightTextDrawable: Drawable? = null
    private var rightImage: Drawable? = null
    lateinit var collectView: CheckBox
    /**
     * back and backImageView stay null unless initView built the back button, so
     * setBackClickListener and setBackVisiable need backArrowVisiable to be true.
     */
    private var backImageView: ImageView? = null
    private var back: LinearLayout? = null
    private var collectResource: Drawable? = null

    /**
     * Defaults must be assigned before the attribute loop so that attributes absent from XML keep
     * them, and initView must run last because it reads every field set here.
     */
    init {
        //预先给一个默认的18sp大小
        titleTextSizePX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18F, resources.displayMetrics).toInt()
        barBackground = resources.getColor(R.color.defaultColor)
        leftButtonTint = resources.getColor(R.color.white)
        backArrowVisiable = true
        showBackground = true
        //获取自定义属性
        val typedArray =
            context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.NavigationBar,
                defStyleAttr,
                0
            )
        val indexCount: Int = typedArray.indexCount
        // Only attributes actually present in XML or the style are visited, so the fallback values
        // passed to getBoolean, getColor and getDimensionPixelSize apply only when a present
        // attribute resolves to nothing.
        for (i in 0 until indexCount) {
            val index = typedArray.getIndex(i)
            // 下标对应 R.styleable.NavigationBar 中的属性
            when (index) {
                R.styleable.NavigationBar_backArrowVisiable -> backArrowVisiable = typedArray.getBoolean(index, true)
                R.styleable.NavigationBar_backImage -> leftImageBtn = typedArray.getDrawable(index)
                R.styleable.NavigationBar_barBackground ->
                    barBackground =
                        typedArray.getColor(index, -1)
                R.styleable.NavigationBar_bottomBorder ->
                    bottomBorder =
                        typedArray.getBoolean(index, true)
                R.styleable.NavigationBar_collectResource ->
                    collectResource =
                        typedArray.getDrawable(index)
                R.styleable.NavigationBar_leftButtonTint ->
                    leftButtonTint =
                        typedArray.getColor(index, 0)
                R.styleable.NavigationBar_right2Text ->
                    right2Text1 =
                        typedArray.getString(index)
                R.styleable.NavigationBar_rightImage -> rightImage = typedArray.getDrawable(index)
                R.styleable.NavigationBar_rightText ->
                    rightText =
                        typedArray.getString(index)
                R.styleable.NavigationBar_rightTextDrawable ->
                    rightTextDrawable =
                        typedArray.getDrawable(index)
                R.styleable.NavigationBar_showBackground -> showBackground = typedArray.getBoolean(index, true)
                R.styleable.NavigationBar_titleText ->
                    titleText =
                        typedArray.getString(index)
                R.styleable.NavigationBar_titleTextColour ->
                    titleTextColor =
                        typedArray.getColor(index, -1)
                // getDimensionPixelSize converts the unit itself, so 20sp at density 2 and font
                // scale 1 is stored as 40.
                R.styleable.NavigationBar_titleTextSize ->
                    titleTextSizePX =
                        typedArray.getDimensionPixelSize(index, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16F, resources.displayMetrics).toInt())
            }
        }
        //默认箭头
        if (leftImageBtn == null) {
            // Applied after the loop so an explicit backImage attribute wins; the arrow is still
            // hidden when backArrowVisiable is false.
            leftImageBtn = resources.getDrawable(R.drawable.ic_arrow_back_white_24dp)
        }
        //回收自定义属性
        typedArray.recycle()
        initView(context)
    }

    private fun initView(context: Context) {
        val navigationBar = RelativeLayout(context)
        // The bar is fixed at 48dp whatever height the outer view is given.
        val layoutParms = LayoutParams(LayoutParams.MATCH_PARENT, ConvertUtils.dp2px(48f))
        layoutParms.addRule(ALIGN_BOTTOM)
        navigationBar.layoutParams = layoutParms
        //返回按钮
        if (leftImageBtn != null && backArrowVisiable) {
            // A 25dp-wide icon inside a LinearLayout padded 15dp on each side gives a tap area of
            // about 55dp.
            val leftParams = LayoutParams(dpToPxInt(context, 25f), LayoutParams.MATCH_PARENT)
            leftParams.addRule(ALIGN_LEFT)
            leftParams.addRule(CENTER_VERTICAL)
            val backIcon = ImageView(context)
            backImageView = backIcon
            backIcon.setImageDrawable(leftImageBtn)
            backIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE

            val parms2 = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            parms2.addRule(ALIGN_LEFT)
            parms2.addRule(CENTER_VERTICAL)
            val backLayout = LinearLayout(context)
            back = backLayout

            backLayout.setPadding(dpToPxInt(context, 15f), 0, dpToPxInt(context, 15f), 0)
            // The default action finishes the hosting Activity; setBackClickListener replaces this
            // listener on the same layout.
            backLayout.setOnClickListener({
                (context as Activity).finish()
            })
            backLayout.addView(backIcon, leftParams)
            // A tint of 0 means no tint is applied, and imageTintList is only available from
            // Lollipop, so older devices show the drawable untinted.
            if (leftButtonTint != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                backIcon.imageTintList = ColorStateList.valueOf(leftButtonTint)
            }
            navigationBar.addView(backLayout, parms2)
        }

        //标题
        titleTextView = TextView(context)
        titleTextView.ellipsize = TextUtils.TruncateAt.END
        titleTextView.setSingleLine()
        titleTextView.maxLines = 1
        // Ten ems of width plus the 85dp side margins bound the title, and the single line with
        // end ellipsis cuts off longer text with an ellipsis.
        titleTextView.setEms(10)
        titleTextView.setText(titleText)

        titleTextView.setTextColor(titleTextColor)
        // The stored size is already in pixels (font scale included), so it is set as pixels.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSizePX.toFloat())

        // A bold typeface and fake-bold paint are both set, so the bold holds even if the font has
        // no bold face.
        titleTextView.typeface = Typeface.DEFAULT_BOLD // 设置字体
        titleTextView.paint.isFakeBoldText = true // 设置是否为粗体文字
        titleTextView.gravity = Gravity.CENTER
        val titleParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        titleParams.leftMargin = ConvertUtils.dp2px(85f)
        titleParams.rightMargin = ConvertUtils.dp2px(85f)
        titleParams.addRule(CENTER_IN_PARENT)
        navigationBar.addView(titleTextView, titleParams)

        //右按钮
        rightImageView = ImageView(context)
        rightImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val layoutParams = LayoutParams(dpToPxInt(context, 25f), dpToPxInt(context, 25f))
        layoutParams.addRule(ALIGN_PARENT_RIGHT)
        // setMargins takes raw pixels, so this 45 is not scaled by screen density.
        layoutParams.setMargins(0, 0, 45, 0)
        layoutParams.addRule(CENTER_VERTICAL)
        navigationBar.addView(rightImageView, layoutParams)
        if (rightImage != null) {
            rightImageView.setImageDrawable(rightImage)
        }

        rightTextView = TextView(context)
        // Text is set only when non-empty; the default empty string leaves the view blank but
        // still added and clickable.
        if (rightText!!.isNotEmpty()) {
            rightTextView.setText(rightText)
        }
        rightTextView.setTextColor(rightColor)

        val layoutParams3 = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams3.addRule(ALIGN_PARENT_RIGHT)
        layoutParams3.setMargins(0, 0, 25, 0)
        layoutParams3.addRule(CENTER_VERTICAL)
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // minimum size first; otherwise the icon would not show.
        rightTextDrawable?.let {
            it.setBounds(0, 0, it.minimumWidth, it.minimumHeight)
            rightTextView.setCompoundDrawables(it, null, null, null)
            rightTextView.compoundDrawablePadding = ConvertUtils.dp2px(8.0f)
            rightTextView.gravity = Gravity.CENTER
        }

        navigationBar.addView(rightTextView, layoutParams3)


        right2TextView = TextView(context)
        if (right2Text1!!.isNotEmpty()) {
            right2TextView.setText(right2Text1)
        }
        right2TextView.setTextColor(rightColor)

        val layoutParams2 = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams2.addRule(ALIGN_PARENT_RIGHT)
        // The 155px right margin places this text further left than rightTextView, which uses
        // 25px.
        layoutParams2.setMargins(0, 0, 155, 0)
        layoutParams2.addRule(CENTER_VERTICAL)
        navigationBar.addView(right2TextView, layoutParams2)

        collectView = CheckBox(context)
        if (collectResource != null) {
            // Setting null removes the platform check box graphic, so without collectResource the
            // box shows nothing until setCollectResource is called.
            collectView.buttonDrawable = collectResource
        } else {
            collectView.buttonDrawable = null
        }

        val layoutParams4 = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams4.addRule(ALIGN_PARENT_RIGHT)
        // Same right-aligned 45px slot as rightImageView, so the two draw on top of each other.
        layoutParams4.setMargins(0, 0, 45, 0)
        layoutParams4.addRule(CENTER_VERTICAL)
        navigationBar.addView(collectView, layoutParams4)

        val divider = View(context)
        divider.setBackgroundColor(context.resources.getColor(R.color.divider))
        // A 2px line pinned to the bottom of the inner bar, added only when bottomBorder is true.
        val layoutParams1 = LayoutParams(LayoutParams.MATCH_PARENT, 2)
        layoutParams1.addRule(ALIGN_PARENT_BOTTOM)
        if (bottomBorder) {
            navigationBar.addView(divider, layoutParams1)
        }
        addView(navigationBar)
        // The colour goes on this outer view, not on the inner bar, so it also fills any height
        // beyond the 48dp bar.
        if (showBackground) {
            //背景颜色
            setBackgroundColor(barBackground)
        }
    }

    fun setRightImgClickListener(clickListener: OnClickListener) {
        rightImageView.setOnClickListener(clickListener)
    }

    fun setRightTextClickListener(clickListener: OnClickListener) {
        rightTextView.setOnClickListener(clickListener)
    }
    fun setRight2TextClickListener(clickListener: OnClickListener) {
        right2TextView.setOnClickListener(clickListener)
    }

    fun setBackClickListener(clickListener: OnClickListener) {
        back!!.setOnClickListener(clickListener)
    }

    /**
     * The field is updated too, so getRightText returns the latest text; setRight2Text does not
     * update right2Text1.
     */
    fun setRightText(rightText: String) {
        this.rightText = rightText
        rightTextView.setText(rightText)
    }

    fun getRightText(): String? {
        return rightText
    }

    fun setRight2Text(right2Text: String) {
        right2TextView.setText(right2Text)
    }

    fun setBackVisiable(visibility: Int) {
        backImageView!!.visibility = visibility
    }

    fun setTitleText(title: String) {
        titleTextView.setText(title)
    }

    /**
     * The single-argument setTextSize reads the value as sp and replaces the pixel size set in
     * initView.
     */
    fun setTitleTextSize(dp: Float) {
        titleTextView.setTextSize(dp)
    }

    fun setCollectCheckChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        collectView.setOnCheckedChangeListener(listener)
    }

    fun setCollectChecked(b: Boolean) {
        collectView.setChecked(b)
    }

    fun setCollectResource(drawableRes: Int) {
        // A resource set here replaces any collectResource drawable from XML.
        collectView.setButtonDrawable(drawableRes)
    }

    fun setRightImageView(drawableRes: Int) {
        rightImageView.setImageResource(drawableRes)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Only the size part of the spec is returned and the mode is dropped, so an EXACTLY spec of
     * 1080 gives 1080.
     */
    fun measureWidth(measureSpec: Int): Int {
        return MeasureSpec.getSize(measureSpec)
    }

    /**
     * dip转为PX
     */
    fun dpToPxInt(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 25dp at density 2.75 is 68.75,
        // plus 0.5 is 69.25, so 69.
        return (dpToPx(context, dp) + 0.5f).toInt()
    }

    fun dpToPx(context: Context, dp: Float): Float {
        return dp * context.getResources().displayMetrics.density
    }

    /**
     * px转化为dp
     *
     * @return dp
     */
    fun pxToDp(context: Context, px: Float): Float {
        // The inverse of dpToPx, without rounding: 69px at density 2.75 gives about 25.09dp.
        return px / context.getResources().displayMetrics.density
    }
}
