package com.lorbevo.items.net

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import cn.droidlover.xdroidmvp.net.NetError

import com.blankj.utilcode.util.ToastUtils
import com.lorbevo.items.entity.BaseBean
import com.lorbevo.items.entity.ListEntity
import com.lorbevo.items.view.EmptyView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle2.LifecycleProvider

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object Api {
    const val REQUEST_SUCCESS = "1"

    // The server address comes from the api.base.url setting and must end in "/".
    @JvmField
    val commonApi: CommonApi = Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url") ?: "http://127.0.0.1:8765/")
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(CommonApi::class.java)

    fun getCommonApi() = commonApi

    fun <T> format(flowable: Flowable<T>): Flowable<T> =
            flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    // Also drops the result once the activity or fragment is gone.
    fun <T> format(owner: LifecycleProvider<*>, flowable: Flowable<T>): Flowable<T> =
            format(flowable).compose(owner.bindToLifecycle<T>())

    fun judge(t: BaseBean<*>?, ShowMsg: Boolean = false): Boolean {
        val ok = t?.result == REQUEST_SUCCESS
        if (!ok || ShowMsg) ToastUtils.showShort(t?.msg)
        return ok
    }

    fun judgeError(error: NetError?) {
        ToastUtils.showShort("网络异常，请稍后重试")
    }

    enum class CONNECT { REFRESH, LOADMORE }

    // Page 0 replaces the list (REFRESH), later pages append (LOADMORE).
    fun judgeList(page: Int, emptyView: EmptyView?, t: ListEntity?, refreshLayout: SmartRefreshLayout): CONNECT {
        // Gson leaves data null for "data": null; callers add it to their lists.
        if (t != null && (t.data as List<*>?) == null) t.data = ArrayList()
        judge(t)
        if (page > 0) {
            refreshLayout.finishLoadmore()
            return CONNECT.LOADMORE
        }
        refreshLayout.finishRefresh()
        if (t == null || t.data.isEmpty()) emptyView?.showImage() else emptyView?.hide()
        return CONNECT.REFRESH
    }

    // A failed page load: told like any failure, its indicator ended, and the page to keep
    // returned, so a failed load-more (page > 0) is asked for again next time.
    fun judgeListError(page: Int, error: NetError?, refreshLayout: SmartRefreshLayout): Int {
        judgeError(error)
        if (page > 0) {
            refreshLayout.finishLoadmore()
            return page - 1
        }
        refreshLayout.finishRefresh()
        return page
    }

    interface OnImageUpload {
        fun onNext(image: String)
    }

    // Shrinks each picked image, uploads it, and hands back the image_urls joined with ",".
    // Paths that are already web addresses are passed through.
    fun compress(activity: Activity, paths: List<String>, listener: OnImageUpload) {
        format(Flowable.fromIterable(paths).concatMap { path ->
            if (path.startsWith("http")) Flowable.just(path)
            else commonApi.upload(arrayListOf(MultipartBody.Part.createFormData("file", "image.jpg",
                    RequestBody.create(MediaType.parse("image/jpeg"), shrink(activity, path)))))
                    .map { if (it.result == REQUEST_SUCCESS) it.data.image_url else throw IOException(it.msg) }
        }.toList().toFlowable())
                .subscribe({ listener.onNext(it.joinToString(",")) }, { ToastUtils.showShort("图片上传失败") })
    }

    private fun shrink(activity: Activity, path: String): File {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        options.inSampleSize = 1
        BitmapFactory.decodeFile(path, options)
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2
        }
        options.inJustDecodeBounds = false
        val file = File(activity.cacheDir, "upload_${System.nanoTime()}.jpg")
        FileOutputStream(file).use {
            BitmapFactory.decodeFile(path, options).compress(Bitmap.CompressFormat.JPEG, 80, it)
        }
        return file
    }
}
