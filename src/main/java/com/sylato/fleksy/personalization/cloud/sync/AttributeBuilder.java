/*
 * Wraps an AwsSessionManager so the fetch and update tasks can reach its DynamoDB client.
 */
package com.sylato.fleksy.personalization.cloud.sync;

import com.sylato.fleksy.personalization.cloud.auth.AwsSessionManager;

public final class AttributeBuilder {
    AwsSessionManager session;

    public AttributeBuilder(AwsSessionManager session) {
        this.session = session;
    }
}
