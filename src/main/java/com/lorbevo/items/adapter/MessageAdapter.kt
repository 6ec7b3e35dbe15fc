/*
 * Binds each ClassEntity.SingleDataBean to an item_message row and sends taps to the matching
 * detail screen. onBindViewHolder reads the row's status, type, self and user_id fields to choose
 * the red marker, the text colours, the name shown and the activity to open. Tapping a row opens
 * that screen, sets status to "1" and calls notifyItemChanged, so the rebind hides the marker and
 * greys the content.
 */
package com.lorbevo.items.adapter

import android.content.Context
import android.view.View
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import com.blankj.utilcode.util.TimeUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.SBActivity
import com.lorbevo.items.activity.SysMessageDetailActivity
import com.lorbevo.items.activity.TradeDetailActivity
import com.lorbevo.items.activity.mine.UserActivity
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.util.Preferences
import kotlinx.android.synthetic.main.item_message.view.*
import org.jetbrains.anko.startActivity

class MessageAdapter(context: Context) : SimpleRecAdapter<ClassEntity.SingleDataBean, SimpleRecAdapter.ViewHolder>(context)  {

    override fun newViewHolder(itemView: View) =  ViewHolder(itemView)

    override fun onBindViewHolder(h: ViewHolder, position: Int) {
        h.itemView.run {

            // A status of "0" shows the red avatar marker and uses the primary colour for the
            // content. Any other value, null included, hides the marker and uses the secondary
            // colour.
            if(data[position].status == "0"){
                itemMessageAvatarRed.visibility = View.VISIBLE
                itemMessageContent.setTextColor(context.resources.getColor(R.color.text_primary))
            }else{
                itemMessageAvatarRed.visibility = View.GONE
                itemMessageContent.setTextColor(context.resources.getColor(R.color.text_secondary))
            }

            // Rows whose type is "sys" show a fixed name and the row's title. All other rows show
            // the sender's name and the content, and their avatar opens that user's profile.
            if(data[position].type == "sys"){

                // system messages have no user profile to open
                itemMessageAvatar.setOnClickListener {

                }

                itemMessageName.setTextColor(resources.getColor(R.color.text_primary))
                itemMessageName.text = "系统消息"
                itemMessageContent.text = data[position].title

            }else {

                itemMessageAvatar.setOnClickListener {
                    context.startActivity<UserActivity>("userID" to data[position].user_id)
                }

                itemMessageContent.text = data[position].content

                // The name turns green when the row's user_id equals the stored
                // Preferences.userID, so rows from the current user stand out from other senders.
                if(Preferences.userID == data[position].user_id){
                    itemMessageName.setTextColor(resources.getColor(R.color.defaultGreen))
                }else{
                    itemMessageName.setTextColor(resources.getColor(R.color.text_primary))
                }

                itemMessageName.text = data[position].name

            }

            ILFactory.getLoader().loadNet(itemMessageAvatar,data[position].avatar)

            itemMessageTime.text = TimeUtils.getFriendlyTimeSpanByNow(data[position].create_date)

            // Destinations are checked in this order: "sys" rows open the system message detail by
            // msg_id. Otherwise a self of "1" opens TradeDetailActivity, and any other self value
            // opens SBActivity, both with the row's demand_id.
            h.itemView.setOnClickListener {
                if(data[position].type == "sys"){
                    this@MessageAdapter.context.startActivity<SysMessageDetailActivity>("msgID" to data[position].msg_id)
                }else if(data[position].self == "1"){
                    this@MessageAdapter.context.startActivity<TradeDetailActivity>("demandID" to data[position].demand_id)
                }else{
                    this@MessageAdapter.context.startActivity<SBActivity>("demandID" to data[position].demand_id)
                }
                data[position].status = "1"
                notifyItemChanged(position)
            }


        }

    }

    override fun getLayoutId() = R.layout.item_message

}
