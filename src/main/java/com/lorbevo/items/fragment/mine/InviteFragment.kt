/*
 * Invite screen with two actions. One opens ContactActivity with the "isInvite" extra set to true.
 * The other shares through CommonUtil.shareToWx using the host activity. Each time the fragment
 * becomes visible, it reloads the user info and saves it with Preferences.setUserProfile, and
 * failures go to Api.judgeError.
 */
package com.lorbevo.items.fragment.mine

import android.content.Intent
import android.os.Bundle

import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.lorbevo.items.R
import com.lorbevo.items.activity.ContactActivity
import com.lorbevo.items.entity.LoginEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import kotlinx.android.synthetic.main.fragment_invite.*

class InviteFragment : XFragment<DPresent>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_invite
    }

    override fun initData(savedInstanceState: Bundle?) {
        includeContacts.setOnClickListener { startActivity(Intent(context, ContactActivity::class.java).putExtra("isInvite", true)) }
        // activity?.let skips sharing when the fragment has no host activity.
        includeShare.setOnClickListener { activity?.let { CommonUtil.shareToWx(it) } }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only a true hint starts a request, so hiding the fragment sends nothing, and each return
        // to view fetches the profile again.
        if(isVisibleToUser){
            getUserInfo()
        }
    }
    fun getUserInfo() {
        Api.format(this, Api.commonApi.getUserInfo()).subscribe(object : ApiSubscriber<LoginEntity>() {
            override fun onFail(error: NetError) {
                DialogMaker.dismissProgressDialog()
                Api.judgeError(error)
            }

            override fun onNext(t: LoginEntity?) {
                if (Api.judge(t)) {
                    // A null data field in an accepted response throws NullPointerException here
                    // rather than storing null.
                    Preferences.setUserProfile(t?.data ?: throw NullPointerException())
                }
            }
        })
    }

    override fun newP(): DPresent = DPresent()
}
