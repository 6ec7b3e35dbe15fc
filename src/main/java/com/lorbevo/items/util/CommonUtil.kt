/*
 * Gathers app-wide helpers in one singleton object. They cover photo picking behind a permission
 * check, relative-time labels for "yyyy-MM-dd HH:mm:ss" strings, one-shot location, filter,
 * settings and popup menus built from inflated layouts, Umeng sharing, and iFlytek dictation. Most
 * helpers inflate a layout, wire click listeners that report through one of the nested listener
 * interfaces, then dismiss the dialog or popup. Picked photos come back through the caller's
 * onActivityResult, whose Intent is handed to getPictures. Because this is an object, mIatResults
 * and the public vars are shared by every caller, and mIatResults lives for one dictation session.
 */
package com.lorbevo.items.util

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import cn.droidlover.xdroidmvp.log.XLog
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.ToastUtils
import com.lorbevo.items.R
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.view.BaseDialog
import com.lorbevo.items.view.LkxFlowLayout
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.ui.RecognizerDialog
import com.iflytek.cloud.ui.RecognizerDialogListener
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONException
import org.json.JSONObject
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implementing PermissionCallbacks lets the object be used where EasyPermissions expects a
 * callback target.
 */
object CommonUtil : EasyPermissions.PermissionCallbacks {
    /**
     * Opens the photo picker from an Activity once storage-write and camera permissions are both
     * held; otherwise it asks for them with request code 1, the same id as the annotation. With no
     * nine-photo layout, one photo may be chosen. With a layout, the limit is its free slots:
     * maxItemCount 9 and itemCount 4 allow 5.
     */
    @AfterPermissionGranted(1)
    fun choicePhotoWrapper(context: Activity, bga: BGASortableNinePhotoLayout? = null, requestCode: Int = REQUEST_CODE_CHOOSE_PHOTO_IMAGE) {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        if (EasyPermissions.hasPermissions(context, *perms)) {
            if (bga == null) {
                // Single pick for callers without a photo grid; no camera directory is set on this
                // builder.
                context.startActivityForResult(BGAPhotoPickerActivity.IntentBuilder(context)
                    .maxChooseCount(1)
                    .build(), requestCode
                )
            } else {
                // Camera shots from the picker are written to the app's external cache directory.
                context.startActivityForResult(BGAPhotoPickerActivity.IntentBuilder(context)
                    .cameraFileDir(context.externalCacheDir)
                    .maxChooseCount(bga.maxItemCount - bga.itemCount)
                    .build(), requestCode
                )
            }
        } else {
            // The rationale text is shown before the system prompt; request code 1 ties the grant
            // back to the annotated method.
            EasyPermissions.requestPermissions(context, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照",
                1, *perms)
        }
    }

    /**
     * Same flow as the Activity variant, but the picker and the permission request go through the
     * Fragment, so their results reach the Fragment's own callbacks.
     */
    @AfterPermissionGranted(1)
    fun choicePhotoWrapper(context: Fragment, bga: BGASortableNinePhotoLayout? = null, requestCode: Int = REQUEST_CODE_CHOOSE_PHOTO_IMAGE) {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        // activity!! throws NullPointerException when the fragment is not attached, so call this
        // only while it is attached.
        if (EasyPermissions.hasPermissions(context.activity!!, *perms)) {
            if (bga == null) {
                context.startActivityForResult(BGAPhotoPickerActivity.IntentBuilder(context.activity)
                    .maxChooseCount(1)
                    .build(), requestCode
                )
            } else {
                context.startActivityForResult(BGAPhotoPickerActivity.IntentBuilder(context.activity)
                    .cameraFileDir(context.context?.externalCacheDir)
                    .maxChooseCount(bga.maxItemCount - bga.itemCount)
                    .build(), requestCode
                )
            }
        } else {
            EasyPermissions.requestPermissions(context, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照",
                1, *perms)
        }
    }

    /**
     * Pulls the picker's chosen photos, as strings, out of the result Intent passed to
     * onActivityResult.
     */
    fun getPictures(data: Intent): ArrayList<String> = BGAPhotoPickerActivity.getSelectedPhotos(data)

    var startTime = 0L
    var endTime = 0L
    var secEndTime = 0L

    var times = 0
    /**
     * Public mutable state on a singleton, so every caller reads and writes the same list.
     */
    var array = arrayListOf<TimeBean>()

