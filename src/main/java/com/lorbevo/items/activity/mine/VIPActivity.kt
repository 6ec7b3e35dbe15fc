/*
 * Shows the member page: name, avatar, points, membership level, daily sign-in state and links to
 * buy or extend membership. Every onResume re-fetches the profile, and updateUI redraws the page
 * from that response. Sign-in and the points exchange each post a request and, on success, call
 * getUserInfo again, so the page always shows the server's values rather than a local guess.
 */
package com.lorbevo.items.activity.mine

import android.content.DialogInterface
import android.app.AlertDialog
import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.lorbevo.items.R
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.LoginEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences

import kotlinx.android.synthetic.main.activity_vip.*

import org.jetbrains.anko.startActivity

class VIPActivity : XActivity<DPresent>() {

    /**
     * Refetching on each resume makes changes made elsewhere, such as a purchase in
     * BuyVIPActivity, show up when the user returns.
     */
    override fun onResume() {
        super.onResume()
        getUserInfo()
    }

    override fun initData(savedInstanceState: Bundle?) {
        vipName.setText(Preferences.userName)
        ILFactory.getLoader().loadNet(vipAvatar, Preferences.userHeadImg)

        vipSignUp.setOnClickListener {
            // The button label doubles as state: once updateUI sets the signed-in label, taps do
            // nothing until the server reports is_sign other than "1".
            if (vipSignUp.getText() == "签到") {
                sign()
            }
        }

        vipChange.setOnClickListener {
            // A confirmation dialog guards the exchange, because the request is sent as soon as
            // the positive button is pressed.
            AlertDialog.Builder(this)
                    .setMessage("是否使用300积分兑换一个月会员?")
                    .setPositiveButton("兑换", object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            exchange()
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create()
                    .show()
        }

        vipInvite.setOnClickListener {
            CommonUtil.shareToWx(this@VIPActivity, false)
        }

    }

    /**
     * Called after each profile fetch; it sets visibility, text and click targets from the
     * response alone.
     */
    fun updateUI(data: ClassEntity.LoginDataBean) {

        // identities above 1 are paid members and see their expiry date
        if (data.vip_identity.toInt() > 1) {
            vipCharge.visibility = View.GONE
            vipSecLinear.visibility = View.VISIBLE
            vipEndDate.setText("将于" + data.vip_date + "到期")
        } else {
            vipCharge.visibility = View.VISIBLE
            vipSecLinear.visibility = View.GONE

        }

        vipScore.setText(data.score)
        if (data.is_sign == "1") {
            vipSignUp.setText("已签到")
        } else {
            vipSignUp.setText("签到")
        }
        // The level badge is derived from the same vip_identity value that picks the layout above.
        CommonUtil.judgeVIP(vipLevel, data.vip_identity)


        // These listeners are set again on every refresh, so each replaces the last and passes the
        // latest identity to BuyVIPActivity.
        vipSec.setOnClickListener {
            startActivity<BuyVIPActivity>("identity" to data.vip_identity)
        }
        vipCharge.setOnClickListener {
            startActivity<BuyVIPActivity>("identity" to data.vip_identity)
        }


    }

    fun getUserInfo() {
        Api.format(this, Api.getCommonApi().getUserInfo())
                .subscribe(object : ApiSubscriber<LoginEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: LoginEntity?) {
                        // Only a response accepted by Api.judge is drawn; on failure the page
                        // keeps what it last showed.
                        if (Api.judge(t)) {
                            updateUI(t!!.data!!)
                        }
                    }
                })
    }

    /**
     * A successful sign-in refreshes the profile, which updates the points and flips the button
     * label.
     */
    fun sign() {
        Api.format(this, Api.getCommonApi().sign())
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: ObjectEntity?) {
                        if (Api.judge(t)) {
                            getUserInfo()
                        }
                    }
                })
    }

    fun exchange() {
        Api.format(this, Api.getCommonApi().exchange())
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: ObjectEntity?) {
                        // Unlike sign() and getUserInfo(), this passes ShowMsg = true to
                        // Api.judge, and a success refreshes the points and membership shown.
                        if (Api.judge(t, ShowMsg = true)) {
                            getUserInfo()
                        }
                    }
                })
    }


    override fun newP(): DPresent {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip
    }
}
