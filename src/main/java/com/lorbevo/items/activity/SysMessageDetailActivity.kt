/*
 * An activity that, once the framework calls initData, requests one system message's detail using
 * the ID in its launch intent, then passes the reply or any network error to the Api helpers.
 */
package com.lorbevo.items.activity

import android.os.Bundle
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.lorbevo.items.R
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api

class SysMessageDetailActivity : XActivity<DPresent>() {


    override fun initData(savedInstanceState: Bundle?) {

        getDetail()

    }

    fun getDetail() {
        // The launching intent must carry a "msgID" string extra; if it is missing, the !! throws
        // a NullPointerException before any request is sent.
        Api.format(this, Api.getCommonApi().getSysMsgDetail(intent.getStringExtra("msgID")!! ))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    override fun onFail(error: NetError) {
                       // A failed request ends here; nothing retries it.
                       Api.judgeError(error)

                    }

                    override fun onNext(t: ObjectEntity) {
                        // The response is only handed to Api.judge; nothing here binds it to the
                        // layout.
                        Api.judge(t)

                    }
                })
    }
    override fun newP(): DPresent {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_sys_message_detail
    }

}
