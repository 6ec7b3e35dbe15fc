/*
 * Lists pending registration requests. Each row shows the requester's phone number along with
 * confirm and ignore buttons. Either button sends from_user_id and request_id to the matching
 * Api.commonApi call. When Api.judge accepts the reply, the server's msg is shown as a toast and
 * that request's row is removed. On failure, Api.judgeError handles the error and the list is left
 * unchanged.
 */
package com.lorbevo.items.adapter

import android.content.Context
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter.ViewHolder
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.lorbevo.items.R
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api

import kotlinx.android.synthetic.main.item_confirm.view.*

class ConfirmAdapter(context: Context) : SimpleRecAdapter<ClassEntity.SingleDataBean, ViewHolder>(context) {

    override fun getLayoutId(): Int {
        return R.layout.item_confirm
    }

    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            // Only the phone segment, padded with spaces, is bold and colored text_primary,
            // because setBold and setForegroundColor style the span appended just before them.
            itemConfirmContent.text = SpanUtils()
                    .append("手机号")
                    .append(" "+data[position].phone+" ").setBold()
                    .setForegroundColor(context.resources.getColor(R.color.text_primary))
                    .append("邀请您确认注册信息")
                    .create()
            itemConfirmConfirm.setOnClickListener {
                // Both ids are read from the row's data when the button is clicked.
                confirm(data[position].from_user_id,data[position].request_id,position)
            }
            itemConfirmIgnore.setOnClickListener {
                ignore(data[position].from_user_id,data[position].request_id,position)
            }
        }
    }

    /**
     * 拒绝请求
     */
    fun ignore(fromUserID: String, requestID: String, position: Int) {
        Api.format(Api.commonApi.ignoreRequest(fromUserID, requestID))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    // Inside this callback, data is the reply and hides the adapter's list, so the
                    // list is reached through this@ConfirmAdapter.
                    override fun onNext(data: ObjectEntity?) {
                        // A rejected reply removes nothing, so the row and its buttons stay in
                        // place.
                        if (Api.judge(data)) {
                            // indexOfFirst gives -1 when no row has this request_id, for example
                            // when a second tap's reply arrives after the row is gone. takeIf then
                            // skips the removal.
                            ToastUtils.showShort(data?.msg)
                            // Removed where it is now: rows handled before it may have moved it.
                            this@ConfirmAdapter.data.indexOfFirst { it.request_id == requestID }.takeIf { it >= 0 }?.let { this@ConfirmAdapter.removeElement(it) }
                        }
                    }
                })

    }

    /**
     * 确认请求
     */
    fun confirm(fromUserID: String, requestID: String, position: Int) {
        // Follows the same flow as ignore but calls confirmRequest; on success the row is removed
        // the same way.
        Api.format(Api.commonApi.confirmRequest(fromUserID, requestID))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {

                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(data: ObjectEntity?) {
                        if (Api.judge(data)) {
                            ToastUtils.showShort(data?.msg)
                            // Removed where it is now: rows handled before it may have moved it.
                            this@ConfirmAdapter.data.indexOfFirst { it.request_id == requestID }.takeIf { it >= 0 }?.let { this@ConfirmAdapter.removeElement(it) }
                        }
                    }
                })
    }
}
