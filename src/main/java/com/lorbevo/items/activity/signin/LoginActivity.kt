/*
 * Runs the sign-in screen, which offers WeChat login through the UMeng share SDK, a phone-binding
 * route, and a licence consent dialog. A tap on the WeChat button opens a progress dialog and asks
 * UMeng for the profile, which arrives in AuListener. AuListener maps the profile into request
 * fields and hands them to thirdLogin. From there the requests are chained: thirdLogin, then
 * getUserInfo, then login, and each step either ends on another screen or calls the next. The
 * progress dialog stays open across the whole chain until a branch closes it, and results are kept
 * in Preferences for later steps.
 */
package com.lorbevo.items.activity.signin

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.log.XLog
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.MainActivity
import com.lorbevo.items.activity.WebActivity
import com.lorbevo.items.entity.LoginEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.Preferences
import com.lorbevo.items.view.BaseDialog
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.jetbrains.anko.startActivity

class LoginActivity : XActivity<DPresent>() {
    /**
     * Uses the generic DPresent presenter; every request is subscribed directly inside this
     * activity.
     */
    override fun newP(): IPresent = DPresent()

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<Button>(R.id.loginWx).setOnClickListener {
            DialogMaker.showProgressDialog(this)
            // The progress dialog opened here is closed by AuListener's cancel or error callbacks,
            // or by whichever branch ends the request chain.
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN,AuListener(this))
        }
        findViewById<TextView>(R.id.loginPhone).setOnClickListener {
            // This route skips third-party authorisation entirely.
            startActivity<BindPhoneActivity>()
        }

        // Without LinkMovementMethod the ClickableSpan below would not receive taps.
        findViewById<TextView>(R.id.loginLicence).movementMethod = LinkMovementMethod.getInstance()
        // SpanUtils applies colour and click only to the last appended segment, so just the
        // bracketed title is styled and clickable.
        findViewById<TextView>(R.id.loginLicence).text=
                SpanUtils().append("登录表示您已阅读并同意").append("《服务协议和隐私政策》").
                        setForegroundColor(resources.getColor(R.color.defaultColor)).
                        setClickSpan(object : ClickableSpan(){
                            override fun onClick(view: View) {
                               startActivity<WebActivity>("title" to "服务协议和隐私政策")
                            }
                        }).create()
        // Runs on every initData, so the consent dialog reappears until the user has agreed once.
        showAgree()


    }
    /**
     * Shows the dialog only when isAgreeLicence is false; agreement is stored so later launches
     * skip it.
     */
    fun showAgree(){
        if (!Preferences.isAgreeLicence){
            val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_licence, null)
            val dialog = BaseDialog(this, inflate, 0.8, Gravity.CENTER)
            // Back press cannot dismiss the dialog, so the user must pick one of the two buttons.
            dialog.setCancelable(false)
            inflate.findViewById<View>(R.id.dialogLicenceAgree).setOnClickListener {
                Preferences.isAgreeLicence=true
                dialog.dismiss()
            }
            // Refusing the licence closes the login screen
            inflate.findViewById<View>(R.id.dialogLicenceRefuse).setOnClickListener {
                Preferences.isAgreeLicence=false
                dialog.dismiss()
                finish()
            }
            inflate.findViewById<TextView>(R.id.dialogLicenceContent).movementMethod=
                    LinkMovementMethod.getInstance()
            // Click and colour both apply to the second segment; the third append starts a new
            // segment and stays plain.
            inflate.findViewById<TextView>(R.id.dialogLicenceContent).text=SpanUtils().
                    append("你可阅读").append("《服务协议和隐私政策》").setClickSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    startActivity<WebActivity>("title" to "服务协议和隐私政策")
                }
            }).setForegroundColor(resources.getColor(R.color.defaultColor)).append("了解详细信息. 如你同意, 请点击\"同意\"开始接受我们的服务").create()
            dialog.show()
        }


    }
    // Turns the third-party profile into the request fields expected by the login API
    class AuListener(var context: LoginActivity):UMAuthListener{
        /**
         * Runs after UMeng returns the profile; the progress dialog is still showing and stays up
         * through thirdLogin.
         */
        override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
            var map= mutableMapOf<String,String>()
            // NAME and AVATAR come from the same keys for every platform; `!!` throws if either
            // key is missing.
            map["NAME"]=data?.get("name")!!
            map["AVATAR"]=data?.get("iconurl")!!
            // The uid is stored under a different field per platform, e.g. WEIXIN with uid "abc"
            // gives OPENID="abc"; other platforms add no id.
            when(platform){
                SHARE_MEDIA.WEIXIN->{
                    map["OPENID"]=data?.get("uid")!!
                }
                SHARE_MEDIA.QQ->{
                    map["qq_openid"]=data?.get("uid")!!
                }
                SHARE_MEDIA.SINA->{
                    map["weibo_openid"]=data?.get("uid")!!
                }
                else -> {}
            }
            context.thirdLogin(map)
        }

        /**
         * Cancel only logs and closes the progress dialog, without a toast.
         */
        override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
            DialogMaker.dismissProgressDialog()
            XLog.a("登录取消")
        }

        override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            XLog.a("登录出错----"+t?.message)
            ToastUtils.showShort(t?.message)
        }

        /**
         * Only logs; the progress dialog was already opened by the click handler.
         */
        override fun onStart(platform: SHARE_MEDIA?) {
            XLog.a("开始")
        }

    }

    fun thirdLogin(map: MutableMap<String, String>) {
        // The same wxLogin endpoint receives the map whichever platform filled it.
        Api.format(this,Api.commonApi.wxLogin(map)).subscribe(object :ApiSubscriber<LoginEntity>(){
            override fun onFail(error: NetError) {
                DialogMaker.dismissProgressDialog()
                Api.judgeError(error)
            }

            override fun onNext(data: LoginEntity?) {
                if (Api.judge(data)){
                    // The profile is saved before the phone check, so it is stored on both
                    // branches.
                    Preferences.setUserProfile(data?.data!!)
                    // Accounts without a phone number must bind one first
                    if (data?.data?.phone!!.isEmpty()) {
                        DialogMaker.dismissProgressDialog()
                        startActivity<BindPhoneActivity>()
                        finish()
                    }else{
                       // The progress dialog stays open here and is handed on to getUserInfo.
                       getUserInfo()
                    }


                } else {
                    DialogMaker.dismissProgressDialog()
                }
            }

        })
    }
    fun getUserInfo() {
        Api.format(this,Api.commonApi.getUserInfo()).subscribe(object :ApiSubscriber<LoginEntity>(){
            override fun onFail(error: NetError) {
                DialogMaker.dismissProgressDialog()
                Api.judgeError(error)
            }

            override fun onNext(data: LoginEntity?) {
                if (Api.judge(data)){
                    // Non-zero means the contacts still have to be verified
                    if (data?.data?.need_valid_contacts!!.toInt()==0){
                        login(data?.data?.phone!!)
                    }else{
                        DialogMaker.dismissProgressDialog()
                        startActivity<VerifyActivity>()
                        finish()
                    }


                } else {
                    DialogMaker.dismissProgressDialog()
                }
            }

        })
    }
    /**
     * Last step of the chain; it closes the progress dialog before looking at the result.
     */
    fun login(phone: String) {
        Api.format(this,Api.commonApi.login(phone)).subscribe(object :ApiSubscriber<LoginEntity>(){
            override fun onFail(error: NetError) {
                DialogMaker.dismissProgressDialog()
                Api.judgeError(error)
            }

            override fun onNext(data: LoginEntity?) {
                DialogMaker.dismissProgressDialog()
                if (Api.judge(data)){
                    // Overwrites the profile saved in thirdLogin with this response.
                    Preferences.setUserProfile(data?.data!!)
                    val cloudPushService: CloudPushService = PushServiceFactory.getCloudPushService()
                    // The account and ID are read back from Preferences after the profile is
                    // saved, so these calls must stay after setUserProfile.
                    cloudPushService.bindAccount(Preferences.userAccount, null)
                    cloudPushService.bindTag(1, arrayOf(Preferences.userID),"",null)
                    startActivity<MainActivity>()
                    // Finishing removes the login screen, so Back from MainActivity does not
                    // return here.
                    finish()
                }

            }

        })
    }
}
