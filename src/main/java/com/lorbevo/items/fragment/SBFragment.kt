package com.lorbevo.items.fragment

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.amap.api.location.AMapLocationListener
import com.lorbevo.items.R
import com.lorbevo.items.adapter.SBAdapter
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.fragment_base_rec.*

/**
 * One page of IndexFragment's feed; the "type" argument (IndexFragment.TYPE) picks all, sale or
 * buy posts. Area, order and search word come from the parent IndexFragment.
 */
class SBFragment : XFragment<DPresent>() {
    lateinit var adapter: SBAdapter
    var page = 0

    override fun newP(): DPresent = DPresent()

    override fun getLayoutId() = R.layout.fragment_base_rec

    override fun initData(savedInstanceState: Bundle?) {
        adapter = SBAdapter(context)
        baseRec.verticalLayoutManager(context)
        baseRec.adapter = XRecyclerAdapter(adapter)
        baseRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                page++
                getList()
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Refreshing drops the search word, as FindFragment does.
                (parentFragment as IndexFragment).clearSearch()
                page = 0
                getList()
            }
        })
        baseRefresh.autoRefresh()
    }

    // Reloads page 0 with the parent's current search word.
    fun search() {
        page = 0
        getList()
    }

    fun scrollToTop() {
        baseRec.scrollToPosition(0)
    }

    fun getList() {
        val parent = parentFragment as IndexFragment
        CommonUtil.getLocation(context, AMapLocationListener { location ->
            val map = mutableMapOf("USER_ID" to Preferences.userID, "TOKEN" to Preferences.userToken,
                    "PAGE" to page.toString(), "AREA_ID" to parent.areaID, "ORDER" to parent.orderBy,
                    "WORD" to parent.getSearchWord())
            // errorCode 0 is a fix; without one the server uses the user's last known place.
            if (location != null && location.errorCode == 0) {
                map["LAT"] = location.latitude.toString()
                map["LNG"] = location.longitude.toString()
            }
            Api.format(this@SBFragment, when (arguments?.getSerializable("type")) {
                IndexFragment.TYPE.SALE -> Api.commonApi.getSaleList(map)
                IndexFragment.TYPE.BUY -> Api.commonApi.getBuyList(map)
                else -> Api.commonApi.getAllList(map)
            }).subscribe(object : ApiSubscriber<ListEntity>() {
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
        })
    }
}
