/*
 * Binds a user's quote rows with content, name and a time relative to now. Tapping the name opens
 * UserActivity for that row's user_id. Unlike the trade adapters, names from other users use
 * defaultColor, while the signed-in user's own name is green.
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

import kotlinx.android.synthetic.main.item_user_quote.view.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class UserQuoteAdapter(context: Context): SimpleRecAdapter<ClassEntity.SingleDataBean, SimpleRecAdapter.ViewHolder>(context) {
    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view=holder.itemView
        // Each branch sets a color, so a recycled holder never keeps the green from a previous
        // row.
        if(Preferences.userID==data[position].user_id){
            view.itemUserQuoteName.textColor=view.resources.getColor(R.color.defaultGreen)
        }else{
            view.itemUserQuoteName.textColor=view.resources.getColor(R.color.defaultColor)
        }
        view.itemUserQuoteContent.text=data[position].content
        view.itemUserQuoteName.text=data[position].name
        view.itemUserQuoteName.setOnClickListener{
            view.context.startActivity<UserActivity>("userID" to data[position].user_id)
        }
        // The relative time is computed once per bind from create_date and stays fixed until the
        // row is bound again.
        view.itemUserQuoteTime.text= TimeUtils.getFriendlyTimeSpanByNow(data[position].create_date)
    }

    override fun getLayoutId(): Int =R.layout.item_user_quote
}
