/*
 * EngineLoader calls onLoaded after every attempt that reaches loadResources, successful or not.
 */
package com.sylato.fleksy.api;

public abstract class LoadCallback {

    public abstract void onLoaded();

}
