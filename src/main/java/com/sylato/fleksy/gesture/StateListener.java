/*
 * Declares two no-argument callbacks, one signalling a start and one a stop.
 */
package com.sylato.fleksy.gesture;

public interface StateListener
{
   void onStart();

   void onStop();
}
