/*
 * Keeps the signed-in user's session data and app settings as properties of one object, each
 * delegated through Prefer under a string key with a default, so reading or assigning a property
 * goes through that store rather than a field. setUserProfile copies the non-null fields of a
 * LoginDataBean into these properties. It then files a copy of the bean, with the password
 * blanked, in the "userProfile" map under the resulting userID. getUserProfile looks the bean up
 * again by the current userID. logout passes a newly built LoginDataBean to setUserProfile.
 */
package com.lorbevo.items.util

import cn.droidlover.xdroidmvp.cache.Prefer
import cn.droidlover.xdroidmvp.cache.SharedPref

import com.lorbevo.items.App
import com.lorbevo.items.entity.ClassEntity

object Preferences {
    /**
     * Each key names the stored entry behind one property below; changing a key string makes that
     * property return its default for anything saved under the old key.
     */
    private var KEY_USER_ACCOUNT = "account"
    private var KEY_USER_NAME = "name"
    private var KEY_USER_ID = "userID"
    private var KEY_USER_AGENT_ID = "agentID"
    private var KEY_USER_COMPANY_ID = "companyID"
    private var KEY_USER_ROLE = "role"
    private var KEY_USER_IMGURL = "headImgUrl"
    private var KEY_USER_TOKEN = "token"
    private var KEY_USER_PASS = "password"
    private var KEY_USER_LEVEL = "userevel"
    private const val KEY_USER_PHONE = "phone"
    private const val KEY_USER_COIN = "coin"
    private var KEY_USER_BROKER = "broker"
    private var KEY_USER_MANAGER = "manager"
    private var KEY_USER_AREA_ID = "imghost"
    private var KEY_USER_ORDERID = "orderid"
    private var KEY_USER_OFFICERID = "officerid"
    private var KEY_USER_OFFICER_STATUS = "officerstatus"
    private var KEY_USER_OFFICER_GROUPID = "officergoupid"
    private var KEY_USER_PHONE_SN = "phoneSN"
    private var KEY_USER_IS_CODE = "iscode"
    private var KEY_USER_CITY = "city"
    private var KEY_USER_ENABLE_IMAGE = "enableImage"
    private var KEY_USER_AGREE = "isAgreeLicence"
    private var KEY_USER_LANGUAGE = "language"
    private var KEY_USER_ISVERIFY = "isVerify"

    /**
     * app
     */
    val ctx = App.instance

    //登录 user

    /**
     * 是否认证
     */
    var status: String by Prefer(ctx, KEY_USER_ISVERIFY, "-1")
    /**
     * 用户id
     */
    var userID: String by Prefer(ctx, KEY_USER_ID, "0")
    /**
     * 推荐id
     */
    var agentID: String by Prefer(ctx, KEY_USER_AGENT_ID, "0")
    /**
     * 组织ID
     */
    var orgID: String by Prefer(ctx, KEY_USER_COMPANY_ID, "")
    /**
     * 会员登等级
     */
    var userLevel: String by Prefer(ctx, KEY_USER_LEVEL, "")
    /**
     * 用户头像
     */
    var userHeadImg: String by Prefer(ctx, KEY_USER_IMGURL, "")
    /**
     * 角色
     */
    var userRole: String by Prefer(ctx, KEY_USER_ROLE, "")
    /**
     * 用户的名字
     */
    var userName: String by Prefer(ctx, KEY_USER_NAME, "")
    /**
     * 标识用户的唯一账号
     */
    var userAccount: String by Prefer(ctx, KEY_USER_ACCOUNT, "")
    /**
     * 用户密码
     */
    var userPassword: String by Prefer(ctx, KEY_USER_PASS, "")
    /**
     * 唯一token
     */
    var userToken: String by Prefer(ctx, KEY_USER_TOKEN, "")
    /**
     * 经纪人ID
     */
    var broker: String by Prefer(ctx, KEY_USER_BROKER, "0")
    /**
     * 经纪人经理ID
     */
    var manager: String by Prefer(ctx, KEY_USER_MANAGER, "0")

    /**
     * 城市信息
     */
    var city: String by Prefer(ctx, KEY_USER_CITY, "杭州市")

    var areaID: String by Prefer(ctx, KEY_USER_AREA_ID, "")
    var language: String by Prefer(ctx, KEY_USER_LANGUAGE, "")

    /**
     * Both the empty string and the default "0" count as no user, so a fresh install reads as
     * logged out.
     */
    fun isLogin() = userID.isNotEmpty() && userID != "0"

    /**
     * 订单历史
     */
    var currentOrderId: String by Prefer(ctx, KEY_USER_ORDERID, "")

    /**
     * 评价者ID历史
     */
    var currentOfficerId: String by Prefer(ctx, KEY_USER_OFFICERID, "")

    /**
     * 评价者ID状态
     */
    var currentOfficerStatus: Int by Prefer(ctx, KEY_USER_OFFICER_STATUS, 0)

    //组别
    var officerGroupId: String by Prefer(ctx, KEY_USER_OFFICER_GROUPID, "")

    //手机的唯一标识
    var currentPhoneSN: String by Prefer(ctx, KEY_USER_PHONE_SN, "")

    /**
     *  iscode  登录 是否 成功登录
     */
    var currentIsSendCode: Boolean by Prefer(ctx, KEY_USER_IS_CODE, false)

    /**
     * 是否同意使用条款
     */
    var isAgreeLicence: Boolean by Prefer(ctx, KEY_USER_AGREE, false)

    /**
     * 是否开启图片模式
     */
    var enableImage: Boolean by Prefer(ctx, KEY_USER_ENABLE_IMAGE, true)


    /**
     * 退出登录，以空资料覆盖当前用户信息
     */
    fun logout() {
        setUserProfile(ClassEntity.LoginDataBean())
    }

    fun setUserProfile(value: ClassEntity.LoginDataBean) {

        //获取map对象
        var map = SharedPref.getInstance(ctx).getHashMap("userProfile")
        // When nothing has been stored yet the map may be null, and a new HashMap is used so the
        // assignment further down always has a map to write into.
        if (null === map) {
            map = HashMap()
        }

        // Only non-null fields overwrite the stored values; a null field keeps whatever the
        // previous profile left there.
        value.name?.let {
            userName = it
        }
        value.avatar?.let {
            userHeadImg = it

        }
        // The password is not kept on the device: any stored one is cleared.
        userPassword = ""
        value.token?.let {
            userToken = it
        }
        // The phone number is what gets stored as the account.
        value.phone?.let {
            userAccount = it
        }
        value.vip_level?.let {
            userRole = it
        }
        value.user_id?.let {
            // Both branches yield the incoming value, so any non-null user_id replaces userID; an
            // empty one makes isLogin return false.
            userID = if (it.isEmpty()) "" else it
        }


        // The key is userID after the update above, so a bean with a null user_id is filed under
        // the previously stored ID.
        map[userID] = value.copy(password = "")
        // The whole map is written back, so profiles stored under other IDs are kept.
        SharedPref.getInstance(ctx).putHashMap("userProfile", map)


    }

    fun getUserProfile(): ClassEntity.LoginDataBean {
        val map = SharedPref.getInstance(ctx).getHashMap("userProfile")
        return if (map.isNullOrEmpty()) {
            ClassEntity.LoginDataBean()
        } else {
            // The entry is cast to a non-null bean, so the current userID must match a key written
            // by setUserProfile.
            map[userID] as ClassEntity.LoginDataBean
        }

    }


}
