package com.sylato.fleksy.personalization.cloud.auth;

import android.content.Context;

import com.amazonaws.auth.WebIdentityFederationSessionCredentialsProvider;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

public final class AwsSessionManager {
    Context context;
    GoogleTokenFetcher tokenFetcher;
    AnalyticsTracker errorReporter;
    public AmazonDynamoDBClient dynamoDbClient;
    public AmazonS3Client s3Client;
    public WebIdentityFederationSessionCredentialsProvider webIdentityProvider;

    public AwsSessionManager(Context context) {
        this.context = context;
        this.tokenFetcher = new GoogleTokenFetcher();
        this.errorReporter = AnalyticsTracker.getInstance(context);
    }
}
