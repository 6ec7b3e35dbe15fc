/*
 * Binds the nested message rows that TradeDetailAdapter builds for each trade detail row, showing
 * name, content and a relative time. Tapping the name opens UserActivity for that user_id. The
 * signed-in user's own name is shown in green. A divider separates the rows but is left off the
 * last one.
 */
package com.lorbevo.items.adapter

import android.content.Context
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter

import com.blankj.utilcode.util.TimeUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.mine.UserActivity
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.util.Preferences

import kotlinx.android.synthetic.main.item_trade_message.view.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class TradeMessageAdapter(context:Context):SimpleRecAdapter<ClassEntity.SingleDataBean, SimpleRecAdapter.ViewHolder>(context){
    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view=holder.itemView
        view.itemTradeMessageName.setOnClickListener{
            view.context.startActivity<UserActivity>("userID" to data[position].user_id)
        }
        // Both colors are set explicitly because holders are recycled between rows from different
        // users.
        if(Preferences.userID==data[position].user_id){
            view.itemTradeMessageName.textColor=view.resources.getColor(R.color.defaultGreen)
        }else{
            view.itemTradeMessageName.textColor=view.resources.getColor(R.color.text_primary)
        }
        view.itemTradeMessageContent.text=data[position].content
        view.itemTradeMessageName.text=data[position].name
        view.itemTradeMessageTime.text= TimeUtils.getFriendlyTimeSpanByNow(data[position].create_date)
        // With three items, the dividers at positions 0 and 1 are shown and the one at position 2
        // is hidden. Because this depends on data.size, a row bound as last shows no divider even
        // after items are appended later, until it is bound again.
        if(position!=data.size-1){
            view.itemTradeMessageDivider.visibility=View.VISIBLE
        }else{
            view.itemTradeMessageDivider.visibility=View.GONE
        }
    }

    override fun getLayoutId(): Int =R.layout.item_trade_message
}
