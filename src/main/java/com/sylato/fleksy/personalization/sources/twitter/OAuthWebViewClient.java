package com.sylato.fleksy.personalization.sources.twitter;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.auth.RequestToken;

/**
 * Class that acts as a WebViewClient with the purpose of aiding the OAuth process.
 * During the authentication process between Twitter and user,
 * the client listens in for various updates to the navigation of the webpage.
 * When the predefined callback URL is reached, the class takes action, based on the navigation.
 */
final class OAuthWebViewClient extends WebViewClient {

    final TwitterWebViewActivity activity;
    final RequestToken requestToken;

    /*package private*/
    OAuthWebViewClient(TwitterWebViewActivity activity, RequestToken requestToken) {
        this.activity = activity;
        this.requestToken = requestToken;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any URL that contains the callback string is handled here and never loaded. Returning
        // true stops the WebView from navigating.
        if (url.contains("oauth://fleksy_personalization")) {
            final Uri uri = Uri.parse(url);
            final String oAuthVerifier = uri.getQueryParameter("oauth_verifier");

            // With no oauth_verifier in the callback, login ends as cancelled.
            if (oAuthVerifier == null) {
                activity.setResult(Activity.RESULT_CANCELED, activity.resultIntent);
                activity.finish();
                return true;
            }

            activity.resultIntent.putExtra("oauth_verifier", oAuthVerifier);
            // The request token is returned with the verifier because the access-token exchange
            // needs both.
            activity.resultIntent.putExtra("requestToken", requestToken);
            activity.setResult(Activity.RESULT_OK, activity.resultIntent);
            activity.finish();

            return true;
        }

        // Every other URL loads normally.
        return false;
    }

}
