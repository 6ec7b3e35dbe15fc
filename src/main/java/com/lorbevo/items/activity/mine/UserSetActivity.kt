/*
 * Lets the signed-in user edit their own avatar and name, or set a remark name on another user,
 * depending on whether the passed "userID" matches the stored one. In self mode, picking a photo
 * goes through the picker and then a square UCrop crop, and the result is kept in avatarPath until
 * the title bar's right text is tapped. Saving then uploads the cropped file if there is one,
 * sends the profile change, reloads the profile into Preferences and closes. In remark mode,
 * saving posts the remark for the target user and closes on success.
 */
package com.lorbevo.items.activity.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.lorbevo.items.R
import com.lorbevo.items.entity.LoginEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import com.lorbevo.items.view.RxDialogEditSureCancel
import com.yalantis.ucrop.UCrop

import kotlinx.android.synthetic.main.activity_user_set.*

import java.io.File

class UserSetActivity : XActivity<DPresent>() {

    /**
     * Local path of the cropped avatar; it stays empty until a crop finishes, and empty means
     * "keep the current avatar" when saving.
     */
    var avatarPath = ""

    override fun initData(savedInstanceState: Bundle?) {

        // A missing "userID" extra gives null, which never equals the stored id, so the screen
        // falls into remark mode.
        if (intent.getStringExtra("userID") == Preferences.userID) {
            userSetSelfLinear.visibility = View.VISIBLE
            userSetOtherLinear.visibility = View.GONE
            userSetNav.setTitleText("个人资料")
            userSetNav.setRightTextClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // With a new crop, the file is compressed and uploaded first, and the saved
                    // profile uses the image string that the upload reports; otherwise the stored
                    // avatar is sent unchanged.
                    if (avatarPath.isNotEmpty()) {
                        Api.compress(this@UserSetActivity, arrayListOf<String>(avatarPath), object : Api.OnImageUpload {
                            override fun onNext(image: String) {
                                modifyUserInfo(image)
                            }
                        })
                    } else {
                        modifyUserInfo(Preferences.userHeadImg)
                    }
                }
            })

            ILFactory.getLoader().loadNet(userSetAvatar, Preferences.userHeadImg)
            userSetName.setText(Preferences.userName)

            // Opens the photo picker, whose result comes back through onActivityResult with
            // REQUEST_CODE_CHOOSE_PHOTO_IMAGE.
            userSetAvatarLinear.setOnClickListener {
                CommonUtil.choicePhotoWrapper(this)
            }

            userSetNameLinear.setOnClickListener {
                RxDialogEditSureCancel(this)
                        .title("活动标题")
                        .length(20)
                        .edit(userSetName.text.toString())
                        .click(object : RxDialogEditSureCancel.OnGoClick {
                            override fun onNext(str: String) {
                                // Only the text field changes here; nothing is sent until the save
                                // action reads userSetName.
                                userSetName.setText(str)
                            }
                        }).show()
            }

        } else {
            userSetSelfLinear.visibility = View.GONE
            userSetOtherLinear.visibility = View.VISIBLE

            // Pre-fills any remark passed in by the caller so it can be edited rather than
            // retyped.
            userSetComment.setText(intent.getStringExtra("comment"))

            userSetNav.setRightTextClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // An empty remark is rejected locally with a toast and no request is made.
                    if (userSetComment.text.toString().isNotEmpty()) {
                        changeUserSet()
                    } else {
                        ToastUtils.showShort("请输入备注名称")
                    }
                }
            })
        }
    }

    /**
     * The caller supplies the avatar value, which is either an uploaded image string or the stored
     * one; the name is read from the field at send time.
     */
    fun modifyUserInfo(image: String) {
        val map = LinkedHashMap<String, String>()
        map["AVATAR"] = Preferences.userHeadImg
        map["USER_ID"] = Preferences.userID
        map["TOKEN"] = Preferences.userToken
        // Replaces the value written above, so the request carries the image argument; the key
        // keeps its first place in the map's insertion order.
        map["AVATAR"] = image
        map["NAME"] = userSetName.text.toString()
        Api.format(this, Api.getCommonApi().modifyUserInfo(map))
                .subscribe(object : ApiSubscriber<LoginEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: LoginEntity?) {
                        // Only a response accepted by Api.judge goes on to the profile reload, so
                        // a rejected save leaves the screen open.
                        if (Api.judge(t, ShowMsg = true)) {
                            getUserInfo()
                        }
                    }
                })
    }

    /**
     * Pulls the fresh profile after a save so local Preferences match the server before the screen
     * closes.
     */
    fun getUserInfo() {
        Api.format(this, Api.getCommonApi().getUserInfo())
                .subscribe(object : ApiSubscriber<LoginEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: LoginEntity?) {
                        if (Api.judge(t)) {
                            // Storing the profile comes before finish() so the next screen reads
                            // the updated name and avatar.
                            Preferences.setUserProfile(t!!.data!!)
                            finish()
                        }
                    }
                })
    }

    fun changeUserSet() {
        val map = LinkedHashMap<String, String>()
        map["USER_ID"] = Preferences.userID
        map["TOKEN"] = Preferences.userToken
        // Only reached in remark mode, where the extra was present but differed from the stored
        // id.
        map["TARGET_USER_ID"] = intent.getStringExtra("userID")!!
        map["COMMENTS"] = userSetComment.text.toString()
        Api.format(this, Api.getCommonApi().changeUserSet(map))
                .subscribe(object : ApiSubscriber<LoginEntity>() {
                    override fun onFail(error: NetError) {
                        Api.judgeError(error)
                    }

                    override fun onNext(t: LoginEntity?) {
                        if (Api.judge(t, ShowMsg = true)) {
                            finish()
                        }
                    }
                })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CommonUtil.REQUEST_CODE_CHOOSE_PHOTO_IMAGE && resultCode == Activity.RESULT_OK) {
            // Only the first picked picture is used.
            val sourceUri = Uri.fromFile(File(CommonUtil.getPictures(data!!)[0]))
            // The crop output goes to a new cache file named by the current time in milliseconds,
            // so repeated crops do not overwrite each other.
            val destinationUri = Uri.fromFile(File(cacheDir, TimeUtils.getNowMills().toString() + ".jpg"))

            // Locks the crop to a 1:1 square; the result comes back here again with
            // UCrop.REQUEST_CROP.
            UCrop.of(sourceUri, destinationUri)
                    .withAspectRatio(1f, 1f)
                    .start(this)
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP && data != null) {
            // Records the cropped file for the next save and previews it from disk at once.
            avatarPath = UCrop.getOutput(data)!!.path!!
            ILFactory.getLoader().loadFile(userSetAvatar, File(avatarPath), null)
        }
    }

    override fun newP(): DPresent {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_set
    }
}
