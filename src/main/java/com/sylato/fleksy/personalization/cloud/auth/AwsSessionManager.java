/*
 * Holds the shared AWS state for cloud personalization: the Google token fetcher, the web identity
 * credentials provider, and the S3 and DynamoDB clients that LoginTask fills in. A LoginTask
 * builds the provider from a Google token and creates both clients from its credentials. It then
 * calls setEndpoints, so endpoints are read from default shared preferences only after the clients
 * exist. The sync tasks later reach dynamoDbClient through an AttributeBuilder.
 */
package com.sylato.fleksy.personalization.cloud.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.WebIdentityFederationSessionCredentialsProvider;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClient;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

public final class AwsSessionManager {
    /** Preferences naming the S3, DynamoDB and STS endpoints; the SDK's endpoints are the defaults. */
    public static final String S3_ENDPOINT_KEY = "cloud_s3_endpoint";
    public static final String DYNAMODB_ENDPOINT_KEY = "cloud_dynamodb_endpoint";
    public static final String STS_ENDPOINT_KEY = "cloud_sts_endpoint";

    Context context;
    GoogleTokenFetcher tokenFetcher;
    AnalyticsTracker errorReporter;
    /**
     * Null until a LoginTask succeeds, and replaced with a new client on each successful login or
     * credential refresh.
     */
    public AmazonDynamoDBClient dynamoDbClient;
    public AmazonS3Client s3Client;
    /**
     * Kept across logins: LoginTask fetches a new Google token only while this is null or after
     * its credentials throw ExpiredTokenException.
     */
    public WebIdentityFederationSessionCredentialsProvider webIdentityProvider;

    public AwsSessionManager(Context context) {
        this.context = context;
        this.tokenFetcher = new GoogleTokenFetcher();
        this.errorReporter = AnalyticsTracker.getInstance(context);
    }

    /**
     * The STS client the web identity provider signs in through, at the STS endpoint setting.
     */
    AWSSecurityTokenServiceClient createStsClient() {
        // The STS client gets anonymous credentials, because the provider presents the Google
        // token as the identity instead of AWS keys.
        AWSSecurityTokenServiceClient stsClient = new AWSSecurityTokenServiceClient(new AnonymousAWSCredentials());
        stsClient.setEndpoint(PreferenceManager.getDefaultSharedPreferences(context).getString(STS_ENDPOINT_KEY, "https://sts.amazonaws.com"));
        return stsClient;
    }

    /**
     * Points the S3 (bucket in the path) and DynamoDB clients at the endpoint settings.
     */
    void setEndpoints() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Must run only after LoginTask has created s3Client and dynamoDbClient; called earlier it
        // would throw NullPointerException on the null clients.
        s3Client.setEndpoint(prefs.getString(S3_ENDPOINT_KEY, "https://s3.amazonaws.com"));
        // Path-style access puts the bucket name in the URL path, so requests keep the configured
        // endpoint host as it is.
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        dynamoDbClient.setEndpoint(prefs.getString(DYNAMODB_ENDPOINT_KEY, "https://dynamodb.us-west-2.amazonaws.com"));
    }
}
