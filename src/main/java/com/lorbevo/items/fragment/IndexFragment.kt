/*
 * Hosts three SBFragment list pages in a tabbed pager, one per TYPE (ALL, SALE, BUY), and exposes
 * the filter state around them: orderBy, areaID and the search box text. Area names and IDs are
 * fetched once from the area-list API into two parallel lists that feed the city picker, and a
 * pick sets areaID and the city label. A new sort order or a submitted search reaches every page,
 * while refresh(type) reloads the matching page plus the ALL page. initData fills fragments, so
 * the other public methods depend on it having run.
 */
package com.lorbevo.items.fragment

import android.os.Bundle
import android.view.inputmethod.EditorInfo

import cn.droidlover.xdroidmvp.base.XFragmentAdapter
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import cn.addapp.pickers.listeners.OnItemPickListener

import com.blankj.utilcode.util.KeyboardUtils
import com.lorbevo.items.R
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import com.lorbevo.items.view.PickerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import kotlinx.android.synthetic.main.fragment_index.*

class IndexFragment : XFragment<DPresent>() {

    // Replaced by the type chosen in the set dialog, and passed back to that dialog as its current
    // choice.
    var orderBy = "DEFAULT"
    // Starts from the stored preference and is changed here only by the picker, which does not
    // write it back to Preferences.
    var areaID = Preferences.areaID
    // Parallel to areaIDList: the area at index i has the ID at areaIDList[i], which lets the
    // picker index select an ID directly.
    var areaList=ArrayList<String>()
    var areaIDList=ArrayList<String>()
    override fun newP(): DPresent {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_index
    }

    var fragments = ArrayList<SBFragment>()
    override fun initData(savedInstanceState: Bundle?) {
        // The index fixes the type (0 ALL, 1 SALE, 2 BUY), and this order must match the tab
        // titles and the indices used in refresh().
        for (i in 0..2) {
            var sbFragment = SBFragment()
            var bundle = Bundle()
            var type = when (i) {
                1 -> {
                    TYPE.SALE
                }
                2 -> {
                    TYPE.BUY
                }
                else -> {
                    TYPE.ALL
                }
            }
            bundle.putSerializable("type", type)
            sbFragment.arguments = bundle
            fragments.add(sbFragment)
        }
        // Titles line up by index with the fragments built above.
        fragmentIndexViewPager.adapter = XFragmentAdapter(childFragmentManager, fragments, arrayOf("全部", "卖出", "买进"))
        fragmentIndexTab.setViewPager(fragmentIndexViewPager)
        // With three pages, this keeps every page's view in place once built, which the view!!
        // lookups in the set listener and refresh() rely on.
        fragmentIndexViewPager.offscreenPageLimit = 3


        saleCity.text = Preferences.city
        // areaList stays empty until getAreaList() returns, so an early tap opens a picker with
        // no entries.
        saleCity.setOnClickListener {
            PickerView.customPicker(activity!!, areaList, OnItemPickListener<String> { index, item ->
                areaID=areaIDList[index]
                saleCity.text=item
            })
        }

        saleSet.setOnClickListener {
            CommonUtil.initSetDialog(context, object : CommonUtil.OnSetListener {
                override fun onSet(type: String) {
                    // Stores the new order first, so any page that reads orderBy during the
                    // refresh gets the new value.
                    orderBy = type
                    for (f in fragments) {
                        f.view!!.findViewById<SmartRefreshLayout>(R.id.baseRefresh).autoRefresh()
                    }
                }

            }, orderBy)
        }

        saleSearch.setOnEditorActionListener { v, actionId, event ->
            if (actionId== EditorInfo.IME_ACTION_SEARCH){
                for (f in fragments) {
                    f.search()
                }
                KeyboardUtils.hideSoftInput(activity)
            }
            // Returning false leaves the action unconsumed, so the editor's default handling also
            // runs.
            false
        }
        getAreaList()
    }

    public fun getSearchWord():String{
        return saleSearch.text.toString()
    }

    public fun clearSearch(){
        saleSearch.setText("")
    }
    public fun scrollToTop() {
        // The current tab index is also an index into fragments, because both were built in the
        // same order.
        fragments.get(this.fragmentIndexTab.getCurrentTab()).scrollToTop()
    }

    enum class TYPE {
        ALL, SALE, BUY
    }

    // SALE reloads page 1 and BUY reloads page 2, and page 0 is reloaded in every case. For
    // example, refresh(SALE) reloads pages 1 and 0, and refresh(ALL) reloads only page 0.
    public fun refresh(type: IndexFragment.TYPE) {
        when (type) {
            TYPE.SALE -> {
                fragments.get(1).view!!.findViewById<SmartRefreshLayout>(R.id.baseRefresh).autoRefresh()
            }
            TYPE.BUY -> {
                fragments.get(2).view!!.findViewById<SmartRefreshLayout>(R.id.baseRefresh).autoRefresh()
            }
            else -> {}
        }
        fragments.get(0).view!!.findViewById<SmartRefreshLayout>(R.id.baseRefresh).autoRefresh()
    }

    fun getAreaList() {
        Api.format(this, Api.getCommonApi().areaList()).subscribe(object : ApiSubscriber<ListEntity>() {
            override fun onFail(error: NetError) {
               Api.judgeError(error)
            }

            override fun onNext(obj: ListEntity?) {
                // Each successful call appends to both lists without clearing them, so a second
                // call would add every area again.
                if (Api.judge(obj)) {
                    obj?.data?.let {
                        for (area in it) {
                            areaList.add(area.name)
                            areaIDList.add(area.area_id)
                        }
                    }
                }
            }
        })
    }

}
