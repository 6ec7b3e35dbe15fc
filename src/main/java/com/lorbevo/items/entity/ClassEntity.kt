/*
 * Holds plain data classes for one app's records: a catch-all SingleDataBean plus Response,
 * BackUpData, LoginDataBean and VIP. Every property is a mutable var with a default of an empty
 * string, zero, false, a new empty list or a fresh nested object, so an instance can be built with
 * no arguments and filled field by field. All of them implement java.io.Serializable so a whole
 * object tree can be written out together. SingleDataBean reaches Response, BackUpData and VIP
 * through its fields, and also holds lists of itself.
 */
package com.lorbevo.items.entity

import java.io.Serializable

/**
 * Acts only as a namespace. Its nested classes are static nested, not inner, so serializing one of
 * them does not pull in a ClassEntity instance.
 */
class ClassEntity:Serializable{
    /**
     * Because every parameter has a default, the JVM class also gets a no-argument constructor.
     * The generated equals, hashCode and toString cover every property, including the nested beans
     * and the items and responses lists, so comparing two beans walks their whole nested trees.
     * Counters and flags mix types: rest_count and is_collect are Int, while click_count,
     * msg_count and is_ban are String. The list defaults are ArrayList, which is Serializable. Any
     * other list assigned here must also be Serializable, or Java serialization throws
     * NotSerializableException.
     */
    data class SingleDataBean(
            var click_count: String="",
            var contract_date: String="",
            var notice_title :String="",//公告标题
            var notice_content:String="",//公告内容
            var img_url:String="",
            var url:String="",
            var is_collect:Int=0,
            var is_view:Int=0,
            var qrcode_img:String="",//二维码图片地址

            var rest_count:Int=0,
            var replyContent:String="",
            var u_i_id:String="",
            var company_name:String="",
            var wechat:String="",
            var web_site:String="",
            var intro:String="",
            var code:String="",
            var `private`:String="",
            var self:String="",
            var info:String="",
            var area_id:String="",
            var vip_identity:String="",
            var level:String="",
            var selected:String="",
            var isExpand:Boolean=false,
            var industry_id:String="",
            var msg_count: String = "",
            var msg_id:String="",
            var view_num: String = "",
            var type: String = "",
            var name: String = "",
            var from_user_id: String = "",
            var resp_num: String = "",
            var phone: String = "",
            var status: String = "",
            var push_id: String = "",
            var address: String = "",
            var avatar: String = "",
            var cat_id: String = "",
            var content: String = "",
            var title: String = "",
            var create_date: String = "",
            var demand_id: String = "",
            var distance: String = "",
            var images: String = "",
            var thumbs: String = "",
            var is_ban: String = "",
            var lat: String = "",
            var me_responses: BackUpData = BackUpData(),
            var lng: String = "",
            var key_id: String = "",
            var keyword: String = "",
            var need_or_buy: String = "",
            var request_id: String = "",
            var items: List<SingleDataBean> = arrayListOf(),//供求产品

            var demand: Response = Response(),//供求单条内信息
            var responses: List<SingleDataBean> = arrayListOf(),//供求单条响应信息
            var response: Response = Response(),//供求单条响应chat内信息

            var registered: List<Response> = arrayListOf(),//用于存放已注册用户供求
            var unregistered: List<Response> = arrayListOf(),//用于存放未注册用户供求
            var vip:List<VIP>  = arrayListOf(),//用于存放VIP信息
            var svip: List<VIP>  = arrayListOf(),//用于存放SVIP信息
            var user_id: String = "",
            var resp_id: String = "",
            var valid_duration:String=""
    ) : Serializable

    /**
     * Shares field names such as demand_id, resp_id and need_or_buy with SingleDataBean, but no
     * conversion between the two types is defined here. isSend is the only Boolean and defaults to
     * false.
     */
    data class Response(
            var isSend:Boolean=false,//判断是否为发送信息
            var content: String = "",
            var images: String = "",
            var phone: String = "",
            var address: String = "",
            var need_or_buy: String = "",
            var name: String = "",
            var avatar: String = "",
            var distance: String = "",
            var finished: String = "",
            var create_date: String = "",
            var demand_id: String = "",
            var resp_id: String = "",
            var resp_num: String = "",
            var user_id: String = ""

    ) : Serializable



    /**
     * Holds a subset of SingleDataBean's fields plus its own list of SingleDataBean. Because
     * me_responses is non-null and defaults to a new empty BackUpData, readers get empty strings
     * rather than null when nothing was set.
     */
    data class BackUpData(

            var type: String = "",
            var name: String = "",
            var from_user_id: String = "",
            var resp_num: String = "",
            var content: String = "",
            var phone: String = "",
            var create_date: String = "",
            var status: String = "",
            var push_id: String = "",
            var user_id: String = "",
            var address: String = "",
            var avatar: String = "",
            var cat_id: String = "",
            var items: List<SingleDataBean> = arrayListOf()
    ) : Serializable

    /**
     * Every field is a String, including numeric-looking ones such as age, score, lat, lng and the
     * various counts, so arithmetic needs parsing first. For example, calling toInt() on the empty
     * default throws NumberFormatException.
     */
    data class LoginDataBean(
            var address: String = "",
            var age: String = "",
            var avatar: String = "",
            var district: String = "",
            var lat: String = "",
            var lng: String = "",
            var name: String = "",
            var need_invate_contacts:String = "",
            var comments:String = "",
            var openid:String = "",
            var is_sign: String = "",
            var vip_date: String = "",
            var is_vip: String = "",
            var password: String = "",
            var phone: String = "",
            var reg_date: String = "",
            var score: String = "",
            var sex: String = "",
            var token: String = "",
            var vip_identity: String = "",
            var user_id: String = "",
            var invite_code: String = "",
            var vip_level: String = "",
            var visit_num:String = "",//被访问次数
            var bid_num:String = "",
            var deal_num:String = "",
            var valid_contacts:String = "",//有效联系人个数
            var need_valid_contacts:String = "",//需要的有效联系人个数
            var brand_num:String = "",//品牌数量
            var wechat_account:String = ""//微信账号

    ) : Serializable

    /**
     * price is kept as a String. SingleDataBean.vip and SingleDataBean.svip each hold lists of
     * this type.
     */
    data class VIP(var id: String = "",
                   var price: String = "",
                   var desc: String = "",
                   var type: String = "",
                   var product_id: String = "") : Serializable
}
