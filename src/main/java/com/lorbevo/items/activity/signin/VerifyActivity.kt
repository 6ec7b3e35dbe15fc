/*
 * Handles the friend-verification step of sign-in. Each resume and each tap on the check button
 * fetch the user info and show how many contacts still need to verify. Once that count reaches
 * zero, the app logs in again with the returned phone. A successful login stores the profile,
 * binds push to the user, and then gets a location fix. The fix is uploaded with the stored user
 * ID and token, and only when that succeeds is the area ID saved and VerifySuccessActivity opened.
 * The steps must run in this order because each one reads Preferences values written by the step
 * before it.
 */
package com.lorbevo.items.activity.signin

import android.os.Bundle
import android.view.View
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.IPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.lorbevo.items.R
import com.lorbevo.items.activity.ContactActivity
import com.lorbevo.items.entity.LoginEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import kotlinx.android.synthetic.main.activity_verify.*
import org.jetbrains.anko.startActivity

class VerifyActivity : XActivity<DPresent>() {
    override fun initData(savedInstanceState: Bundle?) {
        // The contacts and share entries are how the user gets friends to verify; returning from
        // either screen runs onResume, which fetches a fresh count.
        includeContacts.setOnClickListener {
            startActivity<ContactActivity>()
        }
        includeShare.setOnClickListener {
            CommonUtil.shareToWx(this)
        }
        // Shows the remaining-count label before refreshing it, so the user sees the updated
        // number right after tapping.
        verifyCheck.setOnClickListener {
            verifyNumber.visibility = View.VISIBLE
            getUserInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetching on every resume picks up verifications made while the user was in another
        // screen, so the flow can move on without a tap.
        getUserInfo()
    }

    fun getUserInfo() {
        Api.format(this, Api.commonApi.getUserInfo())
                .subscribe(object : ApiSubscriber<LoginEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: LoginEntity?) {
                        if (Api.judge(t)) {
                            verifyNumber.text = "当前还需${t?.data?.need_valid_contacts}位好友认证"
                            // The count arrives as a string. For example, "2" only updates the
                            // label, while "0" goes on to login with the phone from the same
                            // response; both fields are dereferenced with !!.
                            if (t?.data?.need_valid_contacts!!.toInt() == 0) {
                                login(t?.data?.phone!!)
                            }
                        }
                    }
                })
    }

    fun login(phone: String) {
        Api.format(this, Api.commonApi.login(phone))
                .subscribe(object : ApiSubscriber<LoginEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: LoginEntity?) {
                        if (Api.judge(t)) {
                            // The profile must be stored first, because the push binding and
                            // getArea read userAccount, userID and userToken back from
                            // Preferences.
                            Preferences.setUserProfile(t?.data!!)
                            //阿里推送绑定设备
                            val pushService = PushServiceFactory.getCloudPushService()
                            pushService.bindAccount(Preferences.userAccount, null)
                            // Binds the user ID as a device tag with target type 1, an empty alias
                            // and no callback.
                            pushService.bindTag(1, arrayOf(Preferences.userID), "", null)
                            getArea()

                        }
                    }
                })
    }

    /**
     * 定位
     */
    fun getArea() {
        CommonUtil.getLocation(this, object : AMapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                // An error code of 0 means a usable fix. Any other code skips the upload, so this
                // screen stays open and no area ID is recorded.
                if (aMapLocation != null && aMapLocation.errorCode == 0) {
                    Preferences.city = aMapLocation.city
                    val map = mutableMapOf<String, String>()
                    map.put("LAT", aMapLocation.latitude.toString())
                    map.put("LNG", aMapLocation.longitude.toString())
                    map.put("CITY", aMapLocation.city)
                    map.put("USER_ID", Preferences.userID)
                    map.put("TOKEN", Preferences.userToken)
                    Api.format(Api.commonApi.getArea(map))
                            .subscribe(object : ApiSubscriber<ObjectEntity>() {
                                override fun onFail(error: NetError) {
                                    Api.judgeError(error)
                                }

                                override fun onNext(t: ObjectEntity?) {
                                    if (Api.judge(t)) {
                                        // The area ID is saved and the screen is left only when
                                        // Api.judge accepts the response; finish() takes this
                                        // screen off the back stack.
                                        Preferences.areaID = t?.data?.area_id!!
                                        //成功提示
                                        startActivity<VerifySuccessActivity>()
                                        finish()
                                    }
                                }
                            })

                } else {
                    //定位失败
                    Preferences.city = "定位失败"
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_verify
    }

    override fun newP(): IPresent {
        return DPresent()
    }
}
