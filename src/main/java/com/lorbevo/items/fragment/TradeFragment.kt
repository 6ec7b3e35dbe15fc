package com.lorbevo.items.fragment

import android.os.Bundle

import androidx.fragment.app.Fragment

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.lorbevo.items.R
import com.lorbevo.items.activity.MainActivity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.fragment.trade.InnerTradeFragment
import com.lorbevo.items.fragment.trade.MessageFragment
import com.lorbevo.items.net.Api
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.fragment_trade.*

/**
 * The trade tab: my sell posts, my buy posts (InnerTradeFragment modes "SALE" and "BUY") and
 * messages. The unread message count drives the red dot on MainActivity's trade tab.
 */
class TradeFragment : XFragment<DPresent>() {
    val fragments = ArrayList<Fragment>()

    override fun newP(): DPresent = DPresent()

    override fun getLayoutId() = R.layout.fragment_trade

    override fun initData(savedInstanceState: Bundle?) {
        for (mode in arrayOf("SALE", "BUY")) {
            val fragment = InnerTradeFragment()
            fragment.arguments = Bundle().apply { putString("mode", mode) }
            fragments.add(fragment)
        }
        fragments.add(MessageFragment())
        tradeViewPager.adapter = XFragmentAdapter(childFragmentManager, fragments, arrayOf("出售", "求购", "消息"))
        tradeViewPager.offscreenPageLimit = 3
        tradeTab.setViewPager(tradeViewPager)
        getUnreadCount()
    }

    fun refresh() {
        for (f in fragments) {
            f.view?.findViewById<SmartRefreshLayout>(R.id.baseRefresh)?.autoRefresh()
        }
        getUnreadCount()
    }

    fun getUnreadCount() {
        Api.format(this, Api.commonApi.getUnreadCount()).subscribe(object : ApiSubscriber<ObjectEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ObjectEntity?) {
                if (Api.judge(t)) {
                    (activity as MainActivity).showRedDot((t!!.data.msg_count.toIntOrNull() ?: 0) > 0)
                }
            }
        })
    }
}
