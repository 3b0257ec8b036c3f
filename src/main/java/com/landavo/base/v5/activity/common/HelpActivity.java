package com.landavo.base.v5.activity.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.landavo.base.v5.R;
import com.landavo.base.v5.activity.core.CabsAppCompatActivity;
import com.landavo.base.v5.global.BundleKey;

/**
 * Web page screen: a toolbar (id toolbar, set up by subclasses) above a web view that shows the
 * WEB_VIEW_URL extra.
 */
@SuppressLint("Registered")
public class HelpActivity extends CabsAppCompatActivity {

    protected Toolbar toolbar;
    protected WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar);
        toolbar.setBackgroundResource(R.color.colorPrimary);
        layout.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        webView = new WebView(this);
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        layout.addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(layout);

        String url = getIntent().getStringExtra(BundleKey.WEB_VIEW_URL.key);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
