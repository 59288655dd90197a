/*
 * Wraps one call to the swipe listener's controller.updateButtonShift in a Runnable.
 */
package com.sylato.fleksy.candy;

final class UpdateRunnable
    implements Runnable {

	final SwipeGestureListener owner;
	
	UpdateRunnable(SwipeGestureListener owner) {
	this.owner = owner;
    }

    public final void run() {
    	owner.controller.updateButtonShift();
    }

}
