/*
 * Shows the activity_add_business layout with a plain DPresent presenter. initData is empty, so
 * the screen holds only what that layout defines.
 */
package com.lorbevo.items.activity.mine

import android.os.Bundle
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import com.lorbevo.items.R

class AddBusinessActivity : XActivity<DPresent>() {

    override fun newP(): DPresent {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_business
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

}
