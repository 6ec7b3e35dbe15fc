/*
 * Shows a pull-to-refresh, paged list of trades for the "mode" string in the fragment's arguments.
 * Pull-to-refresh and load-more both change the shared page counter and then call getTradeList.
 * The response goes to Api.judgeList, and its result decides whether the page replaces the
 * adapter's data or is appended to it. On a failed request, page is reassigned from
 * Api.judgeListError.
 */
package com.lorbevo.items.fragment.trade

import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.lorbevo.items.R
import com.lorbevo.items.adapter.TradeAdapter
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.net.Api
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import kotlinx.android.synthetic.main.fragment_base_rec.*

class InnerTradeFragment : XFragment<DPresent>() {

    lateinit var adapter: TradeAdapter
    // Page index sent as a string with each request; it is reset to 0 on refresh and incremented
    // before each load-more.
    var page = 0

    override fun newP(): IPresent {
        return DPresent()
    }

    override fun getLayoutId() = R.layout.fragment_base_rec

    override fun initData(savedInstanceState: Bundle?) {
        adapter = TradeAdapter(context)
        baseRec.verticalLayoutManager(context)
        baseRec.adapter = XRecyclerAdapter(adapter)

        baseRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {

            override fun onLoadmore(refreshlayout: RefreshLayout) {
                page++
                getTradeList()
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                page = 0
                getTradeList()
            }
        })
        // Fires onRefresh, so the first request always goes out with page 0.
        baseRefresh.autoRefresh()
    }

    fun getTradeList() {
        // The fragment must be created with a non-null "mode" argument, or both !! operators
        // throw.
        Api.format(this,Api.commonApi.getTradeList(arguments!!.getString("mode")!!,page.toString()))
            .subscribe(object : ApiSubscriber<ListEntity>() {

                override fun onFail(error: NetError) {
                    // page takes whatever Api.judgeListError returns, so the next load-more counts
                    // on from that value.
                    page = Api.judgeListError(page, error, baseRefresh)
                }

                override fun onNext(t: ListEntity?) {
                    // Only the REFRESH and LOADMORE results touch the adapter; any other result
                    // leaves the list unchanged.
                    when (Api.judgeList(page,baseEmpty, t, baseRefresh)) {
                        Api.CONNECT.REFRESH -> {
                            adapter.setData(t?.data)
                        }

                        Api.CONNECT.LOADMORE -> {
                            adapter.addData(t?.data)
                        }
                    }
                }

            })

    }


}
