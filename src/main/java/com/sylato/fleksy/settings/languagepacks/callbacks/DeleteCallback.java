package com.sylato.fleksy.settings.languagepacks.callbacks;

/**
 * Told which list positions were dismissed, so the items at those positions can be removed.
 */
public interface DeleteCallback {

	void deleteItems(int[] positions);
}
