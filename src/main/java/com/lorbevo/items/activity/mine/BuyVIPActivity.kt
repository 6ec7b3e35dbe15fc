/*
 * Lets the user pick a membership plan and pay for it. initData fills the user header, wires the
 * tier tabs, the plan grid, the two payment rows and the buy button, then calls getList. getList
 * loads the VIP tier and preselects its first plan. Choices are kept in selectID, payType and
 * adapter.select, and createOrder reads all three to post an order. It then hands the returned
 * data to RxPay's Alipay or WeChat flow, chosen by payType. A successful payment shows a thank-you
 * dialog whose button closes the activity.
 */
package com.lorbevo.items.activity.mine

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.log.XLog
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.coorchice.library.SuperTextView
import com.teldetro.sdk.rxpay.RxPay
import com.lorbevo.items.R
import com.lorbevo.items.adapter.BuyVipAdapter
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.entity.StringEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.NavigatorTab
import com.lorbevo.items.util.Preferences
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.functions.Consumer

class BuyVIPActivity : XActivity<DPresent>() {
    lateinit var adapter: BuyVipAdapter
    /**
     * Whole plan-list response, kept so a tab switch can pick vip or svip; it stays null until
     * getList succeeds.
     */
    var data : ClassEntity.SingleDataBean? = null
    /**
     * Service id of the chosen plan. An empty value makes the buy button do nothing.
     */
    var selectID = ""
    /**
     * Empty until a payment row is tapped, then "2" for the buyPayWx row or "1" for the buyPayAli
     * row.
     */
    var payType = ""
    override fun newP(): DPresent {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_buy_vip
    }

    override fun initData(savedInstanceState: Bundle?) {
        adapter = BuyVipAdapter(this)
        // Called by the adapter when a plan is picked; the name it passes becomes the buy button's
        // label.
        adapter.listener = (object :BuyVipAdapter.OnSelectListener{
            override fun onSelect(name: String, id: String) {
                val buy = findViewById<SuperTextView>(R.id.buyVIPBuy)
                buy.text = name
                selectID = id
            }
        })
        // Avatar and name come from the stored login data, not from the intent.
        ILFactory.getLoader().loadNet(findViewById<RoundedImageView>(R.id.buyVIPAvatar), Preferences.userHeadImg)
        findViewById<TextView>(R.id.buyVIPName).text = Preferences.userName
        // Maps the "identity" extra "1", "2" or "3" to a level label. A missing or unknown value
        // leaves the label empty.
        findViewById<TextView>(R.id.buyVIPLevel).text = when(intent.getStringExtra("identity")){
            "1"-> "普通会员"
            "2"-> "VIP会员"
            "3"-> "超级会员"
            else-> ""
        }
        // Tab 0 is the VIP tier and tab 1 the super tier; onTabSelect relies on this order to
        // choose vip or svip.
        findViewById<CommonTabLayout>(R.id.buyVIPTab).setTabData(arrayListOf( NavigatorTab(0, 0, "VIP会员"),
            NavigatorTab(0, 0, "超级会员")))
        findViewById<CommonTabLayout>(R.id.buyVIPTab).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // createOrder indexes dataSource with select, so it is reset before the new tier's
                // list is set.
                adapter.select = 0
                when(position){
                    0-> adapter.setData(data?.vip)
                    1-> adapter.setData(data?.svip)
                }
                // Starts on the first plan of the new tab, matching setSelect(0), button included;
                // with no plans (none in the tier, or not loaded yet) nothing is selected.
                val item = adapter.dataSource.getOrNull(0)
                findViewById<SuperTextView>(R.id.buyVIPBuy).text = if (item == null) "立即开通" else "立即以${item.price}元购买${item.desc}"
                selectID = item?.id ?: ""
            }

