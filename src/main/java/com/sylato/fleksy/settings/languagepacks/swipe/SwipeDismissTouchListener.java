/*
 * Turns a sideways drag on a ListView row into swipe-to-delete. ACTION_DOWN finds the child row
 * under the finger and starts a VelocityTracker. ACTION_MOVE declares a swipe once the drag passes
 * the touch slop and is mostly horizontal, cancels the list's own handling, and moves and fades
 * the row. ACTION_UP either slides the row out and passes its adapter position to the
 * DeleteCallback, or slides it back. A non-null tracker marks a gesture in progress, and reset()
 * must end every UP and CANCEL; the paused flag from the scroll listener blocks swipes while the
 * list is touch-scrolling.
 */
package com.sylato.fleksy.settings.languagepacks.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.sylato.fleksy.settings.languagepacks.callbacks.DeleteCallback;

/**
 * Lets a list row be dismissed by swiping it sideways. The row follows the finger and fades; once
 * it has travelled half its width, or is flung sideways, it slides out and its position is handed
 * to the callback. Otherwise it slides back. Swiping pauses while the list scrolls.
 */
public final class SwipeDismissTouchListener implements View.OnTouchListener {

	private final ListView listView;
	private final DeleteCallback callback;
	/**
	 * Pixels a finger must travel sideways before a swipe starts.
	 */
	private final int slop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	private final long animationTime;

	/**
	 * Starts at 1 and is re-read from the list until it is at least 2, so a width of 0 read before
	 * layout is replaced on a later touch.
	 */
	private int viewWidth = 1;
	private float downX;
	private float downY;
	private boolean swiping;
	private int downPosition = ListView.INVALID_POSITION;
	private View downView;
	/**
	 * Non-null only between a DOWN on a row and the matching UP or CANCEL; every other branch
	 * tests it first.
	 */
	private VelocityTracker velocityTracker;
	private boolean paused;

	public SwipeDismissTouchListener(ListView listView, DeleteCallback callback) {
		this.listView = listView;
		this.callback = callback;
		final ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		slop = vc.getScaledTouchSlop();
		// A fling must be sixteen times the system minimum speed to dismiss a row.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	/**
	 * To be set as the list's scroll listener: no swipe starts while the list is being scrolled.
	 */
	public AbsListView.OnScrollListener getScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only touch scrolling pauses swiping; a fling or idle state clears the flag.
				paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		};
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (viewWidth < 2) {
			viewWidth = listView.getWidth();
		}

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				if (paused) {
					// Returning false leaves the press to the list, so clicks and scrolling still
					// work; the listener only claims the touch in ACTION_MOVE.
					return false;
				}
				// Find the row under the finger
				final Rect rect = new Rect();
				final int[] listCoords = new int[2];
				listView.getLocationOnScreen(listCoords);
				// Raw screen coordinates minus the list's screen origin give list coordinates, the
				// space the child hit rects use; e.g. raw x 300 with the list at 100 gives x 200.
				final int x = (int) event.getRawX() - listCoords[0];
				final int y = (int) event.getRawY() - listCoords[1];
				downView = null;
				for (int i = 0; i < listView.getChildCount(); i++) {
					final View child = listView.getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						downView = child;
						break;
					}
				}
				// A touch on no row, such as empty space below the last one, starts no tracker, so
				// the rest of the gesture is ignored.
				if (downView != null) {
					downX = event.getRawX();
					downY = event.getRawY();
					downPosition = listView.getPositionForView(downView);
					velocityTracker = VelocityTracker.obtain();
					velocityTracker.addMovement(event);
				}
				return false;
			}

			case MotionEvent.ACTION_CANCEL: {
				if (velocityTracker == null) {
					break;
				}
				// Only a row that was actually moved needs to be animated back.
				if (downView != null && swiping) {
					downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
				}
				reset();
				break;
			}

			case MotionEvent.ACTION_UP: {
				if (velocityTracker == null) {
					break;
				}
				final float deltaX = event.getRawX() - downX;
				velocityTracker.addMovement(event);
				// Velocity in pixels per second, capped at the maximum fling speed.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				final float velocityX = velocityTracker.getXVelocity();
				final float absVelocityX = Math.abs(velocityX);
				final float absVelocityY = Math.abs(velocityTracker.getYVelocity());
				boolean dismiss = false;
				boolean dismissRight = false;
				// Distance is checked first: with viewWidth 1080, a drag of -600 passes the 540
				// limit and dismisses to the left.
				if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
					dismiss = true;
					dismissRight = deltaX > 0;
				} else if (swiping && minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
						&& absVelocityY < absVelocityX && (velocityX < 0) == (deltaX < 0)) {
					// A fling also dismisses when it is fast enough, more sideways than vertical,
					// and in the same direction as the drag; flinging back toward the start does
					// not.
					dismiss = true;
					dismissRight = velocityX > 0;
				}
				// A row with no valid position is never deleted; it falls through and slides back
				// instead.
				if (dismiss && downPosition != ListView.INVALID_POSITION) {
					// Copied to locals because reset() below clears the fields long before the
					// animation ends.
					final View dismissView = downView;
					final int dismissPosition = downPosition;
					dismissView.animate()
							.translationX(dismissRight ? viewWidth : -viewWidth)
							.alpha(0)
							.setDuration(animationTime)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									// The row view is reused by the list, so it is put back in place.
									dismissView.animate().setListener(null);
									dismissView.setTranslationX(0);
									dismissView.setAlpha(1);
									// The callback gets the adapter position recorded at
									// ACTION_DOWN.
									callback.deleteItems(new int[]{dismissPosition});
								}
							});
				} else if (downView != null && swiping) {
					downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
				}
				// Runs straight after the animation starts; the animation keeps only the captured
				// locals.
				reset();
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// Ignores moves with no tracked row or while the list scrolls.
				if (velocityTracker == null || paused) {
					break;
				}
				velocityTracker.addMovement(event);
				final float deltaX = event.getRawX() - downX;
				final float deltaY = event.getRawY() - downY;
				// With slop 16, dx 20 and dy 9 starts a swipe, while dy 10 does not, since it must
				// be under half of dx. Once set, swiping stays on until reset().
				if (Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					swiping = true;
					// Keeps the list's parents from taking the rest of this gesture.
					listView.requestDisallowInterceptTouchEvent(true);
					// Cancel the list's own handling of this touch (scroll, row press)
					final MotionEvent cancelEvent = MotionEvent.obtain(event);
					cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
					// A CANCEL copy makes the list drop its pending press or scroll; the copy is
					// recycled because it was obtained.
					listView.onTouchEvent(cancelEvent);
					cancelEvent.recycle();
				}
				if (swiping) {
					downView.setTranslationX(deltaX);
					// Alpha falls linearly to 0 at half the width: width 1000 and dx 250 give 0.5,
					// and dx 500 or more gives 0.
					downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
					// Consuming the move keeps the list from scrolling under the swiped row.
					return true;
				}
				break;
			}
		}
		return false;
	}

	private void reset() {
		// Assumes a live tracker; both callers check for null before getting here.
		velocityTracker.recycle();
		velocityTracker = null;
		downX = 0;
		downY = 0;
		downView = null;
		downPosition = ListView.INVALID_POSITION;
		swiping = false;
	}
}
