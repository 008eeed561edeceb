package com.brisara.traffic.main.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.http.SslError
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Space
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar
import com.just.agentweb.AgentWeb
import com.brisara.basic.ui.BaseActivity
import com.brisara.traffic.R

/**
 * 内部是webView
 */
class WebActivity : BaseActivity() {

    private lateinit var mAgentWeb: AgentWeb

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun getNetData() {

    }

    override fun onCreatee(savedInstanceState: Bundle?) {
        // The spacer takes the status bar height so the web content starts below the bar.
        findViewById<Space>(R.id.space).layoutParams.height = ImmersionBar.getStatusBarHeight(this)
        val url = intent.getStringExtra("url")
        mAgentWeb = AgentWeb.with(this).setAgentWebParent(findViewById<FrameLayout>(R.id.fl_web), ViewGroup.LayoutParams(-1, -1))
            .useDefaultIndicator(Color.parseColor("#2269D7"))
            .createAgentWeb()
            .ready()
            .go(url)
        // Setting this client after go(url) replaces the client on AgentWeb's WebView, so the link
        // and SSL handling below apply from then on.
        mAgentWeb.webCreator.webView.webViewClient = mWebViewClient
    }

    private val mWebViewClient: WebViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url!!.startsWith("app://close")) {
                setResult(Activity.RESULT_OK)
                finish()
            } else if (view != null) {
                view.loadUrl(url)
            }
            return true
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // Cancelling stops the page load on every certificate error instead of proceeding.
            handler?.cancel()
        }
    }

    companion object {
        /**
         * Launching from the fragment sends the result to that fragment's onActivityResult rather
         * than to its activity's.
         */
        fun startActivity(fragment: Fragment, url: String, requestCode: Int) {
            val intent = Intent(fragment.context, WebActivity::class.java)
            intent.putExtra("url", url)
            fragment.startActivityForResult(intent, requestCode)
        }

        fun startActivity(activity: Activity, url: String, requestCode: Int) {
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("url", url)
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
