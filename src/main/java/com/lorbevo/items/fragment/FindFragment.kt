/*
 * Shows a paged project list that can be narrowed by area, industry and keyword, with
 * pull-to-refresh and load-more. initData wires the listeners and then sends four requests: areas,
 * industries, the latest notice and the join-in icon state. Every list load goes through getFind,
 * which reads the shared fields page, areaID and industryID and the search text when it is called.
 * Picking an area, searching and refreshing reset page to 0 before loading, and choosing an
 * industry does the same through autoRefresh. Load-more increments page first.
 */
package com.lorbevo.items.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.blankj.utilcode.util.KeyboardUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.CollectActivity
import com.lorbevo.items.activity.JoininActivity
import com.lorbevo.items.adapter.FindAdapter
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import com.lorbevo.items.view.PickerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener

import cn.addapp.pickers.listeners.OnItemPickListener

import kotlinx.android.synthetic.main.fragment_find.*
import kotlinx.android.synthetic.main.view_notify.view.*

import org.jetbrains.anko.startActivity

/**
 * 找项目
 */
class FindFragment : XFragment<DPresent>() {
    /**
     * Created in initData before any request is sent, so every response callback can use it.
     */
    lateinit var adapter: FindAdapter
    /**
     * Zero-based page sent with each request. On failure it is replaced by whatever
     * Api.judgeListError returns.
     */
    var page = 0

