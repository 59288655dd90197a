/*
 * Signs in to AWS in the background. It turns a Google token into web identity credentials, builds
 * the session's S3 and DynamoDB clients, and points them at the configured endpoints. The provider
 * stored on AwsSessionManager is reused, so a Google token is fetched only on first login or when
 * getting credentials throws ExpiredTokenException. In that case a single retry rebuilds
 * everything with a new token. onPostExecute reports on the main thread, passing the provider's
 * subject to onSuccess, while failures are printed, logged to AnalyticsTracker and end as
 * onFailure.
 */
package com.sylato.fleksy.personalization.cloud.auth;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.WebIdentityFederationSessionCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.securitytoken.model.ExpiredTokenException;
import com.sylato.fleksy.personalization.TokenFetcher;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

public final class LoginTask extends AsyncTask<Object, Object, Boolean> {
    final AwsSessionManager session;
    final LoginCallback callback;

    public LoginTask(AwsSessionManager session, LoginCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(Object... objects) {
        return login();
    }

    @Override
    protected final void onPostExecute(Boolean success) {
        // login only ever returns true or false, so unboxing cannot throw. On true,
        // webIdentityProvider has just been set or reused, so it is not null.
        if (success) {
            this.callback.onSuccess(this.session.webIdentityProvider.getSubjectFromWIF());
            return;
        }
        this.callback.onFailure();
    }

    private Boolean login() {
        try {
            GoogleTokenFetcher tokenFetcher;
            String token;
            AWSCredentials credentials;
            // Only the first login needs a Google token; later runs reuse the provider and just
            // ask it for credentials.
            if (this.session.webIdentityProvider == null) {
                AwsSessionManager awsSessionManager = this.session;
                tokenFetcher = awsSessionManager.tokenFetcher;
                Context context = awsSessionManager.context;
                // Play Services is used when available, otherwise AccountManager; both return null
                // on failure.
                if (CloudUtils.isPlayServicesAvailable(context)) {
                    TokenFetcher.class.getName();
                    token = tokenFetcher.fetchTokenViaPlayServices(context);
                } else {
                    TokenFetcher.class.getName();
                    token = GoogleTokenFetcher.fetchTokenFromAccounts(context);
                }
                if (token == null) {
                    // TokenException is not an ExpiredTokenException, so the generic Exception
                    // handler below catches it and login returns false.
                    throw new TokenException(awsSessionManager, "token from Google was null");
                }

                awsSessionManager.webIdentityProvider = new WebIdentityFederationSessionCredentialsProvider(
                        token, null, "arn:aws:iam::000000000000:role/YOUR_ROLE_NAME", awsSessionManager.createStsClient());
            }
            // getCredentials may call STS. An ExpiredTokenException from this or any later step
            // sends control to the retry below.
            credentials = this.session.webIdentityProvider.getCredentials();
            this.session.s3Client = new AmazonS3Client(credentials);
            this.session.dynamoDbClient = new AmazonDynamoDBClient(credentials);
            // Setting the region also sets a default endpoint. setEndpoints must come after it, or
            // the preference endpoint would be overwritten.
            this.session.dynamoDbClient.setRegion(Region.getRegion(Regions.US_WEST_2));
            this.session.setEndpoints();
            return true;
        } catch (ExpiredTokenException e) {
            // Credentials expired: fetch a fresh Google token and rebuild the clients
            try {
                // The retry always replaces the provider, discarding the expired one, and it runs
                // once: a second failure of any kind returns false.
                GoogleTokenFetcher tokenFetcher = session.tokenFetcher;
                Context context = session.context;
                String token;
                if (CloudUtils.isPlayServicesAvailable(context)) {
                    TokenFetcher.class.getName();
                    token = tokenFetcher.fetchTokenViaPlayServices(context);
                } else {
                    TokenFetcher.class.getName();
                    token = GoogleTokenFetcher.fetchTokenFromAccounts(context);
                }
                if (token == null) {
                    // Caught by the TokenException handler just below, not by the outer handlers.
                    throw new TokenException(session, "token from Google was null");
                }

                session.webIdentityProvider = new WebIdentityFederationSessionCredentialsProvider(
                        token, null, "arn:aws:iam::000000000000:role/YOUR_ROLE_NAME", session.createStsClient());

                AWSCredentials credentials = session.webIdentityProvider.getCredentials();
                session.s3Client = new AmazonS3Client(credentials);
                session.dynamoDbClient = new AmazonDynamoDBClient(credentials);
                session.dynamoDbClient.setRegion(Region.getRegion(Regions.US_WEST_2));
                session.setEndpoints();
                return true;
            } catch (TokenException tokenException) {
                tokenException.printStackTrace();
                AnalyticsTracker.logException(tokenException);
            } catch (Exception retryException) {
                retryException.printStackTrace();
                AnalyticsTracker.logException(retryException);
            } catch (Error retryError) {
                retryError.printStackTrace();
                AnalyticsTracker.logException(retryError);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            AnalyticsTracker.logException(exception);
        } catch (Error error) {
            error.printStackTrace();
            AnalyticsTracker.logException(error);
        }
        // Reached on every failure path, which onPostExecute turns into onFailure.
        return false;
    }
}