    /**
     * Mutable holder of two Long values and an Int counter, each starting at zero.
     */
    class TimeBean {
        var loadTime: Long = 0
        var connectTime: Long = 0
        var count = 0
    }

    /**
     * Shows the number in a confirm dialog. The positive button hands it to PhoneUtils.dial, which
     * opens the dialer rather than placing the call. The negative button has a null listener and
     * only closes the dialog.
     */
    fun showPhoneDial(context: Context, phone: String) {
        AlertDialog.Builder(context)
            .setMessage(phone)
            .setPositiveButton("拨打") { _, _ ->
                PhoneUtils.dial(phone)
            }
            .setNegativeButton("取消", null)
            .create().show()
    }

    /**
     * Returns the milliseconds from now until the given time, negative when it is already past,
     * and 0 for an empty string. Parsing uses the default time zone. A malformed string makes
     * parse throw ParseException. Example: a time one minute ahead gives about 60000.
     */
    fun countDown(time: String): Long {
        if (time.isEmpty()) return 0
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
        return date.time - Date().time
    }

    /**
     * Turns a timestamp into a relative label using truncating integer division. 90 s ago gives
     * during 90 and min 1, so "1分钟前". 30 h ago gives day 1, so "昨天". Three or more days return the
     * first 10 characters, the "yyyy-MM-dd" part. Null or empty input gives "".
     */
    fun formatTime(time: String?): String? {
        return if (time == null || time.isEmpty()) {
            ""
        } else {
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
            val start = date.time
            val end = System.currentTimeMillis()
            val during = (end - start) / 1000
            val min = during / 60
            // min is 0 for anything under 60 seconds, so seconds are shown only in that first
            // minute.
            if (min == 0L) "${during}秒钟前"
            else {
                val hour = min / 60
                if (hour == 0L) "${min}分钟前"
                else {
                    val day = hour / 24
                    // Days are elapsed 24-hour blocks, not calendar days: 47 hours still counts as
                    // day 1.
                    if (day == 0L) "${hour}小时前"
                    else if (day == 1L) "昨天"
                    else if (day == 2L) "前天"
                    else time?.substring(0, 10)
                }
            }
        }
    }

    /**
     * Wraps a body fragment in a full HTML document whose CSS caps images at the container width
     * and keeps their aspect ratio. needMargin false zeroes the body's margin and padding; true
     * leaves the browser defaults.
     */
    fun getHtmlData(bodyHTML: String, needMargin: Boolean = true): String {
        val head = "<html><head><style>img{max-width: 100%; width:auto; height: auto;}</style></head><body ${if (needMargin) "" else "style = 'margin: 0; padding: 0'"}><div>"
        val end = "</div></body></html>"
        return head + bodyHTML + end
    }

    /**
     * Requests one high-accuracy fix and delivers it only to the listener. The client is local and
     * never returned, so the caller cannot stop or reuse it.
     */
    fun getLocation(context: Context, listener: AMapLocationListener) {
        val client = AMapLocationClient(context)
        client.setLocationListener(listener)
        val option = AMapLocationClientOption()
        // Once mode makes the client stop after its first result instead of reporting repeatedly.
        option.isOnceLocation = true
        option.isOnceLocationLatest = true
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        client.setLocationOption(option)
        client.startLocation()
    }

