/*
 * Shows the privacy page in a WebView with JavaScript enabled, and keeps a loading view on screen
 * until the page finishes loading.
 */
package com.valvaza.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvaza.R;

public class Privacy extends BaseActivity {
    View mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_info);
        mLoadingView = findViewById(R.id.loading_view);
        WebView webView = (WebView) findViewById(R.id.privacy_view);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            // Each finished page makes the WebView visible and removes the loading view. The
            // layout can therefore keep the WebView hidden until its content is ready, and repeat
            // loads simply repeat these calls.
            @Override
            public void onPageFinished(WebView webView, String url)
            {
                webView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.GONE);
                super.onPageFinished(webView, url);
            }
        });
        webView.loadUrl("http://www.app-site.example/privacy");
    }
}
