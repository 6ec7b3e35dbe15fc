/*
 * Binds each row of a trade detail list with its avatar, name, content and relative time, plus a
 * nested list of the row's items shown through TradeMessageAdapter. The row's more button opens a
 * popup from CommonUtil.initPopShow, and its deal and ban choices each ask for confirmation before
 * calling deal or ban with the row's demand_id. A successful ban removes the row, and a successful
 * deal closes the hosting activity. isFinish hides the more button on every row, and listener
 * receives row taps.
 */
package com.lorbevo.items.adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.blankj.utilcode.util.TimeUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.mine.UserActivity
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences

import kotlinx.android.synthetic.main.item_trade_detail.view.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class TradeDetailAdapter(context:Context):SimpleRecAdapter<ClassEntity.SingleDataBean, SimpleRecAdapter.ViewHolder>(context){
    /**
     * Set by the host; while it is null, tapping a row does nothing.
     */
    var listener:OnRespClickListener? = null
    /**
     * Only read during binding, so after changing it the rows must be bound again (for example
     * with notifyDataSetChanged) before the more button changes.
     */
    var isFinish=false
    override fun newViewHolder(itemView: View): ViewHolder {
       return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A fresh nested adapter is built on each bind, so a recycled holder never keeps the items
        // of the row it showed before.
        val mAdapter=TradeMessageAdapter(context)
        val view= holder.itemView
        view.itemTradeDetailAvatar.setOnClickListener{
            view.context.startActivity<UserActivity>("userID" to data[position].user_id)
        }
        // Rows from the signed-in user, where Preferences.userID equals user_id, get a green name.
        // Both branches set a color because the holder may be recycled from a row of the other
        // kind.
        if(Preferences.userID==data[position].user_id){
            view.itemTradeDetailName.textColor= view.resources.getColor(R.color.defaultGreen)
        }else{
            view.itemTradeDetailName.textColor= view.resources.getColor(R.color.text_primary)
        }
        // Both branches are needed because a recycled view keeps the visibility it had before.
        if(isFinish){
            view.itemTradeDetailMore.visibility=View.GONE
        }else{
            view.itemTradeDetailMore.visibility=View.VISIBLE
        }
        ILFactory.getLoader().loadNet(view.itemTradeDetailAvatar,data[position].avatar)
        view.itemTradeDetailName.text=data[position].name
        view.itemTradeDetailContent.text=data[position].content
        // The span is measured from the time of binding, so the text does not update until the row
        // is bound again.
        view.itemTradeDetailTime.text= TimeUtils.getFriendlyTimeSpanByNow(data[position].create_date)
        mAdapter.setData(data[position].items)

        view.itemTradeDetailRec.verticalLayoutManager(view.context)
        view.itemTradeDetailRec.adapter=XRecyclerAdapter(mAdapter)

        // Neither popup action calls the server directly; only the positive button of its
        // confirmation dialog calls deal or ban, and the negative button just closes the dialog.
        CommonUtil.initPopShow(view.context,view.itemTradeDetailMore, object : CommonUtil.OnPopClickListener {

            override fun onDeal() {
                AlertDialog.Builder(view.context).setMessage("确定成交?")
                        .setPositiveButton("成交") {
                            _, _ -> deal(data[position].demand_id,position)
                        }
                        .setNegativeButton("取消",null)
                        .create().show()
            }
            override fun onBan() {
                AlertDialog.Builder(view.context).setMessage("确定屏蔽?")
                        .setPositiveButton("屏蔽") {
                            _, _ -> ban(data[position].demand_id,position)
                        }
                        .setNegativeButton("取消",null)
                        .create().show()
            }
        })


        // Passes the row's resp_id, name and replyContent together with its position to the host.
        holder.itemView.setOnClickListener{
            listener?.onClick(data[position].resp_id,data[position].name, data[position].replyContent,position)
        }
    }

    /**
     * Failures go to Api.judgeError. The row at position is removed and the whole list redrawn
     * only when Api.judge accepts the response.
     */
    fun ban(demandID:String,position:Int){
        Api.format(Api.commonApi.baned(demandID)).subscribe(object :ApiSubscriber<ObjectEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
            override fun onNext(t: ObjectEntity?) {
                if(Api.judge(t,true)){
                    removeElement(position)
                    notifyDataSetChanged()
                }
            }
        })
    }

    /**
     * When Api.judge accepts the response, the host activity is finished instead of the list being
     * updated, so the adapter's context has to be an Activity.
     */
    fun deal(demandID:String,position:Int){
        Api.format(Api.commonApi.deal(demandID)).subscribe(object :ApiSubscriber<ObjectEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }
            override fun onNext(t: ObjectEntity?) {
                if(Api.judge(t,true)){
                    (context as Activity).finish()
                }
            }
        })
    }

    override fun getLayoutId(): Int =R.layout.item_trade_detail

    /**
     * Implemented by the host to react when a response row is tapped.
     */
    interface OnRespClickListener{
        fun onClick(respID:String,respName:String,content:String,position:Int)
    }
}
