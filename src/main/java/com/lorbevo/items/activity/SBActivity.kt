/*
 * Shows one buy or sell listing, fetched by the "demandID" extra, with its images, poster, the
 * user's own quote and other users' quotes, and lets the user post a text reply. initData sets up
 * the views, adapters and listeners and then calls getDetail. getDetail picks the endpoint from
 * the "type" extra and passes a successful response to updateUI, which fills every view. sendReply
 * posts the typed text with a private flag and, on success, clears the input and refetches. A
 * "demandID" of "-1" hides the listing-specific controls and always sends replies as "0".
 */
package com.lorbevo.items.activity

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter

import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.PhoneUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.mine.InviteActivity
import com.lorbevo.items.activity.mine.UserActivity
import com.lorbevo.items.adapter.OtherQuoteAdapter
import com.lorbevo.items.adapter.UserQuoteAdapter
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import com.lorbevo.items.view.BaseDialog
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.activity_sb.*

import org.jetbrains.anko.startActivity

/**
 * Uses the plain DPresent from newP, so network calls are made straight from the activity through
 * Api.
 */
class SBActivity : XActivity<DPresent>() {

    /**
     * Holds the current user's own quote items, filled from me_responses.items in updateUI.
     */
    lateinit var userAdapter:UserQuoteAdapter

    /**
     * Holds the other users' quotes, filled from data.responses in updateUI.
     */
    lateinit var otherAdapter:OtherQuoteAdapter

