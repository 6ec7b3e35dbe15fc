/*
 * Shows the signed-in user's profile page: rows open related activities, and on each resume the
 * user info is fetched and drawn by updateUI. Data flows onResume → getUserInfo → updateUI. The
 * sign button calls sign() only while it shows the unsigned label. A successful sign() fetches the
 * user info again rather than changing the view locally, so the label, score and other fields come
 * from the server's reply.
 */
package com.lorbevo.items.fragment

import android.content.Intent
import android.os.Bundle

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XFragment
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.SBActivity
import com.lorbevo.items.activity.mine.InviteActivity
import com.lorbevo.items.activity.mine.MineBrandActivity
import com.lorbevo.items.activity.mine.SettingActivity
import com.lorbevo.items.activity.mine.UserSetActivity
import com.lorbevo.items.activity.mine.VIPActivity
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.LoginEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences

import kotlinx.android.synthetic.main.fragment_mine.*

class MineFragment : XFragment<DPresent>() {

    override fun newP(): DPresent {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initData(savedInstanceState: Bundle?) {
        mineInviteLinear.setOnClickListener {
            startActivity(Intent(context, InviteActivity::class.java))
        }

        mineLinear.setOnClickListener {
            // Passes the stored userID so the opened screen knows which user to load.
            startActivity(Intent(context, UserSetActivity::class.java).putExtra("userID", Preferences.userID))
        }

        mineSet.setOnClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }

        mineBrandLinear.setOnClickListener {
            startActivity(Intent(context, MineBrandActivity::class.java))
        }

        mineServiceLinear.setOnClickListener {
            startActivity(Intent(context, SBActivity::class.java).putExtra("demandID", "-1"))
        }

        mineVIPLinear.setOnClickListener {
            startActivity(Intent(context, VIPActivity::class.java))
        }

        mineChangeVIP.setOnClickListener {
            startActivity(Intent(context, VIPActivity::class.java))
        }

        mineInviteLinear.setOnClickListener {
            startActivity(Intent(context, InviteActivity::class.java))
        }

        mineSignUpBT.setOnClickListener {
            // The label set by updateUI marks the state: it reads as the unsigned label unless
            // is_sign is "1", so a second tap after signing does nothing.
            if (mineSignUpBT.text == "签到") {
                sign()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in initData redraws the page each time it comes back to the
        // foreground, such as after returning from a screen opened above.
        getUserInfo()
    }

    fun getUserInfo() {
        Api.format(this, Api.getCommonApi().getUserInfo()).subscribe(object : ApiSubscriber<LoginEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(obj: LoginEntity?) {
                if (Api.judge(obj)) {
                    // Runs only when Api.judge accepts the response, and the !! requires such a
                    // response to carry data.
                    updateUI(obj?.data!!)
                }
            }
        })
    }

    fun sign() {
        Api.format(this, Api.getCommonApi().sign()).subscribe(object : ApiSubscriber<ObjectEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(obj: ObjectEntity?) {
                if (Api.judge(obj)) {
                    // The score and the sign state shown afterwards come from this follow-up
                    // fetch.
                    getUserInfo()
                }
            }
        })
    }

    fun updateUI(data: ClassEntity.LoginDataBean) {
        mineScore.text = "我的积分: " + data.score
        mineInviteCode.text = data.invite_code
        // Any value other than "1", including null, shows the label that lets the button sign in.
        if (data.is_sign == "1") {
            mineSignUpBT.text = "已签到"
        } else {
            mineSignUpBT.text = "签到"
        }
        CommonUtil.judgeVIP(mineVIPLevel, data.vip_identity)
        mineInviteCode.text = data.invite_code
        // The listener is set again on every update, so the copy always uses the invite code from
        // the latest response.
        mineCodeLinear.setOnClickListener {
            ClipboardUtils.copyText(data.invite_code)
            ToastUtils.showShort("已复制到粘贴板")
        }
        // Builds the brand count text by joining the fixed prefix, the brand_num value and the
        // suffix.
        mineBrandNum.text = "已选" + data.brand_num + "个品牌"

        // The avatar URL goes to the shared image loader, which fills mineAvatar from the network.
        ILFactory.getLoader().loadNet(mineAvatar, data.avatar)
        mineName.text = data.name
        // mask the middle digits of the phone number
        minePhone.text = data.phone.replaceRange(4, 8, "****")
    }

}
