package com.lorbevo.items.activity.signin

import android.content.Intent
import android.os.Bundle

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.blankj.utilcode.util.ToastUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.MainActivity
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.LoginEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences

import kotlinx.android.synthetic.main.activity_bind_phone.*

/**
 * Phone number plus SMS code. Logged out: log in with the number, registering it first when it
 * is unknown. Logged in (after a WeChat login without a phone, or from Settings): bind the number.
 */
class BindPhoneActivity : XActivity<DPresent>() {
    // What sendCode answered, and the number it was sent to.
    var code = ""
    var keyID = ""
    var phone = ""

    override fun newP(): DPresent = DPresent()

    override fun getLayoutId() = R.layout.activity_bind_phone

    override fun initData(savedInstanceState: Bundle?) {
        bindPhoneNav.setTitleText(if (Preferences.isLogin()) "绑定手机号" else "手机号登录")
        bindPhoneSend.setOnClickListener {
            val number = bindPhonePhone.text.toString()
            if (CommonUtil.checkEmptyAndToast(number, "请输入手机号")) return@setOnClickListener
            // TYPE "1": log in or register, "2": bind.
            Api.format(this, Api.commonApi.sendCode(number, if (Preferences.isLogin()) "2" else "1"))
                    .subscribe(object : ApiSubscriber<ObjectEntity>() {
                        override fun onFail(error: NetError) {
                            Api.judgeError(error)
                        }

                        override fun onNext(t: ObjectEntity?) {
                            if (Api.judge(t, true)) {
                                code = t!!.data.code
                                keyID = t.data.key_id
                                phone = number
                            }
                        }
                    })
        }
        bindPhoneConfirm.setOnClickListener {
            if (code.isEmpty() || bindPhoneCode.text.toString() != code) {
                ToastUtils.showShort("验证码错误")
            } else if (Preferences.isLogin()) {
                updatePhone()
            } else {
                login()
            }
        }
    }

    fun login() {
        Api.format(this, Api.commonApi.login(phone)).subscribe(object : ApiSubscriber<LoginEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: LoginEntity?) {
                if (t?.result != Api.REQUEST_SUCCESS && t?.msg == "该手机号未注册") {
                    register()
                } else if (Api.judge(t)) {
                    enter(t!!.data)
                }
            }
        })
    }

    // A new account is named after the number's last four digits.
    fun register() {
        Api.format(this, Api.commonApi.phoneLogin(phone, "用户" + phone.takeLast(4))).subscribe(object : ApiSubscriber<LoginEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: LoginEntity?) {
                if (Api.judge(t)) login()
            }
        })
    }

    // As LoginActivity does after a login.
    fun enter(data: ClassEntity.LoginDataBean) {
        Preferences.setUserProfile(data)
        val pushService = PushServiceFactory.getCloudPushService()
        pushService.bindAccount(Preferences.userAccount, null)
        pushService.bindTag(1, arrayOf(Preferences.userID), "", null)
        // As SettingActivity's logout: the pair empties the back stack, login screen included.
        startActivity(Intent(this, if ((data.need_valid_contacts.toIntOrNull() ?: 0) == 0)
            MainActivity::class.java else VerifyActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    fun updatePhone() {
        Api.format(this, Api.commonApi.updatePhone(phone, keyID)).subscribe(object : ApiSubscriber<ObjectEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ObjectEntity?) {
                if (Api.judge(t, true)) getUserInfo()
            }
        })
    }

    fun getUserInfo() {
        Api.format(this, Api.commonApi.getUserInfo()).subscribe(object : ApiSubscriber<LoginEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: LoginEntity?) {
                if (Api.judge(t)) {
                    Preferences.setUserProfile(t!!.data)
                    // Nothing under it after a WeChat login: go on as a login does; from Settings: back.
                    if (isTaskRoot) enter(t.data) else finish()
                }
            }
        })
    }
}
