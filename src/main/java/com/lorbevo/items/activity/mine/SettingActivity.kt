/*
 * Settings screen whose initData binds each row of its layout to an action: showing and clearing
 * the cache size, a manual update check, logout, an image-loading switch, opening the
 * phone-binding and agreement screens, and syncing the WeChat profile. Profile sync is a round
 * trip: the Umeng authorization call reports to AuListener, which builds a request map and passes
 * it back to thirdLogin. thirdLogin posts the map and, on a successful response, stores the
 * returned profile in Preferences.
 */
package com.lorbevo.items.activity.mine

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.droidlover.xdroidmvp.dialog.DialogMaker
import cn.droidlover.xdroidmvp.log.XLog
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.WebActivity
import com.lorbevo.items.activity.signin.BindPhoneActivity
import com.lorbevo.items.activity.signin.LoginActivity
import com.lorbevo.items.entity.LoginEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CacheUtil
import com.lorbevo.items.util.Preferences
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import ezy.boost.update.UpdateManager
import kotlinx.android.synthetic.main.activity_setting.*
import org.jetbrains.anko.startActivity

class SettingActivity : XActivity<DPresent>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData(savedInstanceState: Bundle?) {
        setCacheSize.text = CacheUtil.getTotalCacheSize(this)
        setVersionCode.text = AppUtils.getAppVersionName()
        setCache.setOnClickListener({
            AlertDialog.Builder(this).setPositiveButton("确定", { dialogInterface: DialogInterface, i: Int ->
                CacheUtil.clearAllCache(this)
                // The size is read again after clearing so the label shows the new total, not the
                // size from when the screen opened.
                setCacheSize.text = CacheUtil.getTotalCacheSize(this)
            }).setNegativeButton("取消",null)
                    .setMessage("清除所有缓存?").create().show()
        })
        setVersion.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                UpdateManager.checkManual(this@SettingActivity)
            }

        })
        setLogout.setOnClickListener({
            AlertDialog.Builder(this).setPositiveButton("确定", { dialogInterface: DialogInterface, i: Int ->
                val cloudPushService = PushServiceFactory.getCloudPushService()
                cloudPushService.unbindAccount(null)
                // Runs before Preferences.logout(), so the push tag is unbound using the user id
                // that is still stored.
                cloudPushService.unbindTag(1,arrayOf(Preferences.userID),"",null)
                Preferences.logout()
                startActivity(Intent(this, LoginActivity::class.java).apply {
                    // CLEAR_TASK together with NEW_TASK removes the current task's activities, so
                    // Back from the login screen cannot return to this signed-out screen.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                })
            }).setNegativeButton("取消",null)
                    .setMessage("确定要退出登录?").create().show()
        })
        // The switch is the inverse of the stored flag: checked means enableImage is false.
        setImageEnableSwitch.isChecked=!Preferences.enableImage
        setImageEnableSwitch.setOnCheckedChangeListener({ buttonView, isChecked ->
            Preferences.enableImage = !isChecked
            ToastUtils.showShort(if (isChecked)"已开启, 请重新刷新列表" else "已关闭, 请重新刷新列表")
        })
        setPassword.setOnClickListener({
            startActivity<BindPhoneActivity>()
        })
        setSyncLinear.setOnClickListener({
            // Only WeChat is requested here, so AuListener receives SHARE_MEDIA.WEIXIN from this
            // call.
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, AuListener(this))
        })
        setLicence.setOnClickListener({
            startActivity<WebActivity>("title" to "服务协议和隐私政策")
        })
    }


    /**
     * Sends the profile map built by AuListener to wxLogin; the profile is saved only when
     * Api.judge accepts the response.
     */
    fun thirdLogin(map: MutableMap<String, String>) {
        Api.format(this, Api.commonApi.wxLogin(map)).subscribe(object : ApiSubscriber<LoginEntity>() {
            override fun onFail(error: NetError) {
                DialogMaker.dismissProgressDialog()
                Api.judgeError(error)
            }

            override fun onNext(baseEntity: LoginEntity?) {
                if (Api.judge(baseEntity)) {
                    // Throws if the response passed the check but carries no data.
                    Preferences.setUserProfile(baseEntity?.data!!)
                    ToastUtils.showShort("已同步信息")
                }
            }
        })
    }

    /**
     * Holds the screen so a completed authorization can call back into thirdLogin.
     */
    class AuListener(var context: SettingActivity) : UMAuthListener {
        override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: MutableMap<String, String>?) {
            val map = mutableMapOf<String, String>()
            // Throws if the platform result lacks name or iconurl.
            map["NAME"] = data?.get("name")!!
            map["AVATAR"] = data?.get("iconurl")!!
            // The uid goes under a different key per platform; any other platform sends only name
            // and avatar.
            when (platform) {
                SHARE_MEDIA.WEIXIN -> {
                    map["OPENID"] = data?.get("uid")!!
                }
                SHARE_MEDIA.QQ -> {
                    map["qq_openid"] = data?.get("uid")!!
                }
                SHARE_MEDIA.SINA -> {
                    map["weibo_openid"] = data?.get("uid")!!
                }
                else -> {}
            }
            context.thirdLogin(map)
        }

        override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
            // Cancelling closes any progress dialog and logs, without calling thirdLogin.
            DialogMaker.dismissProgressDialog()
            XLog.a("登录取消")
        }

        override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
            DialogMaker.dismissProgressDialog()
            XLog.a("登录出错----" + t?.message)
            // Shows the error message as a toast after closing any progress dialog.
            ToastUtils.showShort(t?.message)

        }

        override fun onStart(platform: SHARE_MEDIA?) {
            XLog.a("开始")
        }

    }

    override fun newP(): DPresent {
        return DPresent()
    }
}
