/*
 * Binds each trade request row in a list and handles its taps, its expandable list of quotes and
 * its deletion. Binding reads one ClassEntity.SingleDataBean from data and fills the avatar, photo
 * grid, owner styling, latest-response preview and quote count. The expand toggle calls getExpand
 * and the delete menu calls deleteTrade. Both make a network request, then change the shared data
 * list and refresh the adapter. For getExpand that means updating the item and calling
 * notifyItemChanged, so the next bind shows the new isExpand and responses.
 */
package com.lorbevo.items.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.SBActivity
import com.lorbevo.items.activity.TradeDetailActivity
import com.lorbevo.items.activity.mine.UserActivity
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import com.makeramen.roundedimageview.RoundedImageView

import org.jetbrains.anko.startActivity

/**
 * Views are looked up with findViewById on every bind rather than cached in the ViewHolder.
 */
class TradeAdapter(context: Context) : SimpleRecAdapter<ClassEntity.SingleDataBean, SimpleRecAdapter.ViewHolder>(context) {
    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun getLayoutId(): Int {
        return R.layout.item_trade
    }

    /**
     * The click listeners set here capture this bind's position and read data[position] only when
     * they fire.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView) {
            findViewById<RoundedImageView>(R.id.itemTradeAvatar).setOnClickListener {
                context.startActivity<UserActivity>(
                    "userID" to data[position].user_id
                )
            }
            // The photo grid shows only when images is non-empty and Preferences.enableImage is
            // on. Otherwise it is set to GONE so it takes no space. images is a comma-separated
            // string, so "a.jpg,b.jpg" becomes two grid entries.
            if (data[position].images.isNotEmpty() && Preferences.enableImage) {
                findViewById<BGANinePhotoLayout>(R.id.itemTradeBGA).visibility = View.VISIBLE
                val imageArray = ArrayList<String>()
                for (str in data[position].images.split(",")) {
                    imageArray.add(str)
                }
                findViewById<BGANinePhotoLayout>(R.id.itemTradeBGA).data = imageArray
                // In this lambda, position shadows the row position and is the index of the tapped
                // photo in the grid.
                findViewById<BGANinePhotoLayout>(R.id.itemTradeBGA).setDelegate { _, _, position, model, models ->
                    context.startActivity(
                        BGAPhotoPreviewActivity.IntentBuilder(this@with.context)
                            .currentPosition(position) // 当前预览图片的索引
                            .previewPhoto(model) // 当前预览的图片路径
                            .previewPhotos(models as ArrayList) // 所有的图片路径集合
                            .saveImgDir(this@with.context.cacheDir) // 保存图片的目录，如果传 null，则没有保存图片功能
                            .build()
                    )
                }
            } else {
                findViewById<BGANinePhotoLayout>(R.id.itemTradeBGA).visibility = View.GONE
            }
            // Only the current user's own trades show the more icon and a green name. The else
            // branch resets both because a recycled view still holds the previous row's state.
            if (Preferences.userID == data[position].user_id) {
                findViewById<ImageView>(R.id.itemTradeMore).visibility = View.VISIBLE
                findViewById<TextView>(R.id.itemTradeName).setTextColor(resources.getColor(R.color.defaultGreen))
            } else {
                findViewById<ImageView>(R.id.itemTradeMore).visibility = View.GONE
                findViewById<TextView>(R.id.itemTradeName).setTextColor(resources.getColor(R.color.text_primary))
            }
            ILFactory.getLoader().loadNet(findViewById<RoundedImageView>(R.id.itemTradeAvatar), data[position].avatar)
            findViewById<TextView>(R.id.itemTradeName).text = data[position].name
            findViewById<TextView>(R.id.itemTradeContent).text = data[position].content
            findViewById<TextView>(R.id.itemTradeTime).text =
                    TimeUtils.getFriendlyTimeSpanByNow(data[position].create_date)
            findViewById<TextView>(R.id.itemTradeResponseContent).text = data[position].response.content
            findViewById<TextView>(R.id.itemTradeResponseTime).text =
                    TimeUtils.getFriendlyTimeSpanByNow(data[position].response.create_date)
            // resp_num is compared as the string "0". With no responses the preview row is
            // removed, and the expand toggle is made INVISIBLE, so it keeps its space but cannot
            // be seen.
            if (data[position].response.resp_num == "0") {
                findViewById<LinearLayout>(R.id.itemTradeResponseLinear).visibility = View.GONE
                findViewById<TextView>(R.id.itemTradeExpand).visibility = View.INVISIBLE
            } else {
                findViewById<LinearLayout>(R.id.itemTradeResponseLinear).visibility = View.VISIBLE
                findViewById<TextView>(R.id.itemTradeExpand).visibility = View.VISIBLE
            }
            // SpanUtils applies setForegroundColor to the span appended just before it, so only
            // the count is coloured. For example, a resp_num of "3" shows "已有3人报价" with only "3"
            // in defaultColor.
            findViewById<TextView>(R.id.itemTradeQuoteNum).text = SpanUtils()
                .append("已有")
                .append(data[position].response.resp_num)
                .setForegroundColor(resources.getColor(R.color.defaultColor))
                .append("人报价")
                .create()
            /**
             * 如果已经展开
             */
            if (data[position].isExpand) {
                // isExpand is changed only by getExpand after a successful fetch, so this branch
                // reflects the last loaded state.
                findViewById<TextView>(R.id.itemTradeExpand).text = "收起"
                findViewById<XRecyclerView>(R.id.itemTradeRec).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.itemTradeExpand).text = "展开"
                findViewById<XRecyclerView>(R.id.itemTradeRec).visibility = View.GONE
            }
            // A new nested adapter is built on every bind and filled from responses, which stays
            // as it was until getExpand replaces it.
            val messageAdapter = TradeMessageAdapter(context)
            findViewById<XRecyclerView>(R.id.itemTradeRec).verticalLayoutManager(this@with.context)
            findViewById<XRecyclerView>(R.id.itemTradeRec).adapter = XRecyclerAdapter(messageAdapter)
            messageAdapter.data = data[position].responses

            // Collapsing also goes through getExpand, so both expanding and collapsing wait for a
            // successful request before the toggle flips.
            findViewById<TextView>(R.id.itemTradeExpand).setOnClickListener {
                getExpand(data[position].demand_id, position)
            }

            /**
             * 删除交易
             */
            CommonUtil.initPopShow(
                context,
                findViewById(R.id.itemTradeMore),
                object : CommonUtil.OnPopClickListener {
                    // Deletion starts only from the dialog's positive button. The negative button
                    // passes a null listener, so it just dismisses the dialog.
                    override fun onDeal() {
                        AlertDialog.Builder(this@with.context)
                            .setMessage("要删除这条交易吗?")
                            .setPositiveButton("删除", DialogInterface.OnClickListener { _, _ ->
                                //删除交易
                                deleteTrade(data[position].demand_id, position)
                            }).setNegativeButton("取消", null)
                            .create().show()
                    }

                    override fun onBan() {
                    }
                }, true, "删除"
            )
        }

        // A self value of "1" opens TradeDetailActivity, and any other value opens SBActivity.
        // Both receive the trade's demandID.
        holder.itemView.setOnClickListener {
            if (data[position].self=="1") {
                context.startActivity<TradeDetailActivity>(
                    "demandID" to data[position].demand_id
                )
            } else {
                context.startActivity<SBActivity>(
                    "demandID" to data[position].demand_id
                )
            }
        }
    }


    /**
     * 展开更多
     */
    fun getExpand(demandID: String, position: Int) {
        // Requests the responses for demandID. On an accepted result it stores them in the item,
        // flips isExpand and calls notifyItemChanged, so onBindViewHolder redraws the toggle text
        // and the nested list. On a failure Api.judgeError handles the error and the item is left
        // unchanged.
        Api.format(
            Api.commonApi.getExpand(
                demandID
            )
        ).subscribe(object : ApiSubscriber<ListEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            // Api.judge decides whether the result counts as accepted. If it does not, nothing in
            // data changes.
            override fun onNext(t: ListEntity?) {
                if (Api.judge(t)) {
                    data[position].responses = t?.data!!
                    data[position].isExpand=!data[position].isExpand
                    notifyItemChanged(position)
                }
            }
        })
    }

    /**
     * 删除交易
     */
    fun deleteTrade(
        demandID: String,
        position: Int
    ) {
        // Asks the server to delete the trade. A failed request, or a result that Api.judge
        // rejects, leaves the list as it is. If no row with this demandID remains by the time the
        // reply arrives, indexOfFirst returns -1 and nothing is removed.
        Api.format(
            Api.commonApi.deleteTrade(
                demandID
            )
        ).subscribe(object : ApiSubscriber<ObjectEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ObjectEntity?) {
                if (Api.judge(t)) {
                    // The trade's row is removed where it is now (rows may have moved since it was
                    // bound), and only after the server accepts the deletion.
                    data.indexOfFirst { it.demand_id == demandID }.takeIf { it >= 0 }?.let { removeElement(it) }
                }
            }
        })
    }

}
