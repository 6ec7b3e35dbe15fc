/*
 * Shows a web page whose title comes from the "title" extra. Only the two titles listed below load
 * a fixed page; any other title leaves the WebView blank.
 */
package com.lorbevo.items.activity

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.lorbevo.items.R
import com.lorbevo.items.view.NavigationBar

class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sys_message_detail)
        val nav = findViewById<NavigationBar>(R.id.webNav)
        // Requires the "title" extra, because the !! throws when it is missing.
        nav.setTitleText(intent.getStringExtra("title")!!)
        when(intent.getStringExtra("title")){
            "服务协议和隐私政策"-> findViewById<WebView>(R.id.web).loadUrl("http://app.example/html/privacy")
            "注册协议"-> findViewById<WebView>(R.id.web).loadUrl("http://app.example/html/agreement")
        }
    }
}
