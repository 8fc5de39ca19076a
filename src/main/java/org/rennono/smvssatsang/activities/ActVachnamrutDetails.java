package org.rennono.smvssatsang.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.rennono.smvssatsang.R;

/**
 * Shows one page from the server in a WebView: the "title" extra in the header and the page at
 * the "url" extra. ActEbookDetails and ActTodaysPrayer are the same screen.
 */
public class ActVachnamrutDetails extends ActBase {

    private TextView txt1;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);

        txt1 = (TextView) findViewById(R.id.txt1);
        webView = (WebView) findViewById(R.id.webView);

        // Title and address come from overridable getters, so ActTodaysPrayer can supply its own
        // without any extras.
        txt1.setText(getPageTitle());
        webView.loadUrl(getPageUrl());
    }

    /**
     * Null when the intent lacks a "title" extra.
     */
    protected String getPageTitle() {
        return getIntent().getStringExtra("title");
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }

    public void btnback(View v) {
        finish();
    }

    public void btnhome(View v) {
        Intent intent = new Intent(this, ActMain.class);
        // Returns to the running ActMain and closes every screen above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