    /**
     * Starts from the stored area and is replaced only by the area picker.
     */
    var areaID = Preferences.areaID
    /**
     * Parallel to areaIDList: the name at index i belongs to the ID at index i. Both lists stay
     * empty until getAreaList succeeds, so the picker can open with no choices.
     */
    var areaList = java.util.ArrayList<String>()
    var areaIDList = java.util.ArrayList<String>()
    /**
     * Empty until the industry list arrives and preselects its first entry, or until the user
     * picks one. It is sent as INDUSTRY_ID either way.
     */
    var industryID = ""
    override fun newP(): DPresent {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_find
    }
    //init
    override fun initData(savedInstanceState: Bundle?) {
        adapter= FindAdapter(context)
        baseRec.verticalLayoutManager(context)
        baseRec.horizontalDivider(R.color.divider,R.dimen.divider)
        baseRec.adapter=XRecyclerAdapter(adapter)
        baseRefresh.setOnRefreshLoadmoreListener(object:OnRefreshLoadmoreListener{
            override fun onLoadmore(refreshlayout: RefreshLayout) {
                // Advances before the request, so the first load-more after a refresh asks for
                // page 1.
                page++
                getFind()
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Refreshing also drops the keyword, so a pull-to-refresh reloads page 0 without
                // the search filter.
                fragmentFindSearch.setText("")
                page=0
                getFind()
            }

        })
        //找项目获取地区
        fragmentFindArea.text=Preferences.city
        fragmentFindArea.setOnClickListener {
            PickerView.customPicker(activity!!,areaList,object:OnItemPickListener<String>{
                override fun onItemPicked(i: Int, s: String) {
                    // The picked index i maps to its ID through the parallel list, for example
                    // index 2 gives areaIDList[2].
                    areaID=areaIDList.get(i)
                    fragmentFindArea.text=s
                    page=0
                    getFind()
                }

            })
        }
        fragmentFindJoinin.setOnClickListener {
            context?.startActivity<JoininActivity>()
        }
        //进入搜索状态
        fragmentFindSearch.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if(actionId==EditorInfo.IME_ACTION_SEARCH){
                    page=0
                    getFind()
                    KeyboardUtils.hideSoftInput(activity)
                }
                // Returning false leaves the editor action to the default handling, even after a
                // search.
                return false
            }

        })
        //进入收藏夹
        fragmentFindCollect.setOnClickListener {
            context?. startActivity< CollectActivity>()
        }

        // The four requests run independently, and their responses may arrive in any order.
        getAreaList()
        getIndustry()
        getNotify()//获取最新消息

        getIndustryInfo()
    }

    /**
     * 获取项目列表
     */
    fun getFind() {
        val map = LinkedHashMap<String, String>()
        map.put("USER_ID", Preferences.userID)
        map.put("TOKEN", Preferences.userToken)
        map.put("AREA_ID",areaID)
        map.put("INDUSTRY_ID", industryID)
        map.put("PAGE", page.toString())
        // Read from the field on every call, so load-more keeps paging with the keyword that is on
        // screen.
        map.put("KEY_WORD",fragmentFindSearch.text.toString())
        Api.format(this, Api.commonApi.findList(map)).subscribe(object : ApiSubscriber<ListEntity>() {
            override fun onFail(error: NetError) {
                page = Api.judgeListError(page, error, baseRefresh)
            }

            override fun onNext(t: ListEntity?) {
                // Api.judgeList gets the current page, the empty view and the refresh layout.
                // REFRESH replaces the adapter data, LOADMORE appends to it, and any other result
                // leaves the adapter untouched.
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
    /**
     * Runs only when the fragment is shown or hidden through a fragment transaction. It re-reads
     * the join-in state each time the fragment becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            getIndustryInfo()
        }
    }
    // Pages of MainActivity's ViewPager are never hidden: back from JoininActivity the icon is fetched on resume.
    override fun onResume() {
        super.onResume()
        getIndustryInfo()
    }

    /**
     * 获取信息录入信息
     */
    fun getIndustryInfo(){
        Api.format(this,Api.commonApi.getUserIndustry()).subscribe(object :ApiSubscriber<ObjectEntity>(){
            override fun onNext(t: ObjectEntity?) {
               // Only REQUEST_SUCCESS selects icon_info. Any other result, or a null response,
               // falls back to icon_joinin.
               if(t?.result== Api.REQUEST_SUCCESS){
                   fragmentFindJoinin.setImageResource(R.drawable.icon_info)
               }else{
                   fragmentFindJoinin.setImageResource(R.drawable.icon_joinin)
               }
            }

            // Failures are ignored here, so the icon keeps whatever it showed before.
            override fun onFail(error: NetError) {
            }

        })
    }


    /**
     * 获取入驻地区接口
     */
    fun getAreaList() {
        Api.format(this,Api.commonApi.areaList()).subscribe(object: ApiSubscriber<ListEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ListEntity?) {
                    // Entries are appended without clearing first. Calling this again would
                    // duplicate every area in both lists.
                    if(Api.judge(t)){
                        t?.let {
                            t.data?.forEach {
                                areaList.add(it.name)
                                areaIDList.add(it.area_id)
                            }
                        }
                    }

            }

        })
    }


    /**
     * 获取行业列表
     */
    fun getIndustry() {
        Api.format(this,Api.commonApi.getIndustry()).subscribe(object:ApiSubscriber<ListEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ListEntity?) {
                if(Api.judge(t)){
                    // The filter dialog is wired up only after a successful response. Until then,
                    // tapping the industry view does nothing.
                    fragmentFindType.setOnClickListener {
                        CommonUtil.showFilterDialog(t?.data!!,context,object: CommonUtil.OnFliterSelectListener{
                            override fun onSelect(name: String, ID: String) {
                                fragmentFindType.text=name
                                industryID=ID
                                // autoRefresh goes through onRefresh, so picking an industry also
                                // clears the keyword and resets page to 0.
                                baseRefresh.autoRefresh()//自动刷新
                            }

                        })
                    }
                    // The first industry, if any, is preselected, and autoRefresh here starts the
                    // first project list load; initData never calls getFind directly, so the list
                    // stays empty until industries arrive.
                    if(t!!.data.isNotEmpty()){
                        fragmentFindType.text=t.data.get(0).name
                        industryID=t.data.get(0).industry_id
                    }
                    baseRefresh.autoRefresh()//自动刷新
                }
            }
        })
    }

    fun getNotify(){
        Api.format(this,Api.commonApi.notify()).subscribe(object :ApiSubscriber<ObjectEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ObjectEntity?) {
                    if(Api.judge(t)){
                        t?.data?.let {
                            it.run {
                                // Inflated without a parent so that it can be handed to the
                                // recycler as a header.
                                var layout = LayoutInflater.from(context).inflate(R.layout.view_notify, null)
                                layout.notifyTitle.text=notice_title
                                layout.notifyContent.text=notice_content
                                // A missing or empty image URL hides the image view instead of
                                // loading it.
                                if(img_url.isNullOrEmpty()){
                                    layout.notifyImage.visibility=View.GONE
                                }else{
                                    ILFactory.getLoader().loadNet(layout.notifyImage,img_url)
                                }
                                // The notice is clickable only when url is non-empty. A click
                                // opens the URL with an ACTION_VIEW intent.
                                if(url.isNotEmpty()){
                                    layout.setOnClickListener {
                                        val intent = Intent()
                                        intent.setAction(Intent.ACTION_VIEW)
                                        intent.setData( Uri.parse(url))
                                        layout.context.startActivity(intent)
                                    }
                                }
                                // Each successful call adds a new header, so calling getNotify
                                // more than once would stack notices.
                                baseRec.addHeaderView(layout)
                            }

                        }
                    }
            }
        })
    }
}
