package com.sylato.fleksy.personalization.sources.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import twitter4j.auth.RequestToken;

/**
 * Shows Twitter's sign-in page for the request token in a WebView. OAuthWebViewClient ends the
 * activity with resultIntent when the page redirects to the callback URL; backing out ends it as
 * cancelled.
 */
public class TwitterWebViewActivity extends Activity {

    Intent resultIntent = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras are the ones TwitterLoginTask writes.
        String url = getIntent().getStringExtra("URL");
        RequestToken requestToken = (RequestToken) getIntent().getSerializableExtra("requestToken");

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new OAuthWebViewClient(this, requestToken));
        setContentView(webView);

        setResult(RESULT_CANCELED, resultIntent);
        webView.loadUrl(url);
    }

}
