/*
 * Shows one demand's detail screen, loaded with the "demandID" intent extra, and lets the user
 * reply to one of its responses. initData wires up the views, then getTradeDetail fetches the
 * demand and passes it to updateUI, which fills the header, share popup, photo grid and the
 * adapter's response list. A click on a response row stores that row's ID in currentRespID and
 * opens the input bar. reply sends the text with that ID and, on success, clears the input and
 * selection and reloads. Pull-to-refresh also reloads, and any scroll hides the input bar.
 */
package com.lorbevo.items.activity

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout
import cn.droidlover.xdroidmvp.imageloader.ILFactory
import cn.droidlover.xdroidmvp.mvp.DPresent
import cn.droidlover.xdroidmvp.mvp.XActivity
import cn.droidlover.xdroidmvp.net.ApiSubscriber
import cn.droidlover.xdroidmvp.net.NetError
import cn.droidlover.xrecyclerview.XRecyclerAdapter
import cn.droidlover.xrecyclerview.XRecyclerView

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.lorbevo.items.R
import com.lorbevo.items.activity.mine.UserActivity
import com.lorbevo.items.adapter.TradeDetailAdapter
import com.lorbevo.items.entity.ClassEntity
import com.lorbevo.items.entity.ObjectEntity
import com.lorbevo.items.net.Api
import com.lorbevo.items.util.CommonUtil
import com.lorbevo.items.util.Preferences
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.jetbrains.anko.startActivity

import java.util.ArrayList

/**
 * 交易详情
 *
 */
class TradeDetailActivity : XActivity<DPresent>() {

    /**
     * Created in initData, and refreshed by updateUI through isFinish and setData. Its dataSource
     * entries also hold each row's unsent draft in replyContent.
     */
    lateinit var adapter: TradeDetailAdapter
    /**
     * An empty value means no response is selected, and reply refuses to send until a row click
     * sets it. It is cleared again after a successful reply.
     */
    var currentRespID: String = ""
    // The watcher that saves the draft of the row clicked last; a new click replaces it.
    var draftWatcher: TextWatcher? = null

