/*
 * Holds the offset, tick count, target key and handler that CursorMoveTask reads and updates
 * across its reposted runs. moveDown cancels a pending run before showing a labelled key's lower
 * popup, while stopMoving drops everything queued on the handler.
 */
package com.sylato.fleksy.candy;

import android.os.Handler;

import com.sylato.fleksy.SDKImpl.KeyImpl;
import com.sylato.fleksy.controller.UIController;

final public class CursorMover 
{
	UIController keyboard;
	int offset;
	private final int maxTicks = 6;
	final private int threshold = 3;
	int ticks;
	KeyImpl target;	
	SwipeGestureListener owner;
	Handler handler;

	public final void moveDown(String label)
	{
		KeyImpl key;
		handler.removeCallbacks(moveRunnable);
		key = keyboard.findKeyByLabel(label);
		if(key == null) { 
			// No key has this label, so no popup is shown.
		} else { 
			keyboard.showKeyPopupLower(key);
		}
	}
			    		
		public final void stopMoving()
	    {
	        handler.removeCallbacksAndMessages(null);
	    } 

	final Runnable moveRunnable;
	
	public CursorMover(UIController keyboard, SwipeGestureListener owner) 
	{
		moveRunnable = new CursorMoveTask(this);
		this.keyboard = keyboard;
		this.owner = owner;
		// new Handler() binds to the constructing thread's Looper, where every reposted run then
		// executes.
		handler = new Handler();
	}
}
