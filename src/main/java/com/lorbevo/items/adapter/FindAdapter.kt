/*
 * Binds each user listing into a card from the item_find layout. Contact lines appear only when
 * their values are non-empty, and taps on the card start a phone call, open the browser, preview
 * the QR code or open a profile screen. Three network actions start from the card: collect toggles
 * the collect flag, viewDetail reveals the hidden contact info, and countWeb reports a website
 * click. collect and viewDetail change the bound entry in place and then call notifyItemChanged,
 * so the next bind redraws the card from that entry's updated is_view and is_collect flags.
 */
package com.lorbevo.items.adapter

import android.content.Context
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.ToastUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.mine.UserActivity
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences

import kotlinx.android.synthetic.main.item_find.view.*

import org.jetbrains.anko.startActivity

class FindAdapter(context: Context) : SimpleRecAdapter<ClassEntity.SingleDataBean, SimpleRecAdapter.ViewHolder>(context) {
    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.apply {
            val bean = data[position]
            itemView.itemFindName.text = bean.name
            itemView.itemFindCompany.text = bean.company_name
            ILFactory.getLoader().loadNet(itemView.itemFindAvatar, bean.avatar)
            itemView.itemFindIntro.text = bean.intro
            itemView.itemFindPhone.text = "手机号: ${bean.phone}"
            itemView.itemFindWx.text = "微信号: ${bean.wechat}"
            itemView.itemFindWeb.text = "网址: ${bean.web_site}"
            // Only is_collect equal to 0 shows the empty icon; any other value is drawn as
            // collected.
            if (bean.is_collect == 0) {
                itemView.itemFindCollect.setImageResource(R.drawable.icon_collect)
            } else {
                itemView.itemFindCollect.setImageResource(R.drawable.icon_collected)
            }
            CommonUtil.judgeVIP(itemView.itemFindVIP, bean.vip_identity)
            // Collecting is only offered for other users' entries whose details were already viewed
            if (bean.user_id == Preferences.userID || bean.is_view == 0) {
                itemView.itemFindCollect.visibility = View.GONE
            } else {
                itemView.itemFindCollect.visibility = View.VISIBLE
            }
            // While is_view is 0 the reveal button replaces the contact block; once viewDetail
            // sets it to 1, the rebind swaps them.
            if (bean.is_view == 0) {
                itemView.itemFindShowInfo.visibility = View.VISIBLE
                itemView.itemFindInfo.visibility = View.GONE
            } else {
                itemView.itemFindShowInfo.visibility = View.GONE
                itemView.itemFindInfo.visibility = View.VISIBLE
            }
            // Each contact line is hidden when its string is empty, so a label prefix never shows
            // with nothing after it.
            if (bean.wechat.isEmpty()) {
                itemView.itemFindWx.visibility = View.GONE
            } else {
                itemView.itemFindWx.visibility = View.VISIBLE
            }

            if (bean.phone.isEmpty()) {
                itemView.itemFindPhone.visibility = View.GONE
            } else {
                itemView.itemFindPhone.visibility = View.VISIBLE
            }

            if (bean.web_site.isEmpty()) {
                itemView.itemFindWeb.visibility = View.GONE
            } else {
                itemView.itemFindWeb.visibility = View.VISIBLE
            }

            // An empty QR code string gives the nine-photo layout an empty list; otherwise it gets
            // a one-item list holding that image address.
            if (bean.qrcode_img.isEmpty()) {
                itemView.itemFindBGA.data = arrayListOf()
            } else {
                itemView.itemFindBGA.data = arrayListOf(bean.qrcode_img)
            }
            // The delegate is set again on every bind, so a recycled view previews the images of
            // the entry it now shows. The preview starts at the tapped position and saves into the
            // cache directory.
            itemView.itemFindBGA.setDelegate(object : BGANinePhotoLayout.Delegate {
                override fun onClickNinePhotoItem(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
                    itemView.context.startActivity(BGAPhotoPreviewActivity.IntentBuilder(itemView.context)
                            .currentPosition(position)
                            .previewPhoto(model)
                            .previewPhotos(models as ArrayList<String>?)
                            .saveImgDir(itemView.context.cacheDir)
                            .build())
                }
            })
            itemView.itemFindUser.setOnClickListener {
                itemView.context.startActivity<UserActivity>("userID" to bean.user_id)
            }
            // collect and viewDetail keep the position from this bind and use it later in
            // notifyItemChanged.
            itemView.itemFindCollect.setOnClickListener { collect(position, bean) }
            itemView.itemFindPhone.setOnClickListener { PhoneUtils.dial(bean.phone) }
            itemView.itemFindWeb.setOnClickListener {
                // The click is reported before the browser is asked to open, whether or not any
                // app can handle the address.
                countWeb(bean)
                val intent = Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .setData(Uri.parse(bean.web_site))
                // If no activity handles ACTION_VIEW for the parsed address, a short toast is
                // shown instead of the exception propagating.
                try {
                    itemView.context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    ToastUtils.showShort("无法打开该网址")
                }
            }
            itemView.itemFindShowInfo.setOnClickListener { viewDetail(position, bean) }
        }
    }


    /**
     * Sends collect when is_collect is 0 and cancelCollect otherwise. Only when Api.judge accepts
     * the response does the flag flip and the row rebind; for example, 0 becomes 1 and the icon
     * turns to collected. A rejected or failed request leaves the icon unchanged.
     */
    fun collect(position: Int, data: ClassEntity.SingleDataBean) {
        Api.format(if (data.is_collect == 0)
            Api.getCommonApi().collect(data.u_i_id)
        else Api.getCommonApi().cancelCollect(data.u_i_id))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: ObjectEntity?) {
                        if (Api.judge(t, true)) {
                            if (data.is_collect == 0) {
                                data.is_collect = 1
                            } else {
                                data.is_collect = 0
                            }
                            notifyItemChanged(position)
                        }
                    }
                })
    }

    /**
     * Sends the entry id and its web address to be counted. Both handlers are empty, so neither
     * outcome changes the card.
     */
    fun countWeb(data: ClassEntity.SingleDataBean) {
        Api.format(Api.getCommonApi().countWebClick(data.u_i_id, data.web_site))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    override fun onFail(error: NetError) {
                    }

                    override fun onNext(t: ObjectEntity?) {
                    }
                })
    }

    /**
     * An accepted response marks the entry as both viewed and collected. The rebind then hides the
     * reveal button, shows the contact block, and shows the collect button with the collected
     * icon, unless the entry is the user's own.
     */
    fun viewDetail(position: Int, data: ClassEntity.SingleDataBean) {
        Api.format(Api.getCommonApi().viewDetail(data.u_i_id))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: ObjectEntity?) {
                        if (Api.judge(t)) {
                            data.is_view = 1
                            data.is_collect = 1
                            notifyItemChanged(position)
                            // The remaining count is toasted when it is zero or more; a negative
                            // value shows nothing.
                            if (t?.data?.rest_count!! >= 0) {
                                ToastUtils.showShort("当前剩余次数:" + t?.data?.rest_count)
                            }
                        }
                    }
                })
    }

    /**
     * SimpleRecAdapter inflates this layout for every row, and the synthetic itemFind views used
     * in binding come from it.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_find
    }
}
