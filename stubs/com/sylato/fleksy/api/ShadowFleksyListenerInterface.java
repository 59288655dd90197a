// Stand-in for the native side of FleksyListenerInterface.Init() (library "Fleksy", not in the tree).
package com.sylato.fleksy.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native side of FleksyListenerInterface.Init() (the library "Fleksy" is not in
 * the tree): Init makes this listener the one the engine stand-in, ShadowFleksyAPI, calls back.
 */
@Implements(FleksyListenerInterface.class)
public class ShadowFleksyListenerInterface {

    @RealObject
    private FleksyListenerInterface realListener;

    @Implementation
    public void Init() {
        ShadowFleksyAPI.listener = realListener;
    }
}
