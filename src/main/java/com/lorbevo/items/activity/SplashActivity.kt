/*
 * Acts as the launch gate: it checks six runtime permissions, asks for any that are missing, and
 * then gets a location fix to decide where the user goes next. The location callback stores the
 * city in Preferences and writes coordinates and city into the shared `map`. If the user is logged
 * in with a stored account, getArea and then getUserInfo run one after the other, each starting
 * only after the previous response passes Api.judge, and the flow ends at MainActivity or
 * VerifyActivity. Every other user is sent to LoginActivity. The order matters because getArea
 * adds the user ID and token to the same `map` the location step has already filled.
 */
package com.lorbevo.items.activity

import android.Manifest
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import com.amap.api.location.AMapLocationListener
import com.lorbevo.items.R
import com.lorbevo.items.activity.signin.LoginActivity
import com.lorbevo.items.activity.signin.VerifyActivity
import com.lorbevo.items.entity.LoginEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.EasyPermissions
import java.util.LinkedHashMap

class SplashActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION)
        // When all six permissions are already held, no request is made and routing starts at
        // once.
        if (EasyPermissions.hasPermissions(this, *perms)) {

            jump()
        } else {

            // Uses request code 1. The outcome comes back through onRequestPermissionsResult
            // below, which calls jump.
            EasyPermissions.requestPermissions(this, "请允许如下权限", 1, *perms)
        }
    }

    fun jump() {
        CommonUtil.getLocation(this, AMapLocationListener {

            // Only a non-null result with errorCode 0 counts as a fix. Otherwise LAT, LNG and CITY
            // are never put into `map`, so getArea sends only the user ID and token.
            if (it != null && it.errorCode == 0) {
                Preferences.city = it.city
                map["LAT"] = it.latitude.toString()
                map["LNG"] = it.longitude.toString()
                map["CITY"] = it.city

            } else {
                Preferences.city = "定位失败"

            }


            // Both checks must hold: a login flag alone with an empty account still goes to
            // LoginActivity.
            if (Preferences.isLogin() && Preferences.userAccount.isNotEmpty()) {

                getArea()
            } else {
                startActivity<LoginActivity>()
                finish()
            }
        })
    }

    /**
     * A LinkedHashMap keeps insertion order, so the location keys come before USER_ID and TOKEN in
     * the request.
     */
    var map: MutableMap<String, String> = LinkedHashMap()

    fun getArea() {
        map["USER_ID"] = Preferences.userID
        map["TOKEN"] = Preferences.userToken
        Api.format(Api.getCommonApi().getArea(map))
                .subscribe(object : ApiSubscriber<ObjectEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(it: ObjectEntity?) {
                        if (Api.judge(it)) {
                            // The area ID is saved before the second request starts. A failed
                            // judge stops the chain here and the splash stays open.
                            Preferences.areaID = it?.data?.area_id!!
                            getUserInfo()
                        }
                    }

                })

    }

    fun getUserInfo() {

        Api.format(Api.getCommonApi().getUserInfo())
                .subscribe(object : ApiSubscriber<LoginEntity?>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(it: LoginEntity?) {
                        if (Api.judge(it)) {
                           // need_valid_contacts is parsed as an Int. For example, "0" opens
                           // MainActivity and "1" opens VerifyActivity. Either way the splash
                           // finishes afterwards.
                           if(it?.data?.need_valid_contacts!!.toInt()==0){
                               startActivity<MainActivity>()
                           }

                            else{
                               startActivity<VerifyActivity>()
                           }
                            finish()
                        }
                    }

                })
    }

    /**
     * Empty, because routing does not depend on which permissions were granted or denied.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }


    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    // Carries on whether or not the permissions were granted
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        jump()
    }

}
