/*
 * Supplies wheel-picker helpers: TimeProvider feeds a three-column linkage picker with hours 1–12,
 * minutes 0–59 and a two-entry half-day column, none of which depends on earlier choices, while
 * customPicker builds, styles and shows a non-looping single-column picker over the caller's list
 * and hands the chosen item to the caller's listener.
 */
package com.lorbevo.items.view

import android.app.Activity
import cn.addapp.pickers.listeners.OnItemPickListener
import cn.addapp.pickers.picker.LinkagePicker
import cn.addapp.pickers.picker.SinglePicker

object PickerView {

    interface OnActTimeSelectListener {
        fun OnPick(result: String, first: String, sec: String, third: String)
    }


    class TimeProvider : LinkagePicker.DataProvider {



        /**
         * Hours as strings starting at "1", so a picked first index is one less than the hour,
         * e.g. index 8 is "9".
         */
        override fun provideFirstData(): List<String> {
            return arrayListOf<String>("1","2","3","4","5","6","7","8","9","10","11","12")
        }

        override fun provideSecondData(firstIndex: Int): List<String> {
            var data = ArrayList<String>()
            // Minutes "0" through "59", the same for every firstIndex.
            for(i in 0..59){
                data.add(i.toString())
            }
            return data
        }

        override fun provideThirdData(firstIndex: Int, secondIndex: Int): List<String> {
            return arrayListOf<String>("上午","下午")
        }

        /**
         * Returning false keeps the third, half-day column in use.
         */
        override fun isOnlyTwo(): Boolean {
            return false
        }

    }


    interface OnBottomPickerListener {
        fun OnPick(result: String)
    }


    // 底部弹出器
    fun customPicker(
        context: Activity, arrayList: ArrayList<String>,
        listener: OnItemPickListener<String>
    ) {
        val picker = SinglePicker(context, arrayList)

        picker.canLoop = false//禁用循环
        picker.lineVisible = true//显示上下两条线
        picker.setTextSize(17)
        // The wheel opens on the list's first entry, whatever order the caller passed.
        picker.selectedIndex = 0
        picker.setWheelModeEnable(true)

        picker.weightEnable = true
        picker.weightWidth = 1f

        picker.setSelectedTextColor(0xFF279BAA.toInt())//前两位是透明度
        picker.setUnSelectedTextColor(0xFF999999.toInt())


        picker.setOnItemPickListener(listener)
        picker.show()
    }
}
