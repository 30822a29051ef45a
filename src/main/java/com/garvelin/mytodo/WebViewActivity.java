package com.garvelin.mytodo;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the "url" extra under the "title" extra.
 */
public class WebViewActivity extends AppActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.activity_web_view;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title extra is used only when the screen has an action bar.
            actionBar.setTitle(getIntent().getStringExtra("title"));
            actionBar.setHomeButtonEnabled(true);
            // Clicking the arrow reaches AppActivity, which closes the screen.
            actionBar.setDisplayHomeAsUpEnabled(true);
        } // 显示左侧返回箭头
        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links open in this screen, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void mOnClick(View v) {
    }
}
