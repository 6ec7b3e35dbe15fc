/*
 * Shows one list screen whose kind comes from the "type" intent extra. The extra sets the nav
 * title and is passed unchanged to a MineListFragment placed in the frame.
 */
package com.lorbevo.items.activity.mine

import android.os.Bundle
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import com.blankj.utilcode.util.FragmentUtils
import com.lorbevo.items.R
import com.lorbevo.items.fragment.mine.MineListFragment
import kotlinx.android.synthetic.main.activity_main_list.*

class MineListActivity:XActivity<DPresent>(){
    override fun newP(): DPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main_list
    }

    override fun initData(savedInstanceState: Bundle?) {
        val fragment = MineListFragment()
        val bundle = Bundle()

        // "DEAL" and "RELATED" each get their own title; any other value, including a missing
        // extra, falls through to the browsed-items title.
        mainListNav.setTitleText(
            when(intent.getStringExtra("type")){
                "DEAL"->"已成交"
                "RELATED"->"已出价"
                else->"浏览过"
            })

        bundle.putString("type",intent.getStringExtra("type"))
        fragment.arguments = bundle

        FragmentUtils.add(supportFragmentManager,fragment,R.id.mineListFrame)
    }
}
