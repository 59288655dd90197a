/*
 * Word lookup results; FleksyAPI.getDictionaryWordType returns its answer as an int.
 */
package com.sylato.fleksy.api;

public enum DictionaryWordType {

	FLDictionaryWordType_DAWG,
	FLDictionaryWordType_USER,
	FLDictionaryWordType_NOT_FOUND
}
