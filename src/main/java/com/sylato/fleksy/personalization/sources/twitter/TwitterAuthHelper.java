package com.sylato.fleksy.personalization.sources.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.sources.SyncStatus;

import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Class that contains static utility methods to execute all of the login procedure through Twitter.
 */
public class TwitterAuthHelper {

    /** Preference naming the base URL of Twitter's OAuth and REST API. */
    public static final String BASE_URL_KEY = "twitter_api_base_url";
    private static final String BASE_URL = "https://api.twitter.com/";

    public static void startLogin(Activity activity) {
        // Uses the thread pool executor, so this login does not queue behind other AsyncTasks. The
        // task's constructor shows a dialog, so call this on the UI thread.
        new TwitterLoginTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void sendTokenToService(Activity activity, RequestToken requestToken, String oAuthVerifier) {
        Intent service = new Intent(activity, TwitterIntentService.class);
        service.putExtra("requestTokenKey", requestToken);
        service.putExtra("oAuthVerifierTokenKey", oAuthVerifier);
        activity.startService(service);
    }

    /**
     * Marks the Twitter row as failed when the login does not get as far as the service: no
     * request token, or the sign-in page was left without signing in.
     */
    public static void reportFailure(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.personalization_prefs_twitter_key), SyncStatus.FAILED.getSummary(context))
                .apply();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("update_personalization_ui_action"));
    }

    /**
     * Builds a new Configuration on each call. The login task and the service must use the same
     * consumer credentials for the request token and the access token. The OAuth and REST URLs
     * are under the base URL the preferences name.
     */
    public static Configuration createConfiguration(Context context) {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString(BASE_URL_KEY, BASE_URL);
        builder.setOAuthRequestTokenURL(baseUrl + "oauth/request_token");
        builder.setOAuthAuthorizationURL(baseUrl + "oauth/authorize");
        builder.setOAuthAccessTokenURL(baseUrl + "oauth/access_token");
        builder.setOAuthAuthenticationURL(baseUrl + "oauth/authenticate");
        builder.setRestBaseURL(baseUrl + "1.1/");

        return builder.build();
    }

}
