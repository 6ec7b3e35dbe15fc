/*
 * Handles callbacks from the Alibaba Cloud push SDK through its MessageReceiver base class. Most
 * callbacks only write their arguments to the log under the tag "MyMessageReceiver". When a
 * notification is opened, Gson parses its extra JSON into PushClass. The self field then picks
 * which activity to start, and demand_id is passed along as a string extra named "demandID".
 */
package com.lorbevo.items.util

import android.content.Context
import android.content.Intent
import android.util.Log

import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.lorbevo.items.activity.SBActivity
import com.lorbevo.items.activity.TradeDetailActivity
import com.google.gson.Gson

class PushReceiver : MessageReceiver(){

    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?) {
        Log.e("MyMessageReceiver", "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap)
    }

    override fun onMessage(context: Context?, cPushMessage: CPushMessage) {
        Log.e("MyMessageReceiver", "onMessage, messageId: " + cPushMessage.messageId + ", title: " + cPushMessage.title + ", content:" + cPushMessage.content)
    }
    /**
     * Gson fills these fields by matching JSON keys to property names. Every constructor parameter
     * has a default, so Kotlin also gives the class a no-arg constructor, and keys absent from the
     * payload keep these defaults.
     */
    data class PushClass(var demand: String = "", var self: String = "", var demand_id : Int = 0,var user: String = "") {
        data class User(var address:String = "", var age: Int = 0,var avatar:String = "",
                        var district: String = "",var name:String = "",var phone: String = "",
                        var sex: String = "",var user_id:Int =0,var vip_level: Int = 0)
        data class Demand(var address: String = "", var cat_id:Int = 0,var content:String ="",var create_date:Long = 0,
                          var demand_id: Int =0, var distance: Int = 0,var images: String = "", var is_ban: Int =0,
                          var lat:Double = 0.0, var lng: Double = 0.0,var need_or_buy: Int = 0, var user_id: Int = 0,
                          var valid_duration: Int = 0)
    }

    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        Log.e("MyMessageReceiver", "onNotificationOpened, title: $title, summary: $summary, extraMap:$extraMap")
        // With a payload of {"self":"1","demand_id":42}, pc.self is "1" and the intent carries
        // "42". A payload lacking self leaves it as "" and falls to the else branch, and a missing
        // demand_id is sent as "0".
        val pc = Gson().fromJson(extraMap, PushClass::class.java)
        // "1" opens the trade detail, anything else the SB screen
        when(pc.self){
            "1" -> {
                // The SDK signature makes the context nullable, so no activity is started without
                // one.
                if(context != null){
                    val intent = Intent(context, TradeDetailActivity::class.java).putExtra("demandID", pc.demand_id.toString())
                    // The receiver's context is not an Activity, and Android needs this flag to
                    // start an activity from outside an Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
            else -> {
                if(context != null){
                    // Both branches use the same extra key, so each screen reads the id under
                    // "demandID".
                    val intent = Intent(context, SBActivity::class.java).putExtra("demandID", pc.demand_id.toString())
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
        }
    }

    override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {
        Log.e("MyMessageReceiver", "onNotificationClickedWithNoAction, title: $title, summary: $summary, extraMap:$extraMap")
    }

    override fun onNotificationReceivedInApp(context: Context?, title: String?, summary: String?, extraMap: Map<String, String>?, openType: Int, openActivity: String?, openUrl: String?) {
        Log.e("MyMessageReceiver", "onNotificationReceivedInApp, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl)
    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        Log.e("MyMessageReceiver", "onNotificationRemoved")
    }

    companion object {
        val REC_TAG = "receiver"
    }
}
