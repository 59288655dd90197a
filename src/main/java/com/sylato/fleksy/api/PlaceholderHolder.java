/*
 * An empty final class with no members, so it cannot be subclassed.
 */
package com.sylato.fleksy.api;

public final class PlaceholderHolder {
}
