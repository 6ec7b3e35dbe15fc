/*
 * Lists ClassEntity.SingleDataBean entries with a check box driven by each entry's selected
 * string, where "1" means checked. A tap sends the entry's cat_id to Api.commonApi.addDeleteCate.
 * Once Api.judge accepts the reply, the entry's flag is flipped in the adapter's data and only
 * that row is redrawn. The check box is not touched before the reply arrives, so a rejected or
 * failed request leaves the row as it was.
 */
package com.lorbevo.items.adapter

import android.content.Context
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter.ViewHolder
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.lorbevo.items.R
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api

import kotlinx.android.synthetic.main.item_brand_right.view.*

class BrandRightAdapter(context: Context) : SimpleRecAdapter<ClassEntity.SingleDataBean, ViewHolder>(context) {

    override fun getLayoutId(): Int {
        return R.layout.item_brand_right
    }

    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            itemBrandRightName.text = data[position].name
            // Any value other than "1", including "0", shows as unchecked.
            itemBrandRightCheck.isChecked = data[position].selected == "1"
            holder.itemView.setOnClickListener {
                addDeleteCate(data[position].cat_id, position, data[position].selected)
            }
        }

    }

    /**
     * 取消或收藏
     */
    fun addDeleteCate(cateID: String, position: Int, selected: String) {
        Api.format(Api.commonApi.addDeleteCate(cateID))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(data: ObjectEntity?) {
                        if (Api.judge(data, true)) {
                            // Flips the value passed in at tap time rather than rereading the
                            // list: "0" becomes "1", and any other value becomes "0".
                            if (selected == "0")
                                this@BrandRightAdapter.data[position].selected = "1"
                            else
                                this@BrandRightAdapter.data[position].selected = "0"
                            notifyItemChanged(position)
                        }
                    }
                })
    }
}
