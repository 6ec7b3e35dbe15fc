package com.lorbevo.items.activity

import android.Manifest
import android.os.Bundle
import android.provider.ContactsContract

import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.google.gson.Gson
import com.lorbevo.items.R
import com.lorbevo.items.adapter.ContactAdapter
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api

import kotlinx.android.synthetic.main.activity_contact.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Uploads the phone's contacts, then lists them as the server sorts them. With the "isInvite"
 * extra only the unregistered ones are shown, to invite by SMS; otherwise the registered ones
 * (to send verify invites) followed by the unregistered ones.
 */
class ContactActivity : XActivity<DPresent>() {
    lateinit var adapter: ContactAdapter

    override fun newP(): DPresent = DPresent()

    override fun getLayoutId() = R.layout.activity_contact

    override fun initData(savedInstanceState: Bundle?) {
        adapter = ContactAdapter(this)
        adapter.isInvite = intent.getBooleanExtra("isInvite", false)
        contactRec.verticalLayoutManager(this)
        contactRec.adapter = XRecyclerAdapter(adapter)
        uploadContact()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    // Sent as CONTENT: a JSON array of {"name", "phone"}.
    @AfterPermissionGranted(1)
    fun uploadContact() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            EasyPermissions.requestPermissions(this, "需要读取通讯录以查找好友", 1, Manifest.permission.READ_CONTACTS)
            return
        }
        val contacts = ArrayList<Map<String, String>>()
        contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
                null, null, null)?.use {
            while (it.moveToNext()) {
                contacts.add(mapOf("name" to (it.getString(0) ?: ""), "phone" to (it.getString(1) ?: "").replace(" ", "")))
            }
        }
        Api.format(this, Api.commonApi.uploadContact(Gson().toJson(contacts))).subscribe(object : ApiSubscriber<ObjectEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ObjectEntity?) {
                if (Api.judge(t)) getFriendsRegistered()
            }
        })
    }

    fun getFriendsRegistered() {
        Api.format(this, Api.commonApi.getFriendsRegistered()).subscribe(object : ApiSubscriber<ObjectEntity>() {
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ObjectEntity?) {
                if (Api.judge(t)) {
                    val data = t!!.data
                    adapter.setData(if (adapter.isInvite) data.unregistered else data.registered + data.unregistered)
                }
            }
        })
    }
}
