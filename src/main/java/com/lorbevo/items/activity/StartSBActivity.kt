/*
 * Lets the user compose and publish a buy or sell post, with the kind chosen by the TYPE passed as
 * the "type" extra. Tapping the title bar's right action checks the text length. If photos are
 * present, Api.compress is called, and every image string its callback yields is passed to addSB.
 * addSB gets a fresh location fix, posts to toBuy or toSale, and closes with RESULT_OK once the
 * call succeeds. Keyword chips loaded from historyKey append their text to the content field, a
 * watcher updates a live character counter, and the photo grid's delegate handles adding, removing
 * and previewing pictures. Picked photos return through onActivityResult.
 */
package com.lorbevo.items.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.ToastUtils
import com.lorbevo.items.R
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import com.lorbevo.items.view.LkxFlowLayout
import com.lorbevo.items.entity.ClassEntity
import kotlinx.android.synthetic.main.activity_start_sb.*
import kotlinx.android.synthetic.main.item_keyword.view.*
import java.util.LinkedHashMap

class StartSBActivity : XActivity<DPresent>() {


    override fun initData(savedInstanceState: Bundle?) {


        // The extra is compared with TYPE.BUY. Any other value, including a missing extra, gives
        // the sale title, and the same test at submit time picks the endpoint.
        if (intent.getSerializableExtra("type") == TYPE.BUY) {
            startSBNav.setTitleText("求购")
        } else {
            startSBNav.setTitleText("卖货")
        }
        startSBNav.setRightTextClickListener(View.OnClickListener {

            // The checks run in order: empty, then under 6, then over 200 characters. For example,
            // 5 characters shows the second toast and 201 shows the third. Length counts UTF-16
            // chars.
            if (startSBContent.text.toString().isEmpty()) {
                ToastUtils.showShort("请输入内容")
                return@OnClickListener
            }
            if (startSBContent.text.toString().length < 6) {
                ToastUtils.showShort("请再多说一点吧")
                return@OnClickListener
            }
            if (startSBContent.text.toString().length > 200) {
                ToastUtils.showShort("输入内容请限制在200字内")
                return@OnClickListener
            }

            val photos = startSBBGA.data

            // When there are no photos, addSB runs with its default empty image string.
            if (photos.isNotEmpty()) {
                Api.compress(this, startSBBGA.data, object : Api.OnImageUpload {
                    override fun onNext(image: String) {
                        addSB(image)
                    }
                })
            } else {
                addSB()
            }

        })

        startSBFlow.setAdapter(object : LkxFlowLayout.AdapterListener {
            override fun adapter(item: Any?, position: Int): View {
                val v = LayoutInflater.from(this@StartSBActivity).inflate(R.layout.item_keyword, null)
                // Every item handed to this adapter is cast to ClassEntity.SingleDataBean, so the
                // list from getHistoryKeyword must hold that type.
                v.itemKeyword.text = (item as ClassEntity.SingleDataBean).keyword
                v.itemKeyword.setOnClickListener{
                    // The keyword is appended with no separator. For example, "abc" plus "red"
                    // gives "abcred", and the cursor then moves to the end.
                    val content = startSBContent.text.toString() + item.keyword
                    startSBContent.setText(content)
                    startSBContent.setSelection(content.length)
                }
                return v
            }
        })

        startSBContent.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The counter only changes colour, turning red above 200 (e.g. "201 / 200"). It
                // does not block typing, so the length check in the submit action is what enforces
                // the limit.
                startSBLimit.text = s.toString().length.toString() + " / 200"
                if (s.toString().length > 200) {
                    startSBLimit.setTextColor(resources.getColor(R.color.red))
                } else {
                    startSBLimit.setTextColor(resources.getColor(R.color.text_secondary))
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })



        startSBBGA.setDelegate(object : BGASortableNinePhotoLayout.Delegate {
            override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: java.util.ArrayList<String>?) {

                // The picker's result comes back in onActivityResult under
                // CommonUtil.REQUEST_CODE_CHOOSE_PHOTO_IMAGE.
                CommonUtil.choicePhotoWrapper(this@StartSBActivity, sortableNinePhotoLayout)
            }

            override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: java.util.ArrayList<String>?) {
                sortableNinePhotoLayout?.removeItem(position)
            }

            override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: java.util.ArrayList<String>?) {

                // The preview opens on the tapped photo within the full list, so the user can
                // swipe through every picked image.
                startActivity(BGAPhotoPreviewActivity.IntentBuilder(this@StartSBActivity).apply {
                    currentPosition(position)
                    previewPhoto(model)
                    previewPhotos(models)

                }.build())
            }

            override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, fromPosition: Int, toPosition: Int, models: java.util.ArrayList<String>?) {}
        })
        // Runs once per initData, filling the keyword chips when the response passes Api.judge.
        getHistoryKeyword()








    }

    fun getHistoryKeyword() {


        Api.format(this, Api.getCommonApi().historyKey())
                .subscribe(object : ApiSubscriber<ListEntity?>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(it: ListEntity?) {
                        if (Api.judge(it)) {
                            startSBFlow.setData(it?.data)
                        }
                    }

                })
    }

    override fun newP(): DPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_start_sb
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Photos are added only for the picker's own request code together with RESULT_OK. A
        // cancelled pick adds nothing.
        if (requestCode == CommonUtil.REQUEST_CODE_CHOOSE_PHOTO_IMAGE && resultCode == RESULT_OK) {

            startSBBGA.addMoreData(CommonUtil.getPictures(data!!))
        }
    }

    /**
     * An empty image is sent as an empty IMAGES value, so the field is present in every request.
     */
    fun addSB(image: String = "") {
        // The dialog cannot be cancelled and is dismissed on a failed fix, in onFail or in onNext.
        DialogMaker.showProgressDialog(this, "正在发布...", false)
        // A new fix is requested on every submit. If it fails, nothing is posted, and the user
        // sees the dialog close followed by a toast.
        CommonUtil.getLocation(this, AMapLocationListener {
            if (it != null && it.errorCode == 0) {
                val map: MutableMap<String, String> = LinkedHashMap()
                map["USER_ID"] = Preferences.userID
                map["CONTENT"] = startSBContent.text.toString()
                map["LNG"] = it.longitude.toString()
                map["LAT"] = it.latitude.toString()
                map["TOKEN"] = Preferences.userToken
                map["IMAGES"] = image
                // The endpoint is chosen from the same extra that set the title, so a sale screen
                // always posts through toSale.
                Api.format(this, if (intent.getSerializableExtra("type") == TYPE.BUY)
                    Api.getCommonApi().toBuy(map)
                else
                    Api.getCommonApi().toSale(map))
                        .subscribe(object : ApiSubscriber<ObjectEntity?>() {
                            override fun onFail(error: NetError) {
                                DialogMaker.dismissProgressDialog()
                                Api.judgeError(error)
                            }

                            override fun onNext(t: ObjectEntity?) {
                                DialogMaker.dismissProgressDialog()
                                // Only on a passing judge does the result become RESULT_OK, which
                                // lets the caller tell that a post was made. On failure the screen
                                // stays open with its text.
                                if (Api.judge(t, true)) {
                                    this@StartSBActivity.setResult(RESULT_OK)
                                    finish()
                                }


                            }
                        })

            } else {
                DialogMaker.dismissProgressDialog()
                ToastUtils.showShort("定位失败，请检查定位权限后重试")
            }

        })
    }

    /**
     * Passed as a Serializable extra and compared by identity with TYPE.BUY when the screen opens
     * and when it submits.
     */
    enum class TYPE {
        BUY, SALE
    }
}
