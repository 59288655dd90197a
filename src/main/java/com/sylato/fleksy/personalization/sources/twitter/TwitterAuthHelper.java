package com.sylato.fleksy.personalization.sources.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Class that contains static utility methods to execute all of the login procedure through Twitter.
 */
public class TwitterAuthHelper {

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
     * Builds a new Configuration on each call. The login task and the service must use the same
     * consumer credentials for the request token and the access token.
     */
    public static Configuration createConfiguration() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
        builder.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");

        return builder.build();
    }

}