    /**
     * Registers every listener before the first getTradeDetail call, so a load that returns fast
     * already finds the adapter and views wired.
     */
    override fun initData(savedInstanceState: Bundle?) {

        adapter = TradeDetailAdapter(this)
        // Each row click changes the reply target, restores that row's saved draft, and attaches a
        // new watcher that saves further typing back to that row.
        adapter.listener = (object : TradeDetailAdapter.OnRespClickListener{
            override fun onClick(respID: String, respName: String, content: String, position: Int) {
                currentRespID=respID
                // The old watcher must come off before setText below. Otherwise, restoring this
                // row's draft would also write it into the previously clicked row's replyContent.
                findViewById<EditText>(R.id.tradeDetailReplyContent).removeTextChangedListener(draftWatcher)
                // When the row has no draft, the box keeps whatever text is already in it. That
                // text is saved to the new row only once it is edited again.
                if(content.isNotEmpty()){
                    findViewById<EditText>(R.id.tradeDetailReplyContent).setText(content)
                }
                draftWatcher = object : TextWatcher{
                    override fun afterTextChanged(s: Editable?) {
                        // Empty text is never written back, so clearing the box leaves the row's
                        // last non-empty draft in place.
                        if(s?.toString()!!.isNotEmpty()){
                            // The draft goes to the row at the position captured when that row was
                            // clicked, not the row currently on screen; nowhere once that row is gone.
                            val data=adapter.dataSource.getOrNull(position)
                            data?.replyContent=s?.toString()!!
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                }
                // The watcher is attached only after the draft is restored, so restoring it does
                // not trigger a save.
                findViewById<EditText>(R.id.tradeDetailReplyContent).addTextChangedListener(draftWatcher)
                findViewById<EditText>(R.id.tradeDetailReplyContent).hint="回复 $respName.."
                findViewById<LinearLayout>(R.id.tradeDetailInputLinear).visibility= View.VISIBLE
                KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.tradeDetailReplyContent))
            }
        })

        findViewById<TextView>(R.id.tradeDetailSend).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                reply()
            }
        })

        findViewById<ImageView>(R.id.tradeDetailReplyVoice).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Recognized speech is appended to the current text, not substituted for it. The
                // change fires the active draft watcher, if there is one.
                CommonUtil.showVoiceRec(this@TradeDetailActivity, object : CommonUtil.VoiceRecListener {
                    override fun onRec(result: String) {
                        findViewById<EditText>(R.id.tradeDetailReplyContent).setText(findViewById<EditText>(R.id.tradeDetailReplyContent).text.toString()+result)
                    }
                })
            }
        })

        findViewById<XRecyclerView>(R.id.tradeDetailRec).verticalLayoutManager(this)
        findViewById<XRecyclerView>(R.id.tradeDetailRec).adapter = XRecyclerAdapter(adapter)
        findViewById<XRecyclerView>(R.id.tradeDetailRec).horizontalDivider(R.color.divider,R.dimen.divider)


        // Any scroll while the bar is open hides it, empties the box and hides the keyboard. The
        // empty text is ignored by the watcher, so the row's draft survives. currentRespID is not
        // cleared, so the earlier reply target remains selected.
        findViewById<NestedScrollView>(R.id.tradeDetailScroll).setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener{
            override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                if(findViewById<LinearLayout>(R.id.tradeDetailInputLinear).visibility==View.VISIBLE){
                    findViewById<LinearLayout>(R.id.tradeDetailInputLinear).visibility= View.GONE
                    findViewById<EditText>(R.id.tradeDetailReplyContent).setText("")
                    KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.tradeDetailReplyContent))
                }
            }
        })


        // A pull-to-refresh runs the same load as the first open. finishRefresh in getTradeDetail
        // stops the spinner.
        findViewById<SmartRefreshLayout>(R.id.tradeDetailRefresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getTradeDetail()
            }
        })

        getTradeDetail()

    }

    /**
     * Checks run in order: empty text first, then no selected response. A request is sent only
     * when both pass, using the demandID extra, the box text and currentRespID. The `!!` throws if
     * the extra is missing.
     */
    fun reply(){
        if(findViewById<EditText>(R.id.tradeDetailReplyContent).text.toString().isEmpty()){
            ToastUtils.showShort("请输入回复内容")
        }else if(currentRespID.isEmpty()){
            ToastUtils.showShort("请选择回复人")
        }else{
            Api.format(this, Api.getCommonApi().replyToReply(intent.getStringExtra("demandID")!!, findViewById<EditText>(R.id.tradeDetailReplyContent).text.toString(), currentRespID))
                    .subscribe(object : ApiSubscriber<ObjectEntity>() {
                        override fun onFail(error: NetError) {
                            Api.judgeError(error)
                        }

                        override fun onNext(t: ObjectEntity?) {
                            // Only a response that Api.judge accepts resets the state. Otherwise
                            // the text, selection and open bar stay as they were, so the user can
                            // retry.
                            if (Api.judge(t)) {
                                currentRespID=""
                                findViewById<EditText>(R.id.tradeDetailReplyContent).setText("")
                                findViewById<LinearLayout>(R.id.tradeDetailInputLinear).visibility=View.GONE
                                KeyboardUtils.hideSoftInput(findViewById<EditText>(R.id.tradeDetailReplyContent))

                                // The list is reloaded 500 ms after a successful reply, not at
                                // once, using a Handler on the current thread's looper.
                                Handler().postDelayed({
                                    getTradeDetail()
                                },500)

                            }
                        }
                    })
        }
    }


    /**
     * finishRefresh runs in both callbacks, so the refresh spinner stops on success and on
     * failure. Only responses that pass Api.judge reach updateUI.
     */
    fun getTradeDetail(){
        Api.format(this, Api.getCommonApi().getDemandDetail(intent.getStringExtra("demandID")!!))
                .subscribe(object :ApiSubscriber<ObjectEntity>(){
                    override fun onFail(error: NetError) {
                        findViewById<SmartRefreshLayout>(R.id.tradeDetailRefresh).finishRefresh()
                        Api.judgeError(error)
                    }

                    override fun onNext(t: ObjectEntity?) {
                        findViewById<SmartRefreshLayout>(R.id.tradeDetailRefresh).finishRefresh()
                        if(Api.judge(t)){
                            updateUI(t?.data)
                        }
                    }
                })


    }



    /**
     * A null payload changes nothing, so the screen keeps showing the previous load.
     */
    fun updateUI(data: ClassEntity.SingleDataBean?){
       if(data != null){


           // The share popup is set up again on every load. The share image is the first
           // comma-separated entry of images, or an empty string when images is empty.
           CommonUtil.initPopShow(this,findViewById<ImageView>(R.id.tradeDetailShare),object :
                   CommonUtil.OnPopClickListener {
               override fun onDeal() {
                   CommonUtil.initSharePop(this@TradeDetailActivity,data.demand.name,data.demand.content,data.demand.demand_id,true,
                           if(data.demand.images.isEmpty()){""}else data.demand.images.split(",")[0])
               }

               override fun onBan() {
               }
           },true)

           findViewById<TextView>(R.id.tradeDetailName).text=data.demand.name
           ILFactory.getLoader().loadNet(findViewById<RoundedImageView>(R.id.tradeDetailAvatar), data.demand.avatar)

           findViewById<RoundedImageView>(R.id.tradeDetailAvatar).setOnClickListener(object : View.OnClickListener {
               override fun onClick(v: View?) {
                   startActivity<UserActivity>("userID" to data.demand.user_id)
               }
           })

           findViewById<TextView>(R.id.tradeDetailContent).text=data.demand.content
           // create_date is shown as a time span relative to now, not as an absolute date.
           findViewById<TextView>(R.id.tradeDetailTime).text=TimeUtils.getFriendlyTimeSpanByNow(data.demand.create_date)
           findViewById<TextView>(R.id.tradeDetailRemain).text=data.demand.distance
           // Builds "已有{resp_num}人报价" with only the count tinted defaultColor, since
           // setForegroundColor applies to the most recent append.
           findViewById<TextView>(R.id.tradeDetailResponseNum).text=SpanUtils().append("已有").append(data.resp_num).setForegroundColor(resources.getColor(R.color.defaultColor)).append("人报价").create()

           // Only the exact string "1" marks the demand finished. Any other value, including an
           // empty string, is treated as open.
           adapter.isFinish = data.demand.finished == "1"
           // Replaces the rows. Positions captured by a draft watcher now refer to the new list,
           // so the draft is saved to whatever row sits at that index, if any.
           adapter.setData(data.responses)


           // The grid shows only when there are images and Preferences.enableImage is on. For
           // example, "a.jpg,b.jpg" gives two entries, while a trailing comma adds an empty one.
           if (data.demand.images.isNotEmpty() && Preferences.enableImage) {
               findViewById<BGANinePhotoLayout>(R.id.tradeDetailBGA).visibility =  View.VISIBLE
               val list = arrayListOf<String>()
               data.demand.images.split(",").forEach {
                   list.add(it)
               }
               findViewById<BGANinePhotoLayout>(R.id.tradeDetailBGA).setData(list)
               findViewById<BGANinePhotoLayout>(R.id.tradeDetailBGA).setDelegate(object : BGANinePhotoLayout.Delegate {
                   override fun onClickNinePhotoItem(ninePhotoLayout: BGANinePhotoLayout?, view: View?, position: Int, model: String?, models: MutableList<String>?) {
                       // The preview opens at the tapped index over the whole image list and can
                       // save images into the app's cache directory.
                       context.startActivity(BGAPhotoPreviewActivity.IntentBuilder(context)
                               .currentPosition(position) // 当前预览图片的索引
                               .previewPhoto(model)
                               .previewPhotos(models as ArrayList<String>?) // 当前页码的图片
                               .saveImgDir(context.cacheDir) // 保存图片的目录，如果传 null，则没有保存图片功能
                               .build())
                   }
               })
           } else {
               // Hidden so that images from an earlier load do not stay visible once images is
               // empty or disabled.
               findViewById<BGANinePhotoLayout>(R.id.tradeDetailBGA).visibility =  View.GONE
           }


       }
    }


    override fun newP(): DPresent? {
        return DPresent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_trade_detail
    }
}
