/*
 * Lists ClassEntity.Response contacts in item_contact rows and lets the user send an invite from
 * each row. isInvite, read at bind time, picks the mode: phone mode shows the button on every row
 * and calls invite, while the other mode shows it only for contacts whose user_id is not "0" and
 * calls sendInvite. Either request, once Api.judge accepts the response, sets isSend on the item
 * and rebinds that row, so its button comes back disabled.
 */
package com.lorbevo.items.adapter

import android.content.Context
import android.view.View
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.lorbevo.items.R
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import kotlinx.android.synthetic.main.item_contact.view.*

class ContactAdapter(context: Context) : SimpleRecAdapter<ClassEntity.Response, SimpleRecAdapter.ViewHolder>(context) {

    // true: invite contacts by phone message; false: send invites to registered users
    var isInvite: Boolean=false

    override fun getLayoutId(): Int {
        return R.layout.item_contact
    }

    override fun newViewHolder(itemView: View): SimpleRecAdapter.ViewHolder {
        return ViewHolder(itemView)
    }

    // Text, enabled state, visibility and listener are all set on every bind, because recycled
    // rows keep the values from the item they showed before.
    override fun onBindViewHolder(holder: SimpleRecAdapter.ViewHolder, position: Int) {
        holder.itemView.let {
            it.itemContactName.text = data[position].name
            it.itemContactPhone.text = data[position].phone
            if(isInvite){
                // A row with isSend set gets the disabled label, so the same contact cannot be
                // invited twice from it.
                if (data[position].isSend) {
                    it.itemContactInvite.text = "已邀请"
                    it.itemContactInvite.isEnabled = false
                } else {
                    it.itemContactInvite.text = "邀请"
                    it.itemContactInvite.isEnabled = true
                }
                it.itemContactInvite.visibility = View.VISIBLE
                it.itemContactUnregist.visibility = View.GONE
                // Phone mode needs only the number, so no user_id is passed.
                it.itemContactInvite.setOnClickListener({
                    invite(data[position].phone,position)
                })
            }else{
                // a user_id of "0" marks a contact that is not registered
                if (data[position].user_id != "0") {
                    if (data[position].isSend) {
                        it.itemContactInvite.text = "已邀请"
                        it.itemContactInvite.isEnabled = false
                    } else {
                        it.itemContactInvite.text = "邀请"
                        it.itemContactInvite.isEnabled = true
                    }
                    it.itemContactInvite.visibility = View.VISIBLE
                    it.itemContactUnregist.visibility = View.GONE
                } else {
                    // Unregistered contacts show itemContactUnregist instead of the button; the
                    // listener set below stays on the hidden button.
                    it.itemContactInvite.visibility = View.GONE
                    it.itemContactUnregist.visibility = View.VISIBLE
                }
                it.itemContactInvite.setOnClickListener({
                    sendInvite(data[position].user_id,data[position].phone,position)
                })
            }
        }
    }

    // Sends an invite message to the phone number and marks the item as invited on success
    fun invite(phone:String,position:Int){
        Api.format(Api.getCommonApi().sendMsgInvite(phone)).subscribe(object : ApiSubscriber<ObjectEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ObjectEntity?) {
                // Only an accepted response changes state: for example, success at position 3 sets
                // data[3].isSend, and notifyItemChanged(3) rebinds row 3 into its disabled state.
                if (Api.judge(t,true)){
                    data[position].isSend=true
                    notifyItemChanged(position)
                }
            }
        })
    }

    // Sends an invite to a registered user and marks the item as invited on success
    fun sendInvite(toUserID:String,toUserPhone:String,position:Int){
        Api.format(Api.getCommonApi().sendInvite(toUserID,toUserPhone)).subscribe(object : ApiSubscriber<ObjectEntity>(){
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ObjectEntity?) {
                // Same success handling as invite, so both modes leave a row in the same invited
                // state.
                if (Api.judge(t,true)){
                    data[position].isSend=true
                    notifyItemChanged(position)
                }
            }
        })
    }

}
