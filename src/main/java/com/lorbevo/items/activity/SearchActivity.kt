/*
 * Shows a paged list of search results for sale or buy posts inside a pull-to-refresh layout. Each
 * refresh or load-more first waits for a location fix. It then sends the position, the page
 * number, the search word from the "key" extra and the stored user credentials to the search call
 * chosen by the "type" extra. The refresh callbacks and the response handlers share the page
 * counter, which decides whether new results replace the adapter's data or are added to it.
 */
package com.lorbevo.items.activity

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.lorbevo.items.R
import com.lorbevo.items.adapter.SBAdapter
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : XActivity<DPresent>() {
    override fun initData(savedInstanceState: Bundle?) {
        baseRec.verticalLayoutManager(this)
        adapter = SBAdapter(this)
        // The SBAdapter is wrapped in an XRecyclerAdapter for the list, and later data calls go to
        // the inner adapter.
        baseRec.adapter = XRecyclerAdapter(adapter)
        baseRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Load-more asks for the next page, while refresh starts again from page 0.
                page++
                getSaleList()
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                page = 0
                getSaleList()
            }

        })
        // Triggers the first load through onRefresh, so paging begins at 0.
        baseRefresh.autoRefresh()
    }

    lateinit var adapter: SBAdapter
    var page: Int = 0
    fun getSaleList() {
        // The map is filled inside the location callback, so no request is sent until a location
        // arrives, and its keys stay in insertion order.
        val map = linkedMapOf<String, String>()
        CommonUtil.getLocation(this, object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                map["LAT"] = location!!.latitude.toString()
                map["LNG"] = location.longitude.toString()
                // The industry filter is always sent as "0".
                map["INDUSTRY_ID"] = "0"
                map["PAGE"] = page.toString()
                // If the "key" extra is missing, an empty word is sent.
                map["WORD"] = intent.getStringExtra("key") ?: ""
                map["USER_ID"] = Preferences.userID
                map["TOKEN"] = Preferences.userToken
                // Only a "type" extra of exactly "buy" uses buySearch; any other value, or no
                // extra at all, uses saleSearch.
                Api.format(this@SearchActivity, when (intent.getStringExtra("type")) {
                    "buy" -> Api.commonApi.buySearch(map)
                    else -> Api.commonApi.saleSearch(map)
                }).subscribe(object : ApiSubscriber<ListEntity>() {
                    override fun onFail(error: NetError) {
                        // The page counter takes whatever value judgeListError returns for the
                        // current page and error.
                        page = Api.judgeListError(page, error, baseRefresh)
                    }

                    override fun onNext(t: ListEntity?) {
                        // judgeList uses the page, the response and the layouts to decide between
                        // replacing the data (REFRESH) and appending it (LOADMORE); any other
                        // result leaves the adapter unchanged.
                        when (Api.judgeList(page, baseEmpty, t, baseRefresh)) {
                            Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                            Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                        }
                    }

                })
            }

        })
    }

    override fun newP(): DPresent {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }
}
