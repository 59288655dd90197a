/*
 * An empty interface that declares no methods, so implementing it requires nothing.
 */
package com.sylato.fleksy.callbacks;

public interface LayoutCallback {

}
