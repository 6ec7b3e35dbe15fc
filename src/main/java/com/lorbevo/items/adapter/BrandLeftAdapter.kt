/*
 * Shows a column of ClassEntity.SingleDataBean names where one row is selected: the row at index
 * selected shows an indicator. A tap hands that row's items to brandClickListener, moves the
 * selection and redraws every row.
 */
package com.lorbevo.items.adapter

import android.content.Context
import android.view.View

import cn.droidlover.xdroidmvp.base.SimpleRecAdapter
import cn.droidlover.xdroidmvp.base.SimpleRecAdapter.ViewHolder

import com.lorbevo.items.R
import com.lorbevo.items.entity.ClassEntity

import kotlinx.android.synthetic.main.item_brand_left.view.*

class BrandLeftAdapter(context: Context) : SimpleRecAdapter<ClassEntity.SingleDataBean, ViewHolder>(context) {

    override fun getLayoutId(): Int {
        return R.layout.item_brand_left
    }

    override fun newViewHolder(itemView: View): ViewHolder {
        return ViewHolder(itemView)
    }

    lateinit var brandClickListener: OnBrandClickListener

    // Starts at 0, so the first row shows its indicator before any tap.
    var selected = 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            itemBrandLeftName.text = data[position].name
            if (position == selected) {
                itemBrandLeftIndicator.visibility = View.VISIBLE
            } else {
                itemBrandLeftIndicator.visibility = View.GONE
            }
            holder.itemView.setOnClickListener {
                brandClickListener?.onBrandClick(data[position].items)
                selected = position
                // Redraws every row so the previously selected row hides its indicator; e.g.
                // selected is 0 and row 2 is tapped, so selected becomes 2 and after rebinding
                // only row 2 is VISIBLE.
                notifyDataSetChanged()
            }
        }

    }

    interface OnBrandClickListener {
        fun onBrandClick(list: List<ClassEntity.SingleDataBean>?)
    }
}
