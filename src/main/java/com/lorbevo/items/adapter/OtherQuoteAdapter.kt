/*
 * Binds each ClassEntity.SingleDataBean to an item_other_quote row, showing the content, the
 * poster's name and how long ago create_date was. Tapping the name opens UserActivity with that
 * row's user_id.
 */
package com.lorbevo.items.adapter

import android.content.Context
import android.view.View
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import com.blankj.utilcode.util.TimeUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.mine.UserActivity
import com.lorbevo.items.entity.ClassEntity
import kotlinx.android.synthetic.main.item_other_quote.view.*
import org.jetbrains.anko.startActivity

class OtherQuoteAdapter(context: Context) : SimpleRecAdapter<ClassEntity.SingleDataBean, SimpleRecAdapter.ViewHolder>(context)  {

    override fun newViewHolder(itemView: View) =  ViewHolder(itemView)

    override fun onBindViewHolder(h: ViewHolder, position: Int) {
        h.itemView.run {

            itemOtherQuoteContent.text = data[position].content
            itemOtherQuoteName.text = data[position].name

            itemOtherQuoteName.setOnClickListener {
                context.startActivity<UserActivity>("userID" to data[position].user_id)
            }

            // The text is measured against the current time, so the same row can read differently
            // each time it is rebound.
            itemOtherQuoteTime.text = TimeUtils.getFriendlyTimeSpanByNow(data[position].create_date)

        }
    }

    override fun getLayoutId() = R.layout.item_other_quote

}
