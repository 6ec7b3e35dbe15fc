/*
 * Shows an invite screen with two swipeable pages, an invite page and a confirm page, linked to a
 * tab strip, plus a back button that closes the activity.
 */
package com.lorbevo.items.activity.mine

import android.os.Bundle
import androidx.fragment.app.Fragment
import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import com.lorbevo.items.R
import com.lorbevo.items.fragment.mine.ConfirmFragment
import com.lorbevo.items.fragment.mine.InviteFragment
import kotlinx.android.synthetic.main.activity_invite.*

class InviteActivity : XActivity<DPresent>() {
    override fun newP(): DPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_invite
    }

    override fun initData(savedInstanceState: Bundle?) {
        val list = ArrayList<Fragment>()
        list.add(InviteFragment())
        list.add(ConfirmFragment())
        // The title array pairs with the fragment list by position, so a new page needs its title
        // at the same index.
        inviteViewPager.adapter = XFragmentAdapter(supportFragmentManager,list, arrayOf("邀请","确认"))
        inviteTab.setViewPager(inviteViewPager)
        inviteBack.setOnClickListener {
            finish()
        }
    }
}