            override fun onTabReselect(position: Int) {

            }
        })
        // Plans show three per row.
        findViewById<XRecyclerView>(R.id.buyRec).gridLayoutManager(this, 3)
        findViewById<XRecyclerView>(R.id.buyRec).adapter = XRecyclerAdapter(adapter)
        // The two payment rows act as a radio pair: tapping one checks its own box, unchecks the
        // other and sets payType.
        findViewById<LinearLayout>(R.id.buyPayWxLinear).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<CheckBox>(R.id.buyPayWx).isChecked = true
                findViewById<CheckBox>(R.id.buyPayAli).isChecked = false
                payType = "2"
            }
        })
        findViewById<LinearLayout>(R.id.buyPayAliLinear).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<CheckBox>(R.id.buyPayWx).isChecked = false
                findViewById<CheckBox>(R.id.buyPayAli).isChecked = true
                payType = "1"
            }
        })
        findViewById<SuperTextView>(R.id.buyVIPBuy).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The payment method is checked first, so with no method chosen the toast appears
                // even when no plan is selected.
                if(payType.length == 0){
                    ToastUtils.showShort("请选择支付方式")
                    return
                }
                // No plan to buy while the tab's list is empty.
                if(selectID.isEmpty()) return
                createOrder()
            }
        })
        // Runs after every listener is attached. Until it returns, data is null and a tab switch
        // hands the adapter null, leaving no plan selected.
        getList()
    }

    /**
     * Price and description come from the row at adapter.select, while SERVICE_ID comes from
     * selectID.
     */
    fun createOrder() {
        val map = mutableMapOf<String, String>()
        map["USER_ID"] = Preferences.userID
        map["TOKEN"] = Preferences.userToken
        map["TYPE"] = payType    //1支付宝   2 微信支付
        map["MONEY"] = adapter.dataSource[adapter.select].price
        map["ORDER_DESC"] = adapter.dataSource[adapter.select].desc
        map["REMARK"] = ""
        map["SERVICE_ID"] = selectID
        // PLATFORM is always sent as "0".
        map["PLATFORM"] = "0"
        Api.format(this@BuyVIPActivity, Api.getCommonApi().createOrder(map)).subscribe(object :
            ApiSubscriber<StringEntity>() {

            // Network failures are passed to Api.judgeError and no payment is started.
            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: StringEntity?) {
                // The payment step runs only when Api.judge accepts the response; t.data is the
                // payment request string given to RxPay.
                if(Api.judge(t)){
                    // A payType other than "1" or "2" matches no branch, so nothing is paid. The
                    // buy button blocks an empty payType.
                    when(payType){
                        "1"->{   //支付宝支付
                            val rxPay = RxPay(this@BuyVIPActivity)
                            rxPay.requestAlipay(t?.data!!)
                                    .subscribe(Consumer {
                                        // A true result shows a dialog whose confirm button
                                        // finishes the activity; false shows a failure toast.
                                        if(it){
                                            android.app.AlertDialog.Builder(this@BuyVIPActivity).setMessage("感谢您的支付").setPositiveButton("确定",object : DialogInterface.OnClickListener{
                                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                                finish()
                                                }
                                            }).create().show()
                                        }else{
                                            ToastUtils.showShort("支付失败")
                                        }
                                        XLog.e("oye", "accept: $it")
                                    }, Consumer{
                                        // An error from the pay flow is only logged; the user sees
                                        // no message.
                                        XLog.e("oye", "accept: ", it)
                                    })
                        }
                        "2"->{  //微信支付
                            // Same handling as the Alipay branch, but through RxPay's WeChat
                            // request.
                            val rxPay = RxPay(this@BuyVIPActivity)
                            rxPay.requestWXpay(t?.data!!)
                                    .subscribe(Consumer {
                                        if(it){
                                            android.app.AlertDialog.Builder(this@BuyVIPActivity).setMessage("感谢您的支付").setPositiveButton("确定",object : DialogInterface.OnClickListener{
                                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                                    finish()
                                                }
                                            }).create().show()
                                        }else{
                                            ToastUtils.showShort("支付失败")
                                        }
                                        XLog.e("oye", "accept: $it")
                                    }, Consumer{
                                        XLog.e("oye", "accept: ", it)
                                    })
                        }
                    }
                }
            }

        })
    }

    /**
     * Fetches the service list once, when the activity starts.
     */
    fun getList() {
        Api.format(this@BuyVIPActivity, Api.getCommonApi().serviceList()).subscribe(object : ApiSubscriber<ObjectEntity>() {

            override fun onFail(error: NetError) {
                Api.judgeError(error)
            }

            override fun onNext(t: ObjectEntity?) {
                if(Api.judge(t)){
                    // Stored so later tab switches can read vip or svip without refetching.
                    data = t?.data
                    // Preselects the first VIP plan, setting the button label and selectID just as
                    // a tap on that plan would.
                    data?.vip?.get(0)?.let { item ->
                        findViewById<SuperTextView>(R.id.buyVIPBuy).text = "立即以${item.price}元购买${item.desc}"
                        selectID = item.id
                    }
                    // Fills the grid with the VIP tier, matching tab 0.
                    adapter.setData(t?.data?.vip)
                }
            }

        })
    }
}
