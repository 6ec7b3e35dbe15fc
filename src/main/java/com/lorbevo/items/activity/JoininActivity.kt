/*
 * Shows a form for joining an industry directory, which collects area, industry, company name,
 * WeChat, website, intro and an optional QR code image. On start it loads the area list and then
 * fetches the user's existing entry to pre-fill the form, so the area name can be resolved from
 * the loaded list. Area choices use the two parallel area lists by index, and industry choices
 * come from a filter dialog that is loaded from the server on every tap. Submitting checks the
 * required fields, uploads the image if there is one, then waits for a location fix and posts
 * everything with latitude and longitude.
 */
package com.lorbevo.items.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xdroidmvp.kits.Kits

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.ToastUtils
import com.lorbevo.items.R
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import com.lorbevo.items.view.NavigationBar
import com.lorbevo.items.view.PickerView

import cn.addapp.pickers.listeners.OnItemPickListener

import java.util.ArrayList
import java.util.LinkedHashMap

class JoininActivity : XActivity<DPresent>() {

    /**
     * Stays empty until the user picks an area or the pre-fill sets one, and is sent as AREA_ID.
     */
    var areaID = ""
    var industryID = ""
    /**
     * Parallel to areaIDList: the name at index i belongs to the id at index i. Both are filled in
     * getAreaList, so the picker shows an empty list if it is opened before that response arrives.
     */
    var areaList = ArrayList<String>()
    var areaIDList = ArrayList<String>()

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<EditText>(R.id.joininIntro).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Only displays the length and does not trim the text; for example 37 typed
                // characters show "37 / 200".
                findViewById<TextView>(R.id.joininIntroLength).text = "${s?.length} / 200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<LinearLayout>(R.id.joininAreaLinear).setOnClickListener {
            PickerView.customPicker(this@JoininActivity, areaList, OnItemPickListener<String> { index, item ->
                areaID = areaIDList[index]
                findViewById<TextView>(R.id.joininArea).text = item
            })
        }
        findViewById<LinearLayout>(R.id.joininIndustryLinear).setOnClickListener {
            // The industry list is requested again on each tap rather than being cached.
            getIndustry()
        }
        findViewById<BGASortableNinePhotoLayout>(R.id.joininBGA).setDelegate(object : BGASortableNinePhotoLayout.Delegate{
            override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: java.util.ArrayList<String>?) {
                // Opens the preview at the tapped position with every current photo, saving images
                // to the cache directory.
                startActivity(BGAPhotoPreviewActivity.IntentBuilder(context).currentPosition(position).previewPhoto(model).previewPhotos(models).saveImgDir(context.cacheDir).build())
            }

            override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: java.util.ArrayList<String>?) {
                // The chosen pictures come back through onActivityResult with
                // REQUEST_CODE_CHOOSE_PHOTO_IMAGE.
                CommonUtil.choicePhotoWrapper(this@JoininActivity, sortableNinePhotoLayout)
            }

            override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: java.util.ArrayList<String>?) {
                sortableNinePhotoLayout?.removeItem(position)
            }

            override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, fromPosition: Int, toPosition: Int, models: java.util.ArrayList<String>?) {
            }

        })
        findViewById<NavigationBar>(R.id.joininNav).setRightTextClickListener(View.OnClickListener {
            // Submission only continues when these six views pass Kits.noEmpty; the website field
            // is not in the list.
            if(Kits.noEmpty(this@JoininActivity,
                            arrayListOf<TextView>(findViewById<TextView>(R.id.joininArea),
                            findViewById<TextView>(R.id.joininIndustry),
                            findViewById<EditText>(R.id.joininShopNo),
                            findViewById<TextView>(R.id.joininPhone),
                            findViewById<EditText>(R.id.joininWx),
                            findViewById<EditText>(R.id.joininIntro)))){
                // Without a QR code image the entry is submitted directly, otherwise the image is uploaded first
                if(findViewById<BGASortableNinePhotoLayout>(R.id.joininBGA).data.isEmpty()){
                    addIndustry("")
                }else{
                    // addIndustry runs from the upload callback with the returned image string, so
                    // the post waits for the upload.
                    Api.compress(this@JoininActivity, findViewById<BGASortableNinePhotoLayout>(R.id.joininBGA).data, object : Api.OnImageUpload {
                        override fun onNext(image: String) {
                            addIndustry(image)
                        }
                    })
                }
            }
        })
        // The phone field shows the stored account and is checked above, but addIndustry does not
        // send it.
        findViewById<TextView>(R.id.joininPhone).text = Preferences.userAccount
        // Starts the chain getAreaList, then getIndustryInfo, then updateUI.
        getAreaList()
    }

    /**
     * Builds the request inside the location callback, so form values are read when the fix
     * arrives, and no request is sent unless the callback fires. img is an empty string when no QR
     * image was chosen.
     */
    fun addIndustry(img: String) {
        CommonUtil.getLocation(this, object : AMapLocationListener{
            override fun onLocationChanged(location: AMapLocation) {
                val map = LinkedHashMap<String,String>()
                map["USER_ID"] = Preferences.userID
                map["TOKEN"] = Preferences.userToken
                map["INDUSTRY_ID"] = industryID
                map["AREA_ID"] = areaID
                map["COMPANY_NAME"] = findViewById<EditText>(R.id.joininShopNo).text.toString()
                map["WECHAT"] = findViewById<EditText>(R.id.joininWx).text.toString()
                map["WEB_SITE"] = findViewById<EditText>(R.id.joininWeb).text.toString()
                map["INTRO"] = findViewById<EditText>(R.id.joininIntro).text.toString()
                // Coordinates are sent as Double.toString text, for example "31.2304".
                map["LAT"] = location.latitude.toString()
                map["LNG"] = location.longitude.toString()
                map["QRCODE_IMG"] = img
                Api.format(this@JoininActivity, Api.commonApi.addIndustry(map)).subscribe(object : ApiSubscriber<ObjectEntity>(){
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: ObjectEntity?) {
                        // Only a result accepted by Api.judge shows the success toast and closes
                        // the screen.
                        if(Api.judge(t)){
                            ToastUtils.showShort("加入行业名录成功")
                            finish()
                        }
                    }

                })
            }
        })
    }

    /**
     * Each call appends to both lists without clearing them, so the lists are only correct after a
     * single successful load.
     */
    fun getAreaList() {
        Api.format(this@JoininActivity, Api.commonApi.areaList()).subscribe(object : ApiSubscriber<ListEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ListEntity?) {
                if(Api.judge(t)){
                    t?.data?.forEach {
                        areaList.add(it.name)
                        areaIDList.add(it.area_id)
                    }
                    // Runs only after the areas are stored, so updateUI can turn the saved area_id
                    // into a name.
                    getIndustryInfo()
                }
            }

        })
    }

    fun getIndustry() {
        Api.format(this@JoininActivity, Api.commonApi.getIndustry()).subscribe(object : ApiSubscriber<ListEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ListEntity?) {
                if(Api.judge(t)){
                    // Passes the current industryID so the dialog can reflect the earlier choice.
                    CommonUtil.showFilterDialog(t?.data!!, this@JoininActivity, object : CommonUtil.OnFliterSelectListener{
                        override fun onSelect(name: String, id: String) {
                            // The id is stored even when the name is empty, but the label only
                            // changes for a non-empty name.
                            industryID = id
                            if(name.isNotEmpty()) {
                                findViewById<TextView>(R.id.joininIndustry).text = "已选择"
                            }
                        }
                    }, true, industryID)
                }
            }

        })
    }

    /**
     * Failures and non-success results leave the form as it was, without any message, which fits a
     * user who has no saved entry.
     */
    fun getIndustryInfo() {
        Api.format(this@JoininActivity, Api.commonApi.getUserIndustry()).subscribe(object : ApiSubscriber<ObjectEntity>(){
            override fun onFail(error: NetError) {
            }

            override fun onNext(t: ObjectEntity?) {
                if(t != null && t.result == Api.REQUEST_SUCCESS){
                    updateUI(t.data)
                }
            }

        })
    }

    fun updateUI(data: ClassEntity.SingleDataBean) {
        findViewById<EditText>(R.id.joininWeb).setText(data.web_site)
        findViewById<EditText>(R.id.joininShopNo).setText(data.company_name)
        areaID = data.area_id
        // If the saved id is not among the loaded areas, indexOf returns -1 and the label stays
        // unchanged while areaID still holds the saved id.
        val indexOf = areaIDList.indexOf(data.area_id)
        if(indexOf != -1){
            findViewById<TextView>(R.id.joininArea).text = areaList[indexOf]
        }
        industryID = data.industry_id
        // The label is set without checking whether industry_id is empty.
        findViewById<TextView>(R.id.joininIndustry).text = "已选择"
        findViewById<EditText>(R.id.joininWx).setText(data.wechat)
        findViewById<EditText>(R.id.joininIntro).setText(data.intro)
        // The saved image is added only when its value is non-empty, so an entry without a QR code
        // leaves the grid empty.
        if(data.qrcode_img.isNotEmpty()) {
            findViewById<BGASortableNinePhotoLayout>(R.id.joininBGA).addMoreData(arrayListOf(data.qrcode_img))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return from the photo chooser is handled, and the new pictures are
        // appended after any images already in the grid.
        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == CommonUtil.REQUEST_CODE_CHOOSE_PHOTO_IMAGE) {
                findViewById<BGASortableNinePhotoLayout>(R.id.joininBGA).addMoreData(CommonUtil.getPictures(data!!))
            }
        }
    }

    override fun newP(): DPresent = DPresent()

    override fun getLayoutId(): Int = R.layout.activity_joinin
}
