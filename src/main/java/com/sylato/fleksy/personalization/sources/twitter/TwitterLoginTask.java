package com.sylato.fleksy.personalization.sources.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;

/**
 * AsyncTask that obtains the necessary authentication parameters for the
 * Twitter access to be between the app's Twitter application and the user's Twitter account.
 * After the parameters are obtained, it opens up a webview for the authentication to take place.
 */
final class TwitterLoginTask extends AsyncTask<Void, Void, Throwable> {

    private Activity activity;
    private AlertDialog progressDialog;

    /**
     * Shows a non-cancelable progress dialog right away, so construct this on the UI thread. Only
     * onPostExecute dismisses it.
     */
    public TwitterLoginTask(Activity activity) {
        this.activity = activity;
        createProgressBar(activity);
    }

    private void createProgressBar(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge));

        progressDialog = builder.create();
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected final Throwable doInBackground(Void... params) {
        // Returns the failure instead of throwing it. A null result means success.
        return fetchRequestToken();
    }

    private Throwable fetchRequestToken() {
        Throwable result = null;
        try {
            Configuration configuration = TwitterAuthHelper.createConfiguration(activity);
            TwitterFactory factory = new TwitterFactory(configuration);
            Twitter twitter = factory.getInstance();

            // This callback URL must match the one OAuthWebViewClient watches for.
            RequestToken token = twitter.getOAuthRequestToken("oauth://fleksy_personalization");

            if (token != null) {
                Intent authIntent = new Intent(activity, TwitterWebViewActivity.class);

                // The token's getAuthenticationURL reads twitter4j's global configuration, not this
                // one, so the sign-in page is taken from this configuration.
                authIntent.putExtra("URL", configuration.getOAuthAuthenticationURL() + "?oauth_token=" + token.getToken());
                // The request token travels with the intent so it can come back with the verifier.
                authIntent.putExtra("requestToken", token);

                // The result reaches the activity's onActivityResult under this request code.
                activity.startActivityForResult(authIntent, 24690);
            }
        } catch (TwitterException e) {
            // Only TwitterException is captured. Other exceptions escape doInBackground.
            result = e;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected final void onPostExecute(Throwable e) {
        super.onPostExecute(e);

        // Dismissal failures are caught so that the exception logging below still runs.
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (e != null) {
            AnalyticsTracker.init(activity.getApplicationContext());
            AnalyticsTracker.logException(e);
            TwitterAuthHelper.reportFailure(activity.getApplicationContext());
        }
    }

}
