/*
 * Shows another user's profile and a paged list of that user's history, both keyed by the "userID"
 * intent extra. initData fills the profile, sets up the adapter and list, and hooks the refresh
 * layout, whose onRefresh reloads page 0 and the profile while onLoadmore asks for the next page.
 * The page counter is shared state: the two listeners and the failure callback all change it.
 * getUserInfo passes its result to updateUI. updateUI hides part of the phone number and blocks
 * dialing unless the stored profile's need_invate_contacts is 0.
 */
package com.lorbevo.items.activity.mine

import android.app.AlertDialog
import android.os.Bundle

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.blankj.utilcode.util.PhoneUtils
import com.lorbevo.items.R
import com.lorbevo.items.adapter.SBAdapter
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.entity.LoginEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.activity_user.*

import org.jetbrains.anko.startActivity

/**
 * @describe 用户个人详情界面
 */
class UserActivity : XActivity<DPresent>() {

    /**
     * Assigned in initData before autoRefresh, so it exists before any history response comes
     * back.
     */
    lateinit var adapter: SBAdapter
    /**
     * Zero-based page index sent as the PAGE parameter.
     */
    var page = 0
    /**
     * 获取数据
     */
    override fun initData(savedInstanceState: Bundle?) {

        getUserInfo()

        adapter = SBAdapter(this)
        adapter.allowInUser = false

        userRec.verticalLayoutManager(this)
        userRec.setAdapter(XRecyclerAdapter<SimpleRecAdapter.ViewHolder>(adapter))

        userRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Incremented before the request, so after the first page (0) the next load-more
                // asks for page 1.
                page++
                getUserHistory()
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                page = 0
                getUserHistory()
                getUserInfo()
            }
        })

        // Starts the first history load through the onRefresh handler above, which also fetches
        // the profile a second time.
        userRefresh.autoRefresh()
    }

    fun updateUI(loginData: ClassEntity.LoginDataBean?) {
        // A null profile leaves every view as the layout defines it.
        if (loginData != null) {
            userName.text = loginData.name
            // The remark label is set only for a non-empty remark, so an empty one leaves the
            // label unchanged.
            if (loginData.comments.length > 0) {
                userComment.text = "(备注: ${loginData.comments})"
            }
            ILFactory.getLoader()
                    .loadNet(userAvatar, loginData.avatar)
            userAvatar.setOnClickListener {
                startActivity(BGAPhotoPreviewActivity.IntentBuilder(this@UserActivity)
                        .previewPhoto(loginData.avatar)
                        .currentPosition(0)
                        .build())
            }
            userLinear.setOnClickListener {
                startActivity<UserSetActivity>("comment" to loginData.comments, "userID" to loginData.user_id)
            }
            CommonUtil.judgeVIP(userVIP, loginData.vip_identity)
            // The full number is shown only when no invitations are outstanding.
            if (Preferences.getUserProfile().need_invate_contacts.toInt() == 0) {
                userPhone.text = "手机号:${loginData.phone}"
            } else {
                // 未完成邀请时隐藏号码中间四位 (a shorter or empty number is hidden from its fourth digit on)
                userPhone.text = "手机号:${loginData.phone.run { replaceRange(minOf(3, length), minOf(7, length), "****") }}"
            }

            // The profile is read again at click time, so a count that changed after updateUI ran
            // still decides between dialing and the dialog.
            userPhone.setOnClickListener {
                if (Preferences.getUserProfile().need_invate_contacts.toInt() == 0) {
                    PhoneUtils.dial(loginData.phone)
                } else {
                    // The message includes the outstanding invitation count, and the positive
                    // button opens InviteActivity.
                    AlertDialog.Builder(this)
                            .setPositiveButton("前往邀请") { dialog, which ->
                                startActivity<InviteActivity>() }
                            .setNegativeButton("取消", null)
                            .setMessage("还需确认邀请${Preferences.getUserProfile().need_invate_contacts}名新用户注册炒货王之后可以查看其他用户电话号码并拨打电话")
                            .create()
                            .show()
                }
            }
        }
    }

    /**
     * 获取用户详细信息
     */
    fun getUserInfo() {
        // The "userID" extra must be present; the !! throws if it is missing.
        Api.format(this, Api.commonApi.getOtherUserInfo(targetUID = intent.getStringExtra("userID")!!))
            .subscribe(object : ApiSubscriber<LoginEntity>() {
                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

                override fun onNext(t: LoginEntity?) {
                    // updateUI runs only when Api.judge accepts the response.
                    if (Api.judge(t)) {
                        updateUI(t?.data)
                    }
                }
            })
    }

    /**
     * 获取用户拣货历史
     */
    fun getUserHistory() {
        // Request parameters for the history call: the caller's ID and token, the page and the
        // viewed user's ID.
        val map = mutableMapOf<String, String>()
        map.put("USER_ID", Preferences.userID)
        map.put("PAGE", page.toString())
        map.put("TARGET_USER_ID", intent.getStringExtra("userID")!!)
        map.put("TOKEN", Preferences.userToken)

        Api.format(this, Api.commonApi.getUserHistoryList(map))
            .subscribe(object : ApiSubscriber<ListEntity>() {
                override fun onFail(error: NetError) {
                    // Whatever judgeListError returns becomes the page used by the next load-more.
                    page = Api.judgeListError(page, error, userRefresh)
                }

                override fun onNext(t: ListEntity?) {
                    // REFRESH replaces the list and LOADMORE appends to it; any other result
                    // leaves the adapter untouched.
                    when (Api.judgeList(page, userEmpty, t, userRefresh)) {
                        Api.CONNECT.REFRESH -> {
                            adapter.setData(t?.data)
                        }
                        Api.CONNECT.LOADMORE -> {
                            adapter.addData(t?.data)
                        }
                        else -> {
                        }
                    }
                }
            })
    }

    /**
     * All network calls are made from this activity itself rather than through the presenter.
     */
    override fun newP(): DPresent {
        return DPresent()
    }

    /**
     * This layout supplies the userRec, userRefresh and profile views that are reached through the
     * synthetic import.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_user
    }

}
