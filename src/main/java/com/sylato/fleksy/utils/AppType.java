/*
 * Three license states that SubscriberSync sends, by name, as the AppType field.
 */
package com.sylato.fleksy.utils;

enum AppType {
    FREE,
    UPGRADED,
    PAID,
}
