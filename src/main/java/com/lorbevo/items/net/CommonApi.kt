/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Every method is a POST to a path
 * relative to the Retrofit base URL, and Retrofit builds each request from the annotations. Most
 * methods send form-encoded fields. Some take a map that the caller fills, and one sends multipart
 * parts. Many methods default USER_ID and TOKEN to Preferences.userID and Preferences.userToken,
 * so those stored values must be in place before calling them without explicit arguments. Each
 * method returns a Flowable that sends nothing until it is subscribed. It then emits the response,
 * parsed by the Retrofit instance's converter into ListEntity, ObjectEntity, LoginEntity,
 * StringEntity or UploadEntity.
 */
package com.lorbevo.items.net

import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.entity.LoginEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.entity.StringEntity
import com.lorbevo.items.entity.UploadEntity
import com.lorbevo.items.util.Preferences

import io.reactivex.Flowable

import okhttp3.MultipartBody

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Kotlin evaluates default arguments at every call. Omitting userID or token therefore sends
 * whatever Preferences holds at that moment, and passing a value overrides it for that call only.
 * The defaulted session parameters sit after the required ones, so callers can pass just the
 * request-specific values by position.
 */
interface CommonApi {

    //短信登陆
    @POST("user/login_by_phone")
    @FormUrlEncoded
    fun login(@Field("PHONE") phone: String): Flowable<LoginEntity>

    /**
     * Sends PHONE and TYPE as two form fields. TYPE is passed through as whatever string the
     * caller gives, and nothing here limits its values.
     */
    @POST("user/sms_code")
    @FormUrlEncoded
    fun sendCode(@Field("PHONE") phone: String, @Field("TYPE") type: String): Flowable<ObjectEntity>

    /**
     * Sends only PHONE and NAME, with no USER_ID or TOKEN. Like login and wxLogin, it yields a
     * LoginEntity.
     */
    @POST("user/register")
    @FormUrlEncoded
    fun phoneLogin(@Field("PHONE") phone: String, @Field("NAME")
    name: String): Flowable<LoginEntity>

    @POST("user/weixin_login")
    @FormUrlEncoded
    fun wxLogin(@FieldMap params: MutableMap<String, String>): Flowable<LoginEntity>

    @POST("area/list")
    fun areaList(): Flowable<ListEntity>

    @POST("area/get_area")
    @FormUrlEncoded
    fun getArea(@FieldMap params: MutableMap<String, String>): Flowable<ObjectEntity>

