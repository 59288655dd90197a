/*
 * Runnable that, when run, calls hideBar(false) on the UndoBar it was given.
 */
package com.sylato.fleksy.settings.languagepacks;

final class RefreshTask implements Runnable {

    final UndoBar owner;

    RefreshTask(final UndoBar owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.hideBar(false);
    }
}
