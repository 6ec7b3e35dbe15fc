/*
 * Lets a newly verified user pick categories before entering the main screen. getList loads the
 * categories, keeps those whose selected flag is "0", and passes them to the flow layout, whose
 * adapter inflates one checkable item per entry. Each check or uncheck immediately sends
 * addDeleteCate with that entry's cat_id, while selectBrand tracks the choices locally by
 * industry_id. The go button opens MainActivity without waiting for any toggle request still in
 * flight.
 */
package com.lorbevo.items.activity.signin

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.lorbevo.items.R
import com.lorbevo.items.activity.MainActivity
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.view.LkxFlowLayout
import kotlinx.android.synthetic.main.activity_verify_success.*
import kotlinx.android.synthetic.main.item_select_brand.view.*
import org.jetbrains.anko.startActivity

class VerifySuccessActivity : XActivity<DPresent>() {

    /**
     * Holds the industry_id of each item checked in this session; unchecking removes only the
     * first matching value.
     */
    var selectBrand = arrayListOf<String>()
    /**
     * Categories offered in the flow layout, filled only by getList.
     */
    var brandList=arrayListOf<ClassEntity.SingleDataBean>()
    override fun initData(savedInstanceState: Bundle?) {
        verifySuccessFlow.setAdapter(object : LkxFlowLayout.AdapterListener {
            override fun adapter(item: Any?, position: Int): View {
                val view = LayoutInflater.from(this@VerifySuccessActivity).inflate(R.layout.item_select_brand, null)
                view.itemSelectBrand.text = (item as ClassEntity.SingleDataBean).name
                // The listener fires on both transitions and sends the same addDeleteCate call
                // with cat_id each time; only the styling and the selectBrand update differ
                // between branches.
                view.itemSelectBrand.setOnCheckedChangeListener { _, isChecked ->
                    addDeleteCate(item.cat_id)
                    if (isChecked) {
                        //选中
                        view.itemSelectBrand.typeface = Typeface.DEFAULT_BOLD
                        // The selected look combines a bold typeface, fake-bold paint and the
                        // default color; the else branch restores the plain typeface, gray text
                        // and normal paint.
                        view.itemSelectBrand.setTextColor(view.resources.getColor(R.color.defaultColor))
                        view.itemSelectBrand.paint.isFakeBoldText = true
                        selectBrand.add(item.industry_id)
                    } else {
                        // 未选中
                        view.itemSelectBrand.typeface = Typeface.DEFAULT
                        view.itemSelectBrand.setTextColor(view.resources.getColor(R.color.gray))
                        view.itemSelectBrand.paint.isFakeBoldText = false
                        selectBrand.remove(item.industry_id)
                    }
                }
                return view
            }

        })
        verifySuccessGo.setOnClickListener {
            //进入首页
            startActivity<MainActivity>()
            // finish() stops the back button from returning to the category picker.
            finish()
        }
        getList()
    }

    /**
     * The response is only passed through Api.judge; nothing on screen depends on the result.
     */
    fun addDeleteCate(cateID:String) {
        Api.format(this, Api.commonApi.addDeleteCate(cateID))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: ObjectEntity?) {
                        Api.judge(t)
                    }
                })
    }

    fun getList() {
        Api.format(this, Api.commonApi.getCateList())
                .subscribe(object : ApiSubscriber<ListEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: ListEntity?) {
                        if (Api.judge(t)) {
                            t?.data?.forEach {
                                // Only entries flagged "0" are offered. For example, entries
                                // flagged "0", "1", "0" leave two items in brandList; other values
                                // are skipped.
                                when (it.selected) {
                                    "0" ->{
                                        brandList.add(it)
                                    }
                                }
                                verifySuccessFlow.setData(brandList)
                            }
                        }
                    }
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_verify_success
    }

    override fun newP(): IPresent {
        return DPresent()
    }
}
