/*
 * Shows a video page by loading a URL into a WebView with JavaScript and DOM storage enabled,
 * under a navigation bar carrying the given title. enter passes the title and URL as extras, and
 * onCreatee reads them back and loads the page. onDestroy tears the WebView down before the
 * activity is destroyed.
 */
package com.brisara.basic.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brisara.basic.R;
import com.brisara.basic.ui.BaseActivity;
import com.brisara.basic.view.Navigation;

public class WebViewVideoActivity extends BaseActivity {

    WebView webview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_video;
    }

    @Override
    protected void onCreatee(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        ((Navigation)findViewById(R.id.navigation)).title(title).left(true);

        webview = findViewById(R.id.webview);

        webview.setWebChromeClient(new WebChromeClient());
        // A WebViewClient keeps link navigation inside this WebView instead of handing URLs to an
        // external browser app.
        webview.setWebViewClient(new WebViewClient());

        WebSettings settings = webview.getSettings();
        settings.setUseWideViewPort(true); // 将图片调整到适合webView的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕大小
        // Web video players commonly depend on script and localStorage, so both are switched on
        // here.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);



        webview.loadUrl(url);

    }

    @Override
    protected void onDestroy() {
        // webview stays null until onCreatee assigns it, so the guard avoids a crash if the
        // activity is destroyed before that.
        if (webview != null) {
            webview.destroy();
        }
        super.onDestroy();
    }

    public static void enter (Context context,String title ,String url){
        Intent intent =new Intent(context,WebViewVideoActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        context.startActivity(intent);

    }

    @Override
    protected void getNetData() {

    }
}
