/*
 * Shows ClassEntity.VIP plans as cards where one card is selected: the card at index select gets a
 * gold border and gold name, and every other card is grey. A tap reports a purchase label and the
 * plan id to listener, then moves the selection and redraws all cards.
 */
package com.lorbevo.items.adapter

import android.content.Context
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter.ViewHolder

import com.blankj.utilcode.util.SpanUtils
import com.lorbevo.items.R
import com.lorbevo.items.entity.ClassEntity

import kotlinx.android.synthetic.main.item_buy_vip.view.*

class BuyVipAdapter(context: Context) : SimpleRecAdapter<ClassEntity.VIP, ViewHolder>(context) {

    override fun getLayoutId(): Int {
        return R.layout.item_buy_vip
    }

    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    lateinit var listener: OnSelectListener
    // Starts at 0, so the first plan is highlighted before any tap.
    var select = 0
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            if (select == position) {
                itemBuyVipRoot.setBackgroundResource(R.drawable.bg_stroke_gold_radius_10)
                itemBuyVipName.setTextColor(resources.getColor(R.color.gold))
            } else {
                itemBuyVipName.setTextColor(resources.getColor(R.color.text_primary))
                itemBuyVipRoot.setBackgroundResource(R.drawable.bg_stroke_grey_radius_10)
            }

            itemBuyVipName.text = data[position].desc
            // setFontSize styles only the span appended just before it, so the price is drawn at
            // 30sp while the currency sign keeps the default size.
            itemBuyVipPrice.text = SpanUtils()
                    .append("¥")
                    .append(data[position].price).setFontSize(30, true)
                    .create()

            holder.itemView.setOnClickListener {
                // The label joins fixed text with the plan's price and desc. The listener receives
                // it before select changes.
                listener?.onSelect("立即以" + data[position].price + "元购买" + data[position].desc, data[position].id)
                select = position
                notifyDataSetChanged()
            }

        }
    }

    interface OnSelectListener {
        fun onSelect(name: String, id: String)
    }
}
