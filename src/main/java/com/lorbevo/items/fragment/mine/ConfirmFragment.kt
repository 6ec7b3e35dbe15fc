/*
 * Shows a vertical list of confirm entries loaded from the server, with pull-to-refresh and no
 * paging. initData sets up the adapter and refresh layout, then autoRefresh starts the first
 * getConfirm call. A successful list response fills the adapter and then chains getUserInfo, which
 * saves the returned profile through Preferences. Both requests go through Api.format with this
 * fragment, and every failure is passed to Api.judgeError.
 */
package com.lorbevo.items.fragment.mine

import android.os.Bundle

import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.lorbevo.items.R
import com.lorbevo.items.adapter.ConfirmAdapter
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.entity.LoginEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.Preferences
import kotlinx.android.synthetic.main.fragment_base_rec.*

class ConfirmFragment : XFragment<DPresent>() {
    // Assigned in initData before autoRefresh starts the first request, so onNext in getConfirm
    // can use it.
    lateinit var adapter: ConfirmAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_rec
    }

    override fun initData(savedInstanceState: Bundle?) {
        adapter = ConfirmAdapter(context)
        baseRec.verticalLayoutManager(context)
        baseRec.horizontalDivider(R.color.transparent, R.dimen.dp10)
        baseRec.adapter = XRecyclerAdapter(adapter)
        baseRefresh.setOnRefreshListener {
            getConfirm()
        }
        // getConfirm sends no page number, so load-more is turned off and each refresh replaces
        // the whole list.
        baseRefresh.setEnableLoadmore(false)
        baseRefresh.autoRefresh()
    }

    fun getUserInfo() {
        Api.format(this, Api.commonApi.getUserInfo()).subscribe(object : ApiSubscriber<LoginEntity>() {
            override fun onFail(error: NetError) {
                DialogMaker.dismissProgressDialog()
                Api.judgeError(error)
            }

            override fun onNext(t: LoginEntity?) {
                if (Api.judge(t)) {
                    // If Api.judge accepts a response whose data is null, the elvis throws
                    // NullPointerException here instead of saving a null profile.
                    Preferences.setUserProfile(t?.data ?: throw NullPointerException())
                }
            }
        })
    }

    fun getConfirm() {
        Api.format(this, Api.commonApi.getConfirmList()).subscribe(object : ApiSubscriber<ListEntity>() {
            override fun onFail(error: NetError) {
                // finishRefresh is called on both the failure and the success path, so the refresh
                // indicator stops either way.
                baseRefresh.finishRefresh()
                Api.judgeError(error)
            }

            override fun onNext(t: ListEntity?) {
                baseRefresh.finishRefresh()
                if (Api.judge(t)) {
                    adapter.setData(t?.data)
                    // The profile is reloaded only after a list response that Api.judge accepts.
                    getUserInfo()
                }
            }
        })
    }

    override fun newP(): DPresent = DPresent()
}