    @POST("category/category_list")
    @FormUrlEncoded
    fun getCateList(@Field("USER_ID") userID: String = Preferences.userID,
                    @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    @POST("category/category_tree")
    @FormUrlEncoded
    fun getCategoryTree(@Field("USER_ID") userID: String = Preferences.userID,
                        @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    /**
     * Takes a single CAT_ID, so acting on several categories takes one call per category.
     */
    @POST("category/add_category")
    @FormUrlEncoded
    fun addDeleteCate(@Field("CAT_ID") catID: String,
                      @Field("USER_ID") userID: String = Preferences.userID,
                      @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("user/get_user_info")
    @FormUrlEncoded
    fun getUserInfo(@Field("USER_ID") userID: String = Preferences.userID,
                    @Field("TOKEN") token: String = Preferences.userToken): Flowable<LoginEntity>

    @POST("user/modify_user_info")
    @FormUrlEncoded
    fun modifyUserInfo(@FieldMap params: MutableMap<String, String>): Flowable<LoginEntity>

    @POST("user/user_brand_info")
    @FormUrlEncoded
    fun getUserBrandInfo(@Field("USER_ID") userID: String = Preferences.userID,
                         @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    /**
     * PHONE and REGKEY have no defaults and must both be supplied. Only the session fields after
     * them fall back to Preferences.
     */
    @POST("user/update_phone")
    @FormUrlEncoded
    fun updatePhone(@Field("PHONE") phone: String,
                    @Field("REGKEY") regKey: String,
                    @Field("USER_ID") userID: String = Preferences.userID,
                    @Field("TOKEN") token: String = Preferences.userToken): Flowable<ObjectEntity>


    /**
     * getBuyList, buySearch and toBuy all use the map form. The caller builds every field,
     * including the session fields if the endpoint needs them.
     */
    @POST("buyinfo/list")
    @FormUrlEncoded
    fun getBuyList(@FieldMap params: MutableMap<String, String>): Flowable<ListEntity>

    @POST("buyinfo/search")
    @FormUrlEncoded
    fun buySearch(@FieldMap params: MutableMap<String, String>): Flowable<ListEntity>

    @POST("buyinfo/add_buy_info")
    @FormUrlEncoded
    fun toBuy(@FieldMap params: MutableMap<String, String>): Flowable<ObjectEntity>

    @POST("notify")
    @FormUrlEncoded
    fun notify(@Field("USER_ID") userID: String = Preferences.userID,
                    @Field("TOKEN") token: String = Preferences.userToken): Flowable<ObjectEntity>

    /**
     * PAGE is typed as String, so callers convert the page number themselves. For example,
     * getMessageList("2") sends PAGE=2 plus USER_ID and TOKEN from Preferences.
     */
    @POST("deal/msg_list")
    @FormUrlEncoded
    fun getMessageList(@Field("PAGE") page: String,
                       @Field("USER_ID") userID: String = Preferences.userID,
                       @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    @POST("deal/unread_msg_count")
    @FormUrlEncoded
    fun getUnreadCount(@Field("USER_ID") userID: String = Preferences.userID,
                       @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    /**
     * MODE and PAGE are both required Strings ahead of the session defaults. For example,
     * getTradeList(mode, "3") sends MODE as given, PAGE=3, and USER_ID and TOKEN from Preferences.
     */
    @POST("deal/list")
    @FormUrlEncoded
    fun getTradeList(@Field("MODE") mode: String,
                     @Field("PAGE") page: String,
                     @Field("USER_ID") userID: String = Preferences.userID,
                     @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    /**
     * getExpand, getDemandDetail, getBuyDetail, deleteTrade and getSellDetail all send their id
     * parameter under the form name DEMAND_ID. The Kotlin parameter name is never sent.
     */
    @POST("deal/response_list")
    @FormUrlEncoded
    fun getExpand(@Field("DEMAND_ID") id: String,
                  @Field("USER_ID") userID: String = Preferences.userID,
                  @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    @POST("deal/demand_detail")
    @FormUrlEncoded
    fun getDemandDetail(@Field("DEMAND_ID") id: String,
                        @Field("USER_ID") userID: String = Preferences.userID,
                        @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("buyinfo/buy_detail")
    @FormUrlEncoded
    fun getBuyDetail(@Field("DEMAND_ID") id: String,
                     @Field("USER_ID") userID: String = Preferences.userID,
                     @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("demand/list")
    @FormUrlEncoded
    fun getAllList(@FieldMap params: MutableMap<String, String>): Flowable<ListEntity>

    @POST("sellinfo/list")
    @FormUrlEncoded
    fun getSaleList(@FieldMap params: MutableMap<String, String>): Flowable<ListEntity>

    @POST("sellinfo/search")
    @FormUrlEncoded
    fun saleSearch(@FieldMap params: MutableMap<String, String>): Flowable<ListEntity>

    /**
     * Shares the DEMAND_ID field with the detail calls but goes to its own path. Callers pass the
     * same id they used to fetch the item.
     */
    @POST("deal/delete_demand")
    @FormUrlEncoded
    fun deleteTrade(@Field("DEMAND_ID") id: String,
                    @Field("USER_ID") userID: String = Preferences.userID,
                    @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("sellinfo/add_sell_info")
    @FormUrlEncoded
    fun toSale(@FieldMap params: MutableMap<String, String>): Flowable<ObjectEntity>

    @POST("sellinfo/sell_detail")
    @FormUrlEncoded
    fun getSellDetail(@Field("DEMAND_ID") id: String,
                      @Field("USER_ID") userID: String = Preferences.userID,
                      @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("contact/verify_list")
    @FormUrlEncoded
    fun getConfirmList(@Field("USER_ID") userID: String = Preferences.userID,
                       @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    /**
     * Both TO_USER_ID and TO_USER_PHONE are required. There is no default for either, unlike the
     * session fields after them.
     */
    @POST("contact/invite_user_verify")
    @FormUrlEncoded
    fun sendInvite(@Field("TO_USER_ID") toUserId: String,
                   @Field("TO_USER_PHONE") toUserPhone: String,
                   @Field("USER_ID") userID: String = Preferences.userID,
                   @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    /**
     * confirmRequest and ignoreRequest take the same FROM_USER_ID and REQUEST_ID pair and differ
     * only in path.
     */
    @POST("contact/verify_request")
    @FormUrlEncoded
    fun confirmRequest(@Field("FROM_USER_ID") fromUserId: String,
                       @Field("REQUEST_ID") requestId: String,
                       @Field("USER_ID") userID: String = Preferences.userID,
                       @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    /**
     * TARGET_USER_ID comes after USER_ID and TOKEN and defaults to an empty string, so sign() with
     * no arguments still sends the field, empty. To set only the target, name the argument, as in
     * sign(targetUID = id). A single positional argument would replace USER_ID instead.
     */
    @POST("sign")
    @FormUrlEncoded
    fun sign(@Field("USER_ID") userID: String = Preferences.userID,
             @Field("TOKEN") token: String = Preferences.userToken,
             @Field("TARGET_USER_ID") targetUID: String = ""):
            Flowable<ObjectEntity>

    /**
     * Follows the same parameter order and defaults as sign, so the same named-argument rule
     * applies when passing only a target.
     */
    @POST("exchange/vip")
    @FormUrlEncoded
    fun exchange(@Field("USER_ID") userID: String = Preferences.userID,
                 @Field("TOKEN") token: String = Preferences.userToken,
                 @Field("TARGET_USER_ID") targetUID: String = ""):
            Flowable<ObjectEntity>

    /**
     * Uses the same three-field order as sign and exchange. Its response is parsed into
     * LoginEntity, the same type as getUserInfo.
     */
    @POST("profile/get_user_info")
    @FormUrlEncoded
    fun getOtherUserInfo(@Field("USER_ID") userID: String = Preferences.userID,
                         @Field("TOKEN") token: String = Preferences.userToken,
                         @Field("TARGET_USER_ID") targetUID: String = ""):
            Flowable<LoginEntity>

    @POST("profile/comments")
    @FormUrlEncoded
    fun changeUserSet(@FieldMap params: MutableMap<String, String>): Flowable<LoginEntity>

    /**
     * privateFlag is sent as text under PRIVATE, and this interface puts no limit on its values.
     * DEMAND_ID and CONTENT are also Strings, so named arguments keep the three from being swapped
     * unnoticed.
     */
    @POST("deal/reply_to_demand")
    @FormUrlEncoded
    fun replyToDemand(@Field("DEMAND_ID") id: String,
                      @Field("CONTENT") content: String,
                      @Field("PRIVATE") privateFlag: String,
                      @Field("USER_ID") userID: String = Preferences.userID,
                      @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    /**
     * Adds RESP_ID after DEMAND_ID and CONTENT. All three are Strings, so passing them out of
     * order still compiles and sends the values under the wrong names. Named arguments make the
     * mapping explicit.
     */
    @POST("deal/reply_to_response")
    @FormUrlEncoded
    fun replyToReply(@Field("DEMAND_ID") id: String,
                     @Field("CONTENT") content: String,
                     @Field("RESP_ID") respId: String,
                     @Field("USER_ID") userID: String = Preferences.userID,
                     @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("info/history_keywords")
    @FormUrlEncoded
    fun historyKey(@Field("USER_ID") userID: String = Preferences.userID,
                   @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    /**
     * history, related and getDealList each take PAGE as their first, required argument. The
     * session fields after it use the usual Preferences defaults.
     */
    @POST("info/history")
    @FormUrlEncoded
    fun history(@Field("PAGE") page: String, @Field("USER_ID") userID: String = Preferences.userID,
                @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    @POST("info/related")
    @FormUrlEncoded
    fun related(@Field("PAGE") page: String, @Field("USER_ID") userID: String = Preferences.userID,
                @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    /**
     * notInterest, deal and baned each send one DEMAND_ID with the session fields and differ only
     * in path.
     */
    @POST("info/not_interest")
    @FormUrlEncoded
    fun notInterest(@Field("DEMAND_ID") demandId: String,
                    @Field("USER_ID") userID: String = Preferences.userID,
                    @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("info/dealed")
    @FormUrlEncoded
    fun getDealList(@Field("PAGE") page: String, @Field("USER_ID") userID: String = Preferences.userID,
                    @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    @POST("info/finished")
    @FormUrlEncoded
    fun deal(@Field("DEMAND_ID") demandId: String,
             @Field("USER_ID") userID: String = Preferences.userID,
             @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("info/baned")
    @FormUrlEncoded
    fun baned(@Field("DEMAND_ID") demandId: String,
              @Field("USER_ID") userID: String = Preferences.userID,
              @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("deal/sys_msg_list")
    @FormUrlEncoded
    fun getSysMsg(@Field("USER_ID") userID: String = Preferences.userID,
                  @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    /**
     * MSG_ID is the only required field. The caller supplies it, and the session fields default as
     * elsewhere.
     */
    @POST("deal/sys_msg_detail")
    @FormUrlEncoded
    fun getSysMsgDetail(@Field("MSG_ID") msgId: String,
                        @Field("USER_ID") userID: String = Preferences.userID,
                        @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    /**
     * The only method whose response is parsed into StringEntity. It takes a caller-built map like
     * the other map-form calls.
     */
    @POST("order/create")
    @FormUrlEncoded
    fun createOrder(@FieldMap params: MutableMap<String, String>): Flowable<StringEntity>

    @POST("deal/set_all_msg_readed")
    @FormUrlEncoded
    fun clearAllMsg(@Field("USER_ID") userID: String = Preferences.userID,
                    @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    /**
     * Uses the map form, so all industry fields and any session fields must be put into the map
     * before the call.
     */
    @POST("industry/save_user_industry")
    @FormUrlEncoded
    fun addIndustry(@FieldMap params: MutableMap<String, String>):
            Flowable<ObjectEntity>

    @POST("industry/industry_list")
    @FormUrlEncoded
    fun getIndustry(@Field("USER_ID") userID: String = Preferences.userID,
                    @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    @POST("industry/get_user_industry")
    @FormUrlEncoded
    fun getUserIndustry(@Field("USER_ID") userID: String = Preferences.userID,
                        @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("industry/list")
    @FormUrlEncoded
    fun findList(@FieldMap params: MutableMap<String, String>): Flowable<ListEntity>

    @POST("industry/view_detail")
    @FormUrlEncoded
    fun viewDetail(@Field("USER_INDUSTRY_ID") userIndustryId: String,
                   @Field("USER_ID") userID: String = Preferences.userID,
                   @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    /**
     * Both USER_INDUSTRY_ID and WEB_SITE are required and come before the session defaults. One
     * call sends one WEB_SITE value.
     */
    @POST("industry/record_click_web_site")
    @FormUrlEncoded
    fun countWebClick(@Field("USER_INDUSTRY_ID") userIndustryId: String,
                      @Field("WEB_SITE") web: String,
                      @Field("USER_ID") userID: String = Preferences.userID,
                      @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    /**
     * collect and cancelCollect send the same USER_INDUSTRY_ID field to different paths.
     */
    @POST("industry/add_collection")
    @FormUrlEncoded
    fun collect(@Field("USER_INDUSTRY_ID") userIndustryId: String,
                @Field("USER_ID") userID: String = Preferences.userID,
                @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    /**
     * collectList and industryViewedList each take PAGE as a String. The caller converts page
     * numbers to text, as with the other paged calls.
     */
    @POST("industry/collection_list")
    @FormUrlEncoded
    fun collectList(@Field("PAGE") page: String,
                    @Field("USER_ID") userID: String = Preferences.userID,
                    @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    @POST("industry/cancel_collection")
    @FormUrlEncoded
    fun cancelCollect(@Field("USER_INDUSTRY_ID") userIndustryId: String,
                      @Field("USER_ID") userID: String = Preferences.userID,
                      @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("industry/view_list")
    @FormUrlEncoded
    fun industryViewedList(@Field("PAGE") page: String,
                           @Field("USER_ID") userID: String = Preferences.userID,
                           @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ListEntity>

    @POST("service/list")
    @FormUrlEncoded
    fun serviceList(@Field("USER_ID") userID: String = Preferences.userID,
                @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("profile/list")
    @FormUrlEncoded
    fun getUserHistoryList(@FieldMap params: MutableMap<String, String>): Flowable<ListEntity>

    /**
     * CONTENT is a single form field, so all contact data must be serialized into one string
     * before the call. Form encoding escapes its characters when the request is built.
     */
    @POST("contact/upload_contacts")
    @FormUrlEncoded
    fun uploadContact(@Field("CONTENT") content: String,
                      @Field("USER_ID") userID: String = Preferences.userID,
                      @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("contact/get_friends_registered")
    @FormUrlEncoded
    fun getFriendsRegistered(@Field("USER_ID") userID: String = Preferences.userID,
                @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    /**
     * Sends only the target phone plus the session fields. Unlike sendInvite, it has no
     * TO_USER_ID.
     */
    @POST("contact/invite_user_register")
    @FormUrlEncoded
    fun sendMsgInvite(@Field("TO_USER_PHONE") toUserPhone: String,
                      @Field("USER_ID") userID: String = Preferences.userID,
                      @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @POST("contact/ignore_request")
    @FormUrlEncoded
    fun ignoreRequest(@Field("FROM_USER_ID") fromUserId: String,
                      @Field("REQUEST_ID") requestId: String,
                      @Field("USER_ID") userID: String = Preferences.userID,
                      @Field("TOKEN") token: String = Preferences.userToken):
            Flowable<ObjectEntity>

    @Multipart
    @POST("publish/upload_image")
    fun upload(@Part files: java.util.ArrayList<MultipartBody.Part>): Flowable<UploadEntity>
}
