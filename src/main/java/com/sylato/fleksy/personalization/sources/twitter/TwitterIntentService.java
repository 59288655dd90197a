/*
 * Turns the request token and verifier from the login into an access token, reads the user's
 * timeline in pages and passes the tweet texts to publishResults, with true on success and false
 * on any exception. Two Twitter instances are built from TwitterAuthHelper.createConfiguration:
 * one without a token for the exchange, one bound to the access token for reading.
 */
package com.sylato.fleksy.personalization.sources.twitter;

import android.content.Intent;

import com.amazonaws.util.json.JSONArray;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.personalization.sources.PersonalizationIntentService;
import com.sylato.fleksy.personalization.sources.SyncStatus;

import java.util.List;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;

public class TwitterIntentService extends PersonalizationIntentService {

    public TwitterIntentService() {
        super("TwitterIntentService");
        fileName = "twitter_raw.json";
        prefKeyRes = R.string.personalization_prefs_twitter_key;
        titleRes = R.string.twitter_preference_title;
        notificationId = 10003;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        updateStatus(SyncStatus.WORKING);
        JSONArray result = new JSONArray();

        // These extra keys must match the ones TwitterAuthHelper.sendTokenToService writes.
        RequestToken requestToken = (RequestToken) intent.getSerializableExtra("requestTokenKey");
        String oAuthVerifier = intent.getStringExtra("oAuthVerifierTokenKey");

        Configuration configuration = TwitterAuthHelper.createConfiguration(this);
        TwitterFactory factory = new TwitterFactory(configuration);
        Twitter twitter = factory.getInstance();

        try {
            AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oAuthVerifier);

            // The first instance has no user token, so reading the timeline needs a second
            // instance bound to the access token.
            TwitterFactory twitterFactory = new TwitterFactory(TwitterAuthHelper.createConfiguration(this));
            Twitter instance = twitterFactory.getInstance(accessToken);

            JSONArray allTweets = new JSONArray();

            // Pages of 200 tweets, fewer than 1000 tweets in total
            for (int i = 1; i * 200 < 1000; i++) {
                // The loop test lets i run from 1 to 4 (i = 5 gives 1000, which is not below
                // 1000), so at most four pages of 200, or 800 texts, are read.
                Paging paging = new Paging(i, 200);
                List<Status> statuses = instance.getUserTimeline(paging);

                // An empty page means the timeline has no older tweets, so later pages are not
                // requested.
                if (statuses.isEmpty()) {
                    break;
                }

                for (Status status : statuses) {
                    allTweets.put(status.getText());
                }
            }

            // After this point, the failure paths would publish the collected tweets instead of
            // the empty array.
            result = allTweets;
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            publishResults(allTweets, true);
        } catch (TwitterException e) {
            // If the exchange or any page fails, result is still the empty array made at the
            // start.
            publishResults(result, false);
            e.printStackTrace();
        } catch (Exception e) {
            publishResults(result, false);
            e.printStackTrace();
        }
    }

}
