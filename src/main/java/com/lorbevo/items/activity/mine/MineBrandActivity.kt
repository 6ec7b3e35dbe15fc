/*
 * Shows a two-pane category browser: a left list of top-level entries and a right list of the
 * chosen entry's items. initData builds both adapters and lists, then getList loads the tree once
 * from the network. A click in the left adapter hands that entry's sublist to the right adapter,
 * so both adapters must be set before any click or response arrives.
 */
package com.lorbevo.items.activity.mine

import android.annotation.SuppressLint
import android.os.Bundle
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import com.lorbevo.items.R
import com.lorbevo.items.adapter.BrandLeftAdapter
import com.lorbevo.items.adapter.BrandRightAdapter
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.net.Api
import kotlinx.android.synthetic.main.activity_mine_brand.*

class MineBrandActivity : XActivity<DPresent>() {

    lateinit var leftAdapter:BrandLeftAdapter
    lateinit var rightAdapter:BrandRightAdapter

    override fun newP(): DPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_brand
    }

    override fun initData(savedInstanceState: Bundle?) {
        leftAdapter = BrandLeftAdapter(this)
        // The listener reads rightAdapter, which is assigned a few lines below; this works because
        // clicks can only come after initData finishes.
        leftAdapter.brandClickListener = (object :BrandLeftAdapter.OnBrandClickListener{
            override fun onBrandClick(list: List<ClassEntity.SingleDataBean>?) {
                rightAdapter.setData(list)
            }
        })

        rightAdapter = BrandRightAdapter(this)

        brandLeftRec.verticalLayoutManager(this)
        brandLeftRec.horizontalDivider(R.color.divider,R.dimen.divider)
        brandLeftRec.adapter = XRecyclerAdapter(leftAdapter)

        brandRightRec.verticalLayoutManager(this)
        brandRightRec.horizontalDivider(R.color.divider,R.dimen.divider)
        brandRightRec.adapter = XRecyclerAdapter(rightAdapter)
        getList()
    }

    @SuppressLint("CheckResult")
    fun getList(){
        // Failures go to Api.judgeError. A response fills the lists only when Api.judge accepts
        // it; otherwise both lists keep their current contents.
        Api.format(this, Api.commonApi.getCategoryTree()).subscribe(object : ApiSubscriber<ListEntity> (){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ListEntity?) {
                if (Api.judge(t)) {
                    leftAdapter.setData(t?.data)
                    // The right list starts with the first entry's items (none for an empty tree)
                    // before any left click.
                    rightAdapter.setData(t?.data?.getOrNull(0)?.items)
                }
            }
        })
    }
}
