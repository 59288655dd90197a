package com.sylato.fleksy.tutorial.activities;

/**
 * Posted by TutorActivity after a right action: ends the transition and moves on from the page
 * the action was done on.
 */
final class PageAdvanceTask implements Runnable {
    final TutorActivity activity;
    final int position;

    PageAdvanceTask(TutorActivity tutorActivity, int pos) {
        this.activity = tutorActivity;
        this.position = pos;
    }

    @Override
    public final void run() {
        this.activity.transitioning = false;
        this.activity.showNextPage(this.position);
    }
}