    override fun initData(savedInstanceState: Bundle?) {
        // demandID "-1" opens the customer service conversation
        if(intent.getStringExtra("demandID")=="-1"){
            sbDetailShare.visibility = View.GONE
            sbDetailDetail.visibility = View.GONE
            sbDetailQuoteNum.visibility = View.GONE

            // Hides the nav bar's right-hand contact action, which updateUI otherwise wires to
            // dialing the poster.
            sbNav.rightTextView.visibility = View.GONE

            sbNav.setTitleText("客服")

            sbDetailReplyContent.hint = "发送问题"
        }
        // Both adapters are created before the getDetail call at the end of initData, because
        // updateUI calls setData on them and a lateinit access before assignment would throw.
        userAdapter = UserQuoteAdapter(this)
        sbDetailMineRec.verticalLayoutManager(this)
        sbDetailMineRec.adapter=XRecyclerAdapter(userAdapter)
        sbDetailMineRec.horizontalDivider(R.color.divider,R.dimen.divider)

        sbDetailOtherRec.verticalLayoutManager(this)
        otherAdapter = OtherQuoteAdapter(this)
        sbDetailOtherRec.adapter=XRecyclerAdapter(otherAdapter)
        sbDetailOtherRec.horizontalDivider(R.color.divider,R.dimen.divider)

        sbDetailSend.setOnClickListener {
            if(intent.getStringExtra("demandID")=="-1"){
                sendReply("0")
                return@setOnClickListener
            }
            // sbDetailMineLinear is GONE when the user has no quote yet, so a first reply asks
            // whether to send it as private ("1") or normal ("0"). Once a quote exists,
            // sendReply() is called without an argument and uses the default "1".
            if(sbDetailMineLinear.visibility==View.GONE){
                val view = LayoutInflater.from(this).inflate(R.layout.dialog_private_send,null)
                val dialog = BaseDialog(this,view)
                view.findViewById<TextView>(R.id.dialogSendPrivate).setOnClickListener {
                    dialog.dismiss()
                    sendReply("1")
                }
                view.findViewById<TextView>(R.id.dialogSendNormal).setOnClickListener {
                    dialog.dismiss()
                    sendReply("0")
                }
                view.findViewById<TextView>(R.id.dialogSendCancel).setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            }else{
                sendReply()
            }
        }

        // Pull-to-refresh reruns getDetail, which ends the refresh animation on both success and
        // failure.
        sbRefresh.setOnRefreshListener(object :OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getDetail()
            }
        })

        // Recognized speech is appended to the existing input rather than replacing it, so several
        // recordings build up one reply.
        sbDetailReplyVoice.setOnClickListener {
            CommonUtil.showVoiceRec(this , object : CommonUtil.VoiceRecListener {
                override fun onRec(rec: String) {
                    sbDetailReplyContent.setText("${sbDetailReplyContent.text.toString()}$rec")
                }

            })
        }

        getDetail()
    }

    /**
     * An empty input is rejected with a toast before any request is made. The demandID extra is
     * read with !!, so the activity must be started with it.
     */
    fun sendReply(private:String="1"){
        if(sbDetailReplyContent.text.toString().length==0){
            ToastUtils.showShort("请输入报价内容")
            return
        }
        Api.format(this,Api.getCommonApi()
                .replyToDemand(intent.getStringExtra("demandID")!!,sbDetailReplyContent.text.toString(),private)).subscribe(object :ApiSubscriber<ObjectEntity>(){
            override fun onNext(t: ObjectEntity?) {
                if(Api.judge(t)){
                    sbDetailReplyContent.setText("")
                    // Waits 500 ms after a successful reply before refetching, so the new reply
                    // appears without a manual refresh.
                    Handler().postDelayed({
                        getDetail()
                    },500)
                }
            }

            override fun onFail(error: NetError?) {
                Api.judgeError(error)
            }

        })
    }

    /**
     * Does nothing when data is null, which also leaves the views unchanged after a response that
     * carries no data.
     */
    fun updateUI(data:ClassEntity.SingleDataBean?){
        if(data!=null){
            // Only onDeal does anything: it opens the share popup for this listing. onBan is left
            // empty.
            CommonUtil.initPopShow(this,sbDetailShare,object :CommonUtil.OnPopClickListener{
                override fun onDeal() {
                    CommonUtil.initSharePop(this@SBActivity,data.demand.name,data.demand.content,data.demand.demand_id,false)
                }

                override fun onBan() {

                }

            },true)
            // images is a comma-separated string, for example "a.jpg,b.jpg", which gives a
            // two-item grid. The grid shows only when that string is non-empty and images are
            // enabled in Preferences.
            if(data.demand.images.length!=0&&Preferences.enableImage){
                sbDetailBGA.visibility = View.VISIBLE
                val list = ArrayList<String>()
                for(d in data.demand.images.split(",")){
                    list.add(d)
                }
                sbDetailBGA.setData(list)
                sbDetailBGA.setDelegate(object : BGANinePhotoLayout.Delegate{
                    override fun onClickNinePhotoItem(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
                        // Opens the full preview at the tapped position with the whole image list
                        // and uses the app cache directory for saved images.
                        context.startActivity(BGAPhotoPreviewActivity.IntentBuilder(context)
                                .currentPosition(position)
                                .previewPhoto(model)
                                .previewPhotos(models as ArrayList<String>?)
                                .saveImgDir(context.cacheDir)
                                .build())
                    }

                })
            }else{
                sbDetailBGA.visibility = View.GONE
            }

            sbNav.setTitleText(data.demand.name)
            // Dials the poster's phone directly when need_invate_contacts is 0. Otherwise it shows
            // a dialog with the number of invitations still needed and a button that opens
            // InviteActivity.
            sbNav.setRightTextClickListener(View.OnClickListener {
                if(Preferences.getUserProfile().need_invate_contacts.toInt()==0){
                    PhoneUtils.dial(data.demand.phone)
                }else{
                    AlertDialog.Builder(this).setPositiveButton("前往邀请",{dialog, which ->
                        startActivity<InviteActivity>()
                    }).setNegativeButton("取消",null).setMessage("还需确认邀请${Preferences.getUserProfile().need_invate_contacts}名新用户注册炒货王之后可以查看其他用户电话号码并拨打电话").create().show()
                }
            })

            // need_or_buy "1" gives the contact-seller label, and any other value gives the
            // contact-buyer label.
            if(data.demand.need_or_buy=="1"){
                sbNav.setRightText("联系卖家")
            }else{
                sbNav.setRightText("联系买家")
            }
            sbDetailName.text = data.demand.name
            ILFactory.getLoader().loadNet(sbDetailAvatar,data.demand.avatar)
            sbDetailAvatar.setOnClickListener {
                startActivity<UserActivity>(
                        "userID" to data.demand.user_id
                )
            }
            sbDetailTime.text = TimeUtils.getFriendlyTimeSpanByNow(data.demand.create_date)
            sbDetailContent.text = data.demand.content
            sbDetailDistance.text = "${data.demand.distance} ${data.demand.address}"
            // An empty me_responses.user_id means the user has no quote on this listing. Hiding
            // the block also makes the next send show the private/normal choice dialog.
            if(data.me_responses.user_id.length==0){
                sbDetailMineLinear.visibility = View.GONE
            }else{
                sbDetailMineLinear.visibility = View.VISIBLE
                ILFactory.getLoader().loadNet(sbDetailMineAvatar,data.me_responses.avatar)
                sbDetailMineAvatar.setOnClickListener {
                    startActivity<UserActivity>(
                            "userID" to data.me_responses.user_id
                    )
                }
                sbDetailMineContent.text = data.me_responses.content
                sbDetailMineTime.text = TimeUtils.getFriendlyTimeSpanByNow(data.me_responses.create_date)
                sbDetailMineName.text = data.me_responses.name
                userAdapter.setData(data.me_responses.items)
            }

            // The count text uses the server's resp_num, not the size of the responses list.
            sbDetailQuoteNum.text = "其他${data.resp_num}人报价"
            otherAdapter.setData(data.responses)
        }
    }

    /**
     * type "0" loads the buy detail, and any other value, including a missing extra, loads the
     * sell detail.
     */
    fun getDetail(){
        Api.format(this,when(intent.getStringExtra("type")){
            "0"->{
                Api.getCommonApi().getBuyDetail(intent.getStringExtra("demandID")!!)
            }else->{
                Api.getCommonApi().getSellDetail(intent.getStringExtra("demandID")!!)
            }
        }).subscribe(object :ApiSubscriber<ObjectEntity>(){
            override fun onNext(t: ObjectEntity?) {
                // finishRefresh is called even on the first load from initData, so the refresh
                // layout is always told to stop before the UI updates.
                sbRefresh.finishRefresh()
                if(Api.judge(t)){
                    // updateUI runs only when Api.judge accepts the response. Otherwise the screen
                    // keeps its previous content.
                    updateUI(t?.data)
                }
            }

            override fun onFail(error: NetError?) {
                sbRefresh.finishRefresh()
                Api.judgeError(error)
            }

        })
    }

    /**
     * Returns a bare DPresent, because this activity keeps its request logic in its own methods.
     */
    override fun newP(): DPresent? {
        return DPresent()
    }

    /**
     * The synthetic view references used throughout, such as sbDetailName and sbRefresh, resolve
     * against this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_sb
    }
}
