/*
 * Runs the main screen: a five-tab bar drives a ViewPager of four fragments, and a separate
 * new-post button opens a dialog for choosing between selling and buying. Tab positions are turned
 * into page indexes by skipping the empty middle slot. The fragments list is indexed by page, so
 * its order must match the tab order. Posts started from the dialog come back through
 * onActivityResult, which refreshes the index and trade pages. The back key must be pressed twice
 * within two seconds to finish.
 */
package com.lorbevo.items.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater

import androidx.fragment.app.Fragment

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity

import com.lorbevo.items.R
import com.lorbevo.items.fragment.FindFragment
import com.lorbevo.items.fragment.IndexFragment
import com.lorbevo.items.fragment.MineFragment
import com.lorbevo.items.fragment.TradeFragment
import com.lorbevo.items.util.NavigatorTab
import com.lorbevo.items.view.BaseDialog
import com.flyco.tablayout.listener.OnTabSelectListener

import ezy.boost.update.UpdateManager

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_new.view.*

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class MainActivity : XActivity<DPresent>() {
    override fun initData(savedInstanceState: Bundle?) {
        // The fragments list is filled when the activity is constructed, before initData runs, and
        // the page title array is empty.
        mainViewPager.adapter = XFragmentAdapter(supportFragmentManager, fragments,arrayOf())
        // With four pages, a limit of 4 keeps every fragment alive while the user switches tabs.
        mainViewPager.offscreenPageLimit = 4
        mainNew.setOnClickListener {
            val dialogView = LayoutInflater.from(this@MainActivity).inflate(R.layout.dialog_new, null)
            val dialog = BaseDialog(this@MainActivity, dialogView, 0.8, Gravity.CENTER)
            // Because the dialog is not cancelable, only its three buttons close it.
            dialog.setCancelable(false)
            dialogView.dialogNewSell.setOnClickListener {
                // Request codes 100 and 101 are matched in onActivityResult to choose which list
                // IndexFragment reloads.
                startActivityForResult<StartSBActivity>(100, "type" to StartSBActivity.TYPE.SALE)
                dialog.dismiss()
            }
            dialogView.dialogNewBuy.setOnClickListener {
                startActivityForResult<StartSBActivity>(101, "type" to StartSBActivity.TYPE.BUY)
                dialog.dismiss()
            }
            dialogView.dialogNewDismiss.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
        // Five tabs cover only four pages; the third entry has no label and uses one image for
        // both states.
        mainTab.setTabData(arrayListOf(
                NavigatorTab(R.drawable.tab_sb, R.drawable.tab_sb_select, "买卖"),
                NavigatorTab(R.drawable.tab_find, R.drawable.tab_find_select, "找同行"),
                NavigatorTab(R.drawable.pb, R.drawable.pb, ""),
                NavigatorTab(R.drawable.tab_trade, R.drawable.tab_trade_select, "交易"),
                NavigatorTab(R.drawable.tab_mine, R.drawable.tab_mine_select, "我的")
        ))
        mainTab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // tab 2 is the empty middle tab with no page, so later tabs map one page back
                if (position > 2) {
                    // Worked mapping: tab 3 shows page 2 (TradeFragment), and tab 4 shows page 3
                    // (MineFragment).
                    mainViewPager.currentItem = position - 1
                }
                // Selecting the middle tab leaves the current page unchanged.
                if (position==2) return
                if (position<2) {
                    mainViewPager.currentItem = position
                }
            }

            override fun onTabReselect(position: Int) {
                // Reselecting the first tab scrolls IndexFragment back to the top, and reselecting
                // any other tab does nothing.
                if (position==0) {
                    (fragments[0] as IndexFragment).scrollToTop()
                }
            }
        })
        UpdateManager.check(this)
    }

    fun showRedDot(show: Boolean) {
        if (show) {
            // Tab 3 is the tab that shows TradeFragment, so the dot marks that page.
            mainTab.showDot(3)
        } else {
            mainTab.hideMsg(3)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result refreshes TradeFragment at index 2, even for request codes other than 100
        // and 101.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> (fragments[0] as IndexFragment).refresh(IndexFragment.TYPE.SALE)
                101 -> (fragments[0] as IndexFragment).refresh(IndexFragment.TYPE.BUY)
            }
            (fragments[2] as TradeFragment).refresh()
        }
    }

    /**
     * Set by the first back press and cleared by a timer two seconds later; a second press while
     * it is still set finishes the activity.
     */
    private var isExit = false
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true
                toast("再按一次退出应用")
                // The TimerTask runs on the Timer's own thread after 2000 ms.
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        isExit = false
                    }
                }, 2000)
            } else {
                finish()
            }
            // isExit is true here in both branches, so the back key is always consumed and never
            // reaches the default handling.
            return isExit
        }
        // Other keys take their default handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Indexed by ViewPager page, not by tab position. onActivityResult and onTabReselect cast
     * entries by index, so reordering this list breaks those casts.
     */
    var fragments: ArrayList<Fragment> = arrayListOf(
            IndexFragment(),
            FindFragment(),
            TradeFragment(),
            MineFragment()
    )

    override fun newP(): DPresent {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }
}
