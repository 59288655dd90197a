/*
 * Pairs the attribute names to fetch with the FetchCallback for the result; an empty array asks
 * for every known attribute.
 */
package com.sylato.fleksy.personalization.cloud.sync;

public final class FetchRequest {
    public FetchCallback callback;
    public String[] attributeNames;

    public FetchRequest(String[] attributeNames, FetchCallback callback) {
        this.attributeNames = attributeNames;
        this.callback = callback;
    }
}
