/*
 * Shows system messages followed by a paged list of messages, with a button that clears all
 * messages. A refresh empties allData and chains two requests: getSysMsg stores the system
 * messages, and only then does getMessageList fetch the current page. allData collects everything
 * loaded since the last refresh, so the first page can be shown together with the system messages
 * above it. After a successful clear, the code casts the parent fragment to TradeFragment to
 * update the unread count, and then refreshes.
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
import com.lorbevo.items.adapter.MessageAdapter
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.fragment.TradeFragment
import com.lorbevo.items.net.Api
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener
import kotlinx.android.synthetic.main.fragment_message.*

class MessageFragment : XFragment<DPresent>() {

    lateinit var adapter:MessageAdapter

    var page = 0
    // Holds system messages first and then each loaded page in arrival order; it is emptied only
    // in onRefresh.
    var allData = arrayListOf<ClassEntity.SingleDataBean>()

    override fun newP(): IPresent {
        return DPresent()
    }

    override fun getLayoutId() = R.layout.fragment_message

    override fun initData(savedInstanceState: Bundle?) {
        adapter = MessageAdapter(context)
        baseRec.verticalLayoutManager(context)
        baseRec.adapter = XRecyclerAdapter(adapter)

        baseRefresh.setOnRefreshLoadmoreListener(object : OnRefreshLoadmoreListener {

            override fun onLoadmore(refreshlayout: RefreshLayout) {
                page++
                getMessageList()
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                page = 0
                allData.clear()
                // System messages are fetched first, and the first message page is requested only
                // after they arrive, so they stay on top. If this call fails, no page is loaded
                // and the refresh ends.
                getSysMsg()
            }
        })

        messageReadAll.setOnClickListener {
            clearAllMsg()
        }

        baseRefresh.autoRefresh()

    }

    fun getSysMsg() {
        Api.format(this,Api.commonApi.getSysMsg())
            .subscribe(object : ApiSubscriber<ListEntity>() {

                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                    // A failed request for system messages still has to stop the refresh spinner,
                    // because getMessageList will not run.
                    baseRefresh.finishRefresh()
                }

                override fun onNext(t: ListEntity?) {
                    if(Api.judge(t)){
                        // Throws if Api.judge accepts a response whose data is null.
                        allData.addAll(t?.data!!)
                        getMessageList()
                    } else {
                        baseRefresh.finishRefresh()
                    }

                }

            })


    }

    fun getMessageList() {
        Api.format(this,Api.commonApi.getMessageList(page.toString()))
            .subscribe(object : ApiSubscriber<ListEntity>() {

                override fun onFail(error: NetError) {
                    page = Api.judgeListError(page, error, baseRefresh)
                }

                override fun onNext(t: ListEntity?) {
                    // No empty view is passed here, so the empty image is handled below after the
                    // branches run.
                    when (Api.judgeList(page,null, t, baseRefresh)) {
                        Api.CONNECT.REFRESH -> {
                            // The page is appended after the system messages that are already
                            // stored. For example, 2 system messages and 10 items on page 0 give
                            // 12 rows in a single setData call.
                            allData.addAll(t?.data!!)
                            adapter.setData(allData)
                        }

                        Api.CONNECT.LOADMORE -> {
                            allData.addAll(t?.data!!)
                            // Only the new page goes to the adapter, while allData is extended so
                            // that it keeps matching what is shown.
                            adapter.addData(t?.data!!)
                        }
                    }
                    // Runs for every response, including ones that neither branch handles.
                    if(adapter.dataSource.isEmpty()){
                        baseEmpty.showImage()
                    }
                }

            })



    }

    fun clearAllMsg() {
        Api.format(this,Api.commonApi.clearAllMsg())
            .subscribe(object : ApiSubscriber<ObjectEntity>() {

                override fun onFail(error: NetError) {
                    Api.judgeError(error)
                }

                override fun onNext(t: ObjectEntity?) {
                    // The cast throws if this fragment is not hosted inside a TradeFragment.
                    // autoRefresh then reloads both system messages and page 0.
                    if(Api.judge(t)){
                        (parentFragment as TradeFragment).getUnreadCount()
                        baseRefresh.autoRefresh()
                    }
                }

            })
    }

}