    /**
     * Shows the items as chips in a flow layout. In single mode, a tap reports that item's name
     * and industry_id and closes the dialog. In multiple mode, taps toggle membership and the
     * confirm button reports comma-joined names and ids. Example: selectIDs "3,7" preselects ids 3
     * and 7, and an id with no matching item gets an empty name.
     */
    fun showFilterDialog(data: List<ClassEntity.SingleDataBean>,
                         context: Context,
                         listener: OnFliterSelectListener,
                         isMultiple: Boolean = false,
                         selectIDs: String = ""
    ) {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_filter, null)
        val dialog = BaseDialog(context, view, 0.9, Gravity.CENTER)
        val selectName = arrayListOf<String>()
        val selectID = arrayListOf<String>()
        // The guard matters because "".split(",") yields one empty element, which would add an
        // empty id.
        if (selectIDs.isNotEmpty()) selectID.addAll(selectIDs.split(","))
        // The names of the preselected IDs, in the same order, so the two lists stay paired.
        selectID.forEach { id -> selectName.add(data.firstOrNull { it.industry_id == id }?.name ?: "") }
        // Only multiple mode makes confirm visible and gives it a listener; single mode reports
        // straight from the chip tap.
        if (isMultiple) {
            view.findViewById<Button>(R.id.dialogFilterConfirm).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.dialogFilterConfirm).setOnClickListener {
                listener.onSelect(selectName.joinToString(","), selectID.joinToString(","))
                dialog.dismiss()
            }
        }
        // Builds one chip per data item, coloured by whether its id is currently in selectID.
        // Because selectID is read at build time, a rebuild picks up any toggles.
        view.findViewById<LkxFlowLayout>(R.id.dialogFilterFlow).setAdapter(object : LkxFlowLayout.AdapterListener {
            override fun adapter(any: Any?, i: Int): View? {
                val itemView = LayoutInflater.from(context).inflate(R.layout.item_filter, null)
                val bean = any as ClassEntity.SingleDataBean
                itemView.findViewById<TextView>(R.id.itemFilter).text = bean.name
                if (selectID.contains(bean.industry_id)) {
                    itemView.findViewById<TextView>(R.id.itemFilter).setBackgroundColor(itemView.resources.getColor(R.color.defaultColor))
                    itemView.findViewById<TextView>(R.id.itemFilter).setTextColor(Color.WHITE)
                } else {
                    itemView.findViewById<TextView>(R.id.itemFilter).setBackgroundColor(Color.parseColor("#f5f5f5"))
                    itemView.findViewById<TextView>(R.id.itemFilter).setTextColor(itemView.resources.getColor(R.color.text_primary))
                }
                itemView.findViewById<TextView>(R.id.itemFilter).setOnClickListener {
                    if (isMultiple) {
                        // Both lists are changed by value. If two items share a name, remove drops
                        // the first matching name, so keep names distinct to keep the lists
                        // paired.
                        if (selectID.contains(bean.industry_id)) {
                            selectID.remove(bean.industry_id)
                            selectName.remove(bean.name)
                        } else {
                            selectID.add(bean.industry_id)
                            selectName.add(bean.name)
                        }
                        // Refreshes the flow layout so the chips are rebuilt with the new
                        // selection colours.
                        view.findViewById<LkxFlowLayout>(R.id.dialogFilterFlow).notifyDataChanged()
                    } else {
                        listener.onSelect(bean.name, bean.industry_id)
                        dialog.dismiss()
                    }
                }
                return itemView
            }
        })
        // The adapter is set before the data, so the chips are built with it in place.
        view.findViewById<LkxFlowLayout>(R.id.dialogFilterFlow).setData(data)
        dialog.show()
    }

    /**
     * Attaches a click listener to v, and each click builds a fresh popup. Single mode is 100dp
     * wide: the second action and divider are hidden, and the first is relabelled with name. The
     * icon is pb for the two listed names and wx for anything else. Otherwise the popup is 180dp
     * wide with both actions.
     */
    fun initPopShow(context: Context,
                    v: View,
                    popClickListener: OnPopClickListener,
                    isSingle: Boolean = false,
                    name:String = "分享"
    ) {
        v.setOnClickListener {
            val view = LayoutInflater.from(context).inflate(R.layout.view_pop_more, null)
            val pop =
                if (isSingle) PopupWindow(view, ConvertUtils.dp2px(100f),
                    ConvertUtils.dp2px(40f))
                else PopupWindow(view, ConvertUtils.dp2px(180f),
                ConvertUtils.dp2px(40f))

            pop.animationStyle = R.style.CirclePopAnim
            // Outside-touchable, focusable and with a background drawable set, the popup closes on
            // a tap outside or on back.
            pop.isOutsideTouchable = true
            pop.isFocusable = true
            pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            view.findViewById<TextView>(R.id.popMoreDeal).setOnClickListener {
                popClickListener.onDeal()
                pop.dismiss()
            }
            view.findViewById<TextView>(R.id.popMoreBan).setOnClickListener {
                popClickListener.onBan()
                pop.dismiss()
            }
            if (isSingle) {
                if (name == "不感兴趣" || name == "删除") {
                    val drawable = view.resources.getDrawable(R.drawable.pb)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    view.findViewById<TextView>(R.id.popMoreDeal).setCompoundDrawables(drawable, null, null, null)
                } else {
                    val drawable = view.resources.getDrawable(R.drawable.wx)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    view.findViewById<TextView>(R.id.popMoreDeal).setCompoundDrawables(drawable, null, null, null)
                }
                view.findViewById<TextView>(R.id.popMoreDeal).text = name
                view.findViewById<View>(R.id.popMoreDivider).visibility = View.GONE
                view.findViewById<TextView>(R.id.popMoreBan).visibility = View.GONE
                // An x offset of -100dp on a 100dp popup puts its right edge at the anchor's left
                // edge; the two-action case uses -160dp on 180dp, so it overlaps the anchor by
                // 20dp.
                pop.showAsDropDown(
                    it,
                    -ConvertUtils.dp2px(100f),
                    ConvertUtils.dp2px(10f)
                )
            } else {
                pop.showAsDropDown(
                    it,
                    -ConvertUtils.dp2px(160f),
                    ConvertUtils.dp2px(10f)
                )
            }
        }
    }

    /**
     * Visibility is reset first so a reused view hidden for "1" shows again for other values. "1"
     * hides the badge and "2" and "3" set their icons; any other value leaves it visible with its
     * previous image.
     */
    fun judgeVIP(view: ImageView, identity: String) {
        view.visibility = View.VISIBLE
        when (identity) {
            "1" -> {
                view.visibility = View.GONE
            }
            "2" -> {
                view.setImageResource(R.drawable.icon_vip)
            }
            "3" -> {
                view.setImageResource(R.drawable.icon_chaoji)
            }
        }
    }

    /**
     * Highlights the current sort type and the image mode. The sort entries report their own key.
     * The two image-mode entries store Preferences.enableImage and report the unchanged type, so
     * the caller reloads with the same sort. An unknown type highlights no sort entry.
     */
    fun initSetDialog(context: Context,
                      listener: OnSetListener,
                      type: String
    ) {

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_set, null)
        val dialog = BaseDialog(context, view, 0.8, Gravity.CENTER)
        // Back and outside taps do nothing; the dismiss icon or a choice are the only ways out.
        dialog.setCancelable(false)

        when (type) {
            "DATE" -> view.findViewById<TextView>(R.id.dialogSetTime)
                .setTextColor(view.resources.getColor(R.color.defaultColor))
            "DISTANCE" -> view.findViewById<TextView>(R.id.dialogSetDistance)
                .setTextColor(view.resources.getColor(R.color.defaultColor))
            "DEFAULT" -> view.findViewById<TextView>(R.id.dialogSetAI)
                .setTextColor(view.resources.getColor(R.color.defaultColor))
        }

        if (Preferences.enableImage) view.findViewById<TextView>(R.id.dialogSetBoth).setTextColor(view.resources.getColor(R.color.defaultColor))
        else view.findViewById<TextView>(R.id.dialogSetText).setTextColor(view.resources.getColor(R.color.defaultColor))

        view.findViewById<TextView>(R.id.dialogSetBoth).setOnClickListener {
            Preferences.enableImage = true
            listener.onSet(type)
            dialog.dismiss()
        }

        view.findViewById<TextView>(R.id.dialogSetText).setOnClickListener {
            Preferences.enableImage = false
            listener.onSet(type)
            dialog.dismiss()
        }

        view.findViewById<TextView>(R.id.dialogSetAI).setOnClickListener {
            listener.onSet("DEFAULT")
            dialog.dismiss()
        }

        view.findViewById<TextView>(R.id.dialogSetDistance).setOnClickListener {
            listener.onSet("DISTANCE")
            dialog.dismiss()
        }

        view.findViewById<TextView>(R.id.dialogSetTime).setOnClickListener {
            listener.onSet("DATE")
            dialog.dismiss()
        }

        view.findViewById<ImageView>(R.id.dialogSetDismiss).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * True only when every argument is non-empty; it returns false at the first empty one, and
     * true when called with no arguments.
     */
    fun checkEmpty(vararg string: String): Boolean {
        for (s in string) {
            if (s.isEmpty()) return false
        }
        return true
    }

    /**
     * True only when every argument is empty, including the no-argument case; it returns false at
     * the first non-empty one.
     */
    fun checkAllEmpty(vararg string: String): Boolean {
        for (s in string) {
            if (s.isNotEmpty()) return false
        }
        return true
    }

    /**
     * Returns true and shows the toast when the string is empty, so callers can write "if
     * (checkEmptyAndToast(...)) return".
     */
    fun checkEmptyAndToast(string: String, toast: String): Boolean {
        return if (string.isEmpty()) {
            ToastUtils.showShort(toast)
            true
        } else false
    }

    /**
     * Shares the image at url, using the same URL for its thumbnail, to WeChat, QQ, Moments or
     * Qzone. Each entry builds its own ShareAction and closes the dialog right after share() is
     * called. The callback only logs, so the caller learns nothing of the outcome.
     */
    fun initShareImagePop(context: Activity, url: String) {
        val image = UMImage(context, url)
        image.thumb = UMImage(context, url)
        val umShareListener = object: UMShareListener{
            override fun onResult(platform: SHARE_MEDIA?) {
                XLog.a("result")
            }

            override fun onCancel(platform: SHARE_MEDIA?) {
                XLog.a("cancel")
            }

            override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                XLog.a("error-----" + t?.message)
            }

            override fun onStart(platform: SHARE_MEDIA?) {
                XLog.a("start")
            }
        }

        val view = LayoutInflater.from(context).inflate(R.layout.view_share, null)

        val shareWx = view.findViewById<LinearLayout>(R.id.shareWX)
        val shareQQ = view.findViewById<LinearLayout>(R.id.shareQQ)
        val shareWxCircle = view.findViewById<LinearLayout>(R.id.shareWXCircle)
        val shareQZONE = view.findViewById<LinearLayout>(R.id.shareQZONE)
        val shareCancel = view.findViewById<TextView>(R.id.shareCancel)

        val dialog = BaseDialog(context, view)

        shareCancel.setOnClickListener {
            dialog.dismiss()
        }

        shareWx.setOnClickListener {
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(image)
                .setCallback(umShareListener)
                .share()
            dialog.dismiss()
        }

        shareQQ.setOnClickListener {
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.QQ)
                .withMedia(image)
                .setCallback(umShareListener)
                .share()
            dialog.dismiss()
        }

        shareWxCircle.setOnClickListener {
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(image)
                .setCallback(umShareListener)
                .share()
            dialog.dismiss()
        }

        shareQZONE.setOnClickListener {
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.QZONE)
                .withMedia(image)
                .setCallback(umShareListener)
                .share()
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * Shares a demand. WeChat gets a web link carrying demandID as a query parameter, titled with
     * title, described with intro and with the launcher icon as thumbnail. Moments gets either a
     * picture or a link, depending on isSelf.
     */
    fun initSharePop(context: Activity, title: String, intro: String, demandID: String, isSelf: Boolean, image: String = "") {
        val umShareListener = object: UMShareListener{
            override fun onResult(platform: SHARE_MEDIA?) {
                XLog.a("result")
            }

            override fun onCancel(platform: SHARE_MEDIA?) {
                XLog.a("cancel")
            }

            override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                XLog.a("error-----" + t?.message)
            }

            override fun onStart(platform: SHARE_MEDIA?) {
                XLog.a("start")
            }
        }

        val view = LayoutInflater.from(context).inflate(R.layout.view_share, null)

        val shareWx = view.findViewById<LinearLayout>(R.id.shareWX)
        val shareQQ = view.findViewById<LinearLayout>(R.id.shareQQ)
        val shareWxCircle = view.findViewById<LinearLayout>(R.id.shareWXCircle)
        val shareQZONE = view.findViewById<LinearLayout>(R.id.shareQZONE)
        val shareCancel = view.findViewById<TextView>(R.id.shareCancel)

        val dialog = BaseDialog(context, view)

        shareCancel.setOnClickListener {
            dialog.dismiss()
        }

        shareWx.setOnClickListener {
            val web = UMWeb("http://share.example/html/demand?demand_id=$demandID")
            web.title = title
            web.description = intro
            web.thumb =  UMImage(context, R.mipmap.ic_launcher)
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .setCallback(umShareListener)
                .share()
            dialog.dismiss()
        }

        shareWxCircle.setOnClickListener {
            // A picture share carries no text, so intro is put on the clipboard for the user to
            // paste as the caption. image defaults to an empty string, so pass it whenever isSelf
            // is true.
            if (isSelf) {
                val shareImage = UMImage(context, image)
                ClipboardUtils.copyText(intro)
                ShareAction(context)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(shareImage)
                    .setCallback(umShareListener)
                    .share()
            } else {
                val web = UMWeb("http://share.example/html/demand?demand_id=$demandID")
                // The Moments link uses intro as its title as well as its description.
                web.title = intro
                web.description = intro
                web.thumb =  UMImage(context, R.mipmap.ic_launcher)
                ShareAction(context)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(web)
                    .setCallback(umShareListener)
                    .share()
            }
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Shares a WeChat link built from Preferences.userToken. isInvite picks between two page paths
     * and their title and description; both use the launcher icon as thumbnail.
     */
    fun shareToWx(context: Activity, isInvite: Boolean = true) {
        val umShareListener = object: UMShareListener{
            override fun onResult(platform: SHARE_MEDIA?) {
                XLog.a("result")
            }

            override fun onCancel(platform: SHARE_MEDIA?) {
                XLog.a("cancel")
            }

            override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                XLog.a("error-----" + t?.message)
            }

            override fun onStart(platform: SHARE_MEDIA?) {
                XLog.a("start")
            }
        }
        if (isInvite) {
            val web = UMWeb("http://share.example/invite/html/" + Preferences.userToken)
            web.title = "请帮我验证"
            web.description = ""
            web.thumb =  UMImage(context, R.mipmap.ic_launcher)
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .setCallback(umShareListener)
                .share()
        } else {
            val web = UMWeb("http://share.example/invite/share/" + Preferences.userToken)
            web.title = "我正在使用炒货王, 邀请您一起使用."
            web.description = "快来一起吧~"
            web.thumb =  UMImage(context, R.mipmap.ic_launcher)
            ShareAction(context)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .setCallback(umShareListener)
                .share()
        }
    }

    // Recognized text segments, keyed by their sentence number ("sn")
    private val mIatResults = LinkedHashMap<String, String>()

    /**
     * Opens the iFlytek dictation dialog with the cloud engine. Each partial result is parsed into
     * text and stored under its "sn" sentence number. Then the whole text so far goes to the
     * listener, so it fires several times per session. Example: sn 1 "hello" then sn 2 "world"
     * delivers "hello", then "helloworld".
     */
    fun showVoiceRec(context: Context, listener: VoiceRecListener) {
        // Each dictation starts without the segments of the one before.
        mIatResults.clear()
        val mIatDialog = RecognizerDialog(context, null)
        mIatDialog.setParameter("engine_type", "cloud")
        mIatDialog.setParameter("text_encoding", "utf-8")
        mIatDialog.setListener(object : RecognizerDialogListener {
            override fun onResult(results: RecognizerResult, isLast: Boolean) {

                // JsonParser turns the raw result JSON into plain text.
                val text = JsonParser.parseIatResult(results.resultString)
                var sn = ""

                // If the JSON cannot be read, sn stays empty, and such results share one key, each
                // replacing the last.
                try {
                    val resultJson = JSONObject(results.resultString)
                    sn = resultJson.optString("sn")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // LinkedHashMap keeps insertion order, so segments join in arrival order. A
                // repeated sn replaces its text but keeps its first position.
                mIatResults.put(sn, text)
                val resultBuffer = StringBuffer()
                for (key in mIatResults.keys) {
                    resultBuffer.append(mIatResults[key])
                }
                listener.onRec(resultBuffer.toString())
            }

            // Errors are dropped; the listener receives no call for them.
            override fun onError(error: SpeechError) {
            }
        })
        mIatDialog.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * In multiple mode, both arguments are comma-joined lists in matching order.
     */
    interface OnFliterSelectListener {
        fun onSelect(name: String, id: String)
    }

    interface OnSelectDateRangeListener {
        fun onSelect(start: String, end: String)
    }

    /**
     * onDeal answers the first popup entry and onBan the second; single mode only ever shows the
     * first.
     */
    interface OnPopClickListener {
        fun onDeal()
        fun onBan()
    }

    /**
     * street defaults to an empty string for implementers that have none.
     */
    interface OnCityFinishListener {
        fun onFinish(province: String, city: String, district: String, street: String = "")
    }

    /**
     * type is "DATE", "DISTANCE", "DEFAULT", or the type passed to initSetDialog when image mode
     * changes.
     */
    interface OnSetListener {
        fun onSet(type: String)
    }

    /**
     * result is the whole recognised text so far, not just the newest segment.
     */
    interface VoiceRecListener {
        fun onRec(result: String)
    }

    /**
     * Activity-result code for the picker, distinct in role from the permission request code 1
     * even though the numbers match.
     */
    val REQUEST_CODE_CHOOSE_PHOTO_IMAGE = 1
}
