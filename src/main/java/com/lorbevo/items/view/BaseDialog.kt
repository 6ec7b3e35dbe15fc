/*
 * Builds an Android dialog around a supplied view. It picks the enter animation from the gravity
 * and sets the window width from a screen width cached once in the companion object. The shorter
 * constructors fill in the base theme, bottom gravity and a rate of 0.0, which means full width.
 */
package com.lorbevo.items.view

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.lorbevo.items.R

class BaseDialog : Dialog {
    var rate: Double? = 0.0

    constructor(context: Context, theme: Int, view: View, rate: Double, gravity: Int) : super(context, theme) {
        // Only an exact Gravity.BOTTOM gets the bottom-in animation; any other value, combined
        // gravities included, uses the center one.
        if (gravity == Gravity.BOTTOM) {
            this.window!!.setWindowAnimations(R.style.popupAnimBottomIn)
        } else {
            this.window!!.setWindowAnimations(R.style.popupAnimCenterIn)
        }
        this.setContentView(view)
        // Must run before the width is computed, because mScreenWidth stays 0 until the first call
        // fills it.
        configScreenSize(context)
        val lp = this.window!!.attributes

        // rate 为 0 时占满屏幕宽度，否则按比例
        if (rate != 0.0) {
            // For example, a rate of 0.8 on a 1080 px short side gives 864 px, with toInt
            // truncating any fraction.
            lp.width = (mScreenWidth * rate).toInt()
        } else {
            lp.width = mScreenWidth
        }
        this.window!!.attributes = lp
        this.window!!.setGravity(gravity)
    }

    constructor(context: Context, view: View, rate: Double, gravity: Int) : this(context, R.style.dialogThemeBase, view, rate, gravity)

    constructor(context: Context, view: View, rate: Double) : this(context, R.style.dialogThemeBase, view, rate, Gravity.BOTTOM)

    constructor(context: Context, view: View) : this(context, R.style.dialogThemeBase, view, 0.0, Gravity.BOTTOM)

    companion object {
        /**
         * mScreenHeight：屏幕高度
         * mScreenWidth：屏幕宽度
         */
        var mScreenWidth: Int = 0
        var mScreenHeight: Int = 0

        /**
         * 首次调用时读取屏幕宽高px（宽取较短边，高取较长边）
         */
        fun configScreenSize(context: Context) {
            // Once set, the cached sizes are never read again, so later display changes are not
            // picked up.
            if (mScreenWidth == 0) {
                val dm = DisplayMetrics()
                (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(dm)
                mScreenHeight = Math.max(dm.heightPixels, dm.widthPixels)
                mScreenWidth = Math.min(dm.heightPixels, dm.widthPixels)
            }
        }
    }
}
