/*
 * Paged list of trade records. The "type" argument picks the endpoint: "DEAL", "RELATED", or
 * history for any other value, including a missing argument. page is the shared state: refresh
 * sets it to 0, load-more adds 1, and getDealList sends it as a string. Api.judgeList uses page
 * and the response to decide whether the adapter's data is replaced or appended.
 */
package com.lorbevo.items.fragment.mine

import cn.droidlover.xdroidmvp.mvp.DPresent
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

import android.os.Bundle

class MineListFragment : XFragment<DPresent>() {
    /**
     * Zero-based page index; 0 is the first page.
     */
    var page: Int = 0
    lateinit var adapter: TradeAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_base_rec
    }

    override fun initData(savedInstanceState: Bundle?) {
        baseRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {
            override fun onRefresh(refreshlayout: RefreshLayout?) {
                // Reset before the request, so after two load-mores (page 2) a pull-to-refresh
                // asks for page "0" again.
                page = 0
                getDealList()
            }

            override fun onLoadmore(refreshlayout: RefreshLayout?) {
                page += 1
                getDealList()
            }
        })
        adapter = TradeAdapter(context)
        baseRec.verticalLayoutManager(context)
        baseRec.adapter = XRecyclerAdapter(adapter)

        // Runs the onRefresh callback above, so the first load is page 0 through getDealList.
        baseRefresh.autoRefresh()
    }

    fun getDealList() {
        // The argument is read on every call, so each page of a refresh and its load-mores comes
        // from the same endpoint.
        Api.format(this, when (arguments?.getString("type")) {
            "DEAL" -> Api.commonApi.getDealList(page.toString())
            "RELATED" -> Api.commonApi.related(page.toString())
            else -> Api.commonApi.history(page.toString())
        })
                .subscribe(object : ApiSubscriber<ListEntity>() {
                    override fun onFail(error: NetError) {
                        // The helper's return value replaces page, so it decides which page the
                        // next load-more increments from after a failure.
                        page = Api.judgeListError(page, error, baseRefresh)
                    }

                    override fun onNext(t: ListEntity?) {
                        // REFRESH replaces the adapter's data and LOADMORE appends to it. Any
                        // other result leaves the adapter unchanged.
                        when (Api.judgeList(page, baseEmpty, t, baseRefresh)) {
                            Api.CONNECT.REFRESH -> adapter.setData(t?.data)
                            Api.CONNECT.LOADMORE -> adapter.addData(t?.data)
                        }
                    }
                })
    }

    override fun newP(): DPresent = DPresent()
}
