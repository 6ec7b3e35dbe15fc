package com.lorbevo.items.activity

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.lorbevo.items.R
import com.lorbevo.items.adapter.FindAdapter
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.net.Api
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.activity_collect.*

/**
 * The directory entries the user has collected, paged.
 */
class CollectActivity : XActivity<DPresent>() {
    lateinit var adapter: FindAdapter
    var page = 0

    override fun newP(): DPresent = DPresent()

    override fun getLayoutId() = R.layout.activity_collect

    override fun initData(savedInstanceState: Bundle?) {
        adapter = FindAdapter(this)
        baseRec.verticalLayoutManager(this)
        baseRec.horizontalDivider(R.color.divider, R.dimen.divider)
        baseRec.adapter = XRecyclerAdapter(adapter)
        baseRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                page++
                getCollectList()
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                page = 0
                getCollectList()
            }
        })
        baseRefresh.autoRefresh()
    }

    fun getCollectList() {
        Api.format(this, Api.commonApi.collectList(page.toString())).subscribe(object : ApiSubscriber<ListEntity>() {
            override fun onFail(error: NetError) {
                page = Api.judgeListError(page, error, baseRefresh)
            }

            override fun onNext(t: ListEntity?) {
                when (Api.judgeList(page, baseEmpty, t, baseRefresh)) {
                    Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                    Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                }
            }
        })
    }
}
