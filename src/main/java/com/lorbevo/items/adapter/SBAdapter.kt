/*
 * Binds each demand entry to an item_sale_buy row: avatar, VIP badge, an optional nine-photo grid,
 * text fields, a quote summary and a popup menu. Tapping the row opens a detail screen chosen by
 * the entry's self flag. Tapping the avatar opens the poster's user page, but only while
 * allowInUser is true. The popup's "不感兴趣" action calls notInterest, which reports the demand to
 * the server and drops the row only after the reply is accepted.
 */
package com.lorbevo.items.adapter

import android.content.Context
import android.view.View

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.TimeUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.SBActivity
import com.lorbevo.items.activity.TradeDetailActivity
import com.lorbevo.items.activity.mine.UserActivity
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences

import kotlinx.android.synthetic.main.item_sale_buy.view.*

import org.jetbrains.anko.startActivity

class SBAdapter(context: Context) : SimpleRecAdapter<ClassEntity.SingleDataBean, SimpleRecAdapter.ViewHolder>(context) {
    /**
     * Read when the avatar is tapped, not when the row is bound, so changing it also affects rows
     * already on screen; when false, the avatar tap does nothing.
     */
    var allowInUser = true
    override fun getLayoutId(): Int {
        return R.layout.item_sale_buy
    }

    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.run {
            itemView.run {
                itemSBAvatar.setOnClickListener {
                    if (allowInUser) {
                        // Passes the poster's user_id to UserActivity under the extra key
                        // "userID".
                        context.startActivity<UserActivity>("userID" to data[position].user_id)
                    }
                }
                CommonUtil.judgeVIP(itemSBVIP, data[position].vip_identity)
                // images holds one comma-separated string; for example "a.jpg,b.jpg" becomes a
                // two-photo grid. The else branch sets the grid to GONE, so a recycled row never
                // keeps photos from an earlier entry.
                if (data[position].images.isNotEmpty() && Preferences.enableImage) {
                    itemSBBGA.visibility = View.VISIBLE
                    val list: ArrayList<String> = ArrayList()
                    for (j in data[position].images.split(",")) {
                        list.add(j)
                    }
                    itemSBBGA.setData(list)
                    itemSBBGA.setDelegate(object : BGANinePhotoLayout.Delegate {
                        override fun onClickNinePhotoItem(layout: BGANinePhotoLayout?, view: View?, index: Int, photo: String?, photos: MutableList<String>?) {
                            // Opens the preview at the tapped index with the whole photo list, and
                            // gives cacheDir as the folder for saved images.
                            context.startActivity(BGAPhotoPreviewActivity
                                    .IntentBuilder(context)
                                    .currentPosition(index)
                                    .previewPhoto(photo)
                                    .previewPhotos(photos as ArrayList<String>?)
                                    .saveImgDir(context.cacheDir)
                                    .build())
                        }
                    })
                } else {
                    itemSBBGA.visibility = View.GONE
                }
                itemSBContent.text = data[position].content
                ILFactory.getLoader().loadNet(itemSBAvatar, data[position].avatar)
                itemSBDistance.text = data[position].distance
                itemSBName.text = data[position].name
                itemSBViewed.text = "阅读量: " + data[position].view_num
                itemSBTime.text = TimeUtils.getFriendlyTimeSpanByNow(data[position].create_date)
                // resp_num is compared as text, so only the exact string "0" hides the quote
                // block, and any other value shows it; the root view below follows the same rule.
                if (data[position].response.resp_num == "0") {
                    itemSBResponseLinear.visibility = View.GONE
                } else {
                    itemSBResponseLinear.visibility = View.VISIBLE
                }
                if (data[position].response.resp_num == "0") {
                    itemSBResponseRoot.visibility = View.GONE
                } else {
                    itemSBResponseRoot.visibility = View.VISIBLE
                }
                itemSBQuoteNum.text = "已有" + data[position].response.resp_num + "人报价"
                itemSBResponse.text = data[position].response.content
                // The popup is set up again on every bind, with "不感兴趣" as its action label;
                // choosing it sends the demand_id and position of the entry bound here.
                CommonUtil.initPopShow(context, itemSBMore, object : CommonUtil.OnPopClickListener {
                    override fun onDeal() {
                        notInterest(data[position].demand_id, position)
                    }

                    override fun onBan() {
                    }
                }, true, "不感兴趣")
                // Entries whose self flag is "1" get no popup button, so the "不感兴趣" action is
                // never offered for them.
                if (data[position].self == "1") {
                    itemSBMore.visibility = View.GONE
                } else {
                    itemSBMore.visibility = View.VISIBLE
                }
                itemSBResponseTime.text = TimeUtils.getFriendlyTimeSpanByNow(data[position].response.create_date)
            }
        }
        // Entries with self "1" open TradeDetailActivity with only the demand ID; all others open
        // SBActivity and also pass need_or_buy under the key "type".
        holder.itemView.setOnClickListener {
            when {
                data[position].self == "1" -> context.startActivity<TradeDetailActivity>("demandID" to data[position].demand_id)
                else -> context.startActivity<SBActivity>("demandID" to data[position].demand_id, "type" to data[position].need_or_buy)
            }
        }
    }

    // Reports the demand as not interesting and removes it from the list on success
    fun notInterest(demandID: String, position: Int) {
        // Api.format wraps the request before it is subscribed. Network failures go to
        // Api.judgeError and leave the list unchanged.
        Api.format(Api.commonApi.notInterest(demandID)).subscribe(object : ApiSubscriber<ObjectEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ObjectEntity?) {
                if (Api.judge(t)) {
                    // Drops the demand's row where it is now (rows may have moved since it was
                    // bound), and only after Api.judge accepts the reply.
                    data.indexOfFirst { it.demand_id == demandID }.takeIf { it >= 0 }?.let { removeElement(it) }
                }
            }
        })
    }
}
