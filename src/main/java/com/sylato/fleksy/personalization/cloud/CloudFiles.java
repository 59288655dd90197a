/*
 * Holds a public array of five raw JSON file names used by the cloud package.
 */
package com.sylato.fleksy.personalization.cloud;

public final class CloudFiles {

    public static final String[] fileNames = {
        "sms_raw.json",
        "dictionary_raw.json",
        "facebook_raw.json",
        "twitter_raw.json",
        "gmail_raw.json"
    };
}
