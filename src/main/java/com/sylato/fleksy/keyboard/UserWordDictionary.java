/*
 * Keeps the keyboard's own word lists as key sets in four private SharedPreferences files: user
 * words, contact names, auto-learned words and a temporary list. It merges the first three into
 * one list for the engine. A single lazily created instance also registers a
 * DictionaryUpdateReceiver for dictionary update broadcasts. Contact and device-owner names pass
 * through toNameWord, so only single, all-letter words of three or more letters are stored,
 * capitalised.
 */
package com.sylato.fleksy.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import com.sylato.fleksy.api.FleksyAPI;
import com.sylato.fleksy.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public final class UserWordDictionary {
	private static UserWordDictionary instance;
	/**
	 * File names of the SharedPreferences stores. In every store, each word is a key with an empty
	 * string as its value.
	 */
	private final String userWordListName = "userWordList";
	private final String contactListName = "contactList";
	private final String autoLearnedListName = "autoLearnedList";
	private final String temporaryListName = "temporaryDictonary";

	private String contactLabel;
	private Context appContext;
	private SharedPreferences userWordPrefs;
	public SharedPreferences contactPrefs;
	private SharedPreferences autoLearnedPrefs;
	SharedPreferences temporaryPrefs;
	public FleksyAPI fleksyApi;
	private BroadcastReceiver updateReceiver;

	private UserWordDictionary(Context context) {
		this.updateReceiver = new DictionaryUpdateReceiver(this); // Create a BroadcastReceiver for handling updated users dictionary settings
		this.appContext = context.getApplicationContext();

		this.userWordPrefs = this.appContext.getSharedPreferences(userWordListName, Context.MODE_PRIVATE);
		this.contactPrefs = this.appContext.getSharedPreferences(contactListName, Context.MODE_PRIVATE);
		this.autoLearnedPrefs = this.appContext.getSharedPreferences(autoLearnedListName, Context.MODE_PRIVATE);
		this.temporaryPrefs = this.appContext.getSharedPreferences(temporaryListName, Context.MODE_PRIVATE);
		this.contactLabel = "friend";

		this.fleksyApi = new FleksyAPI();

		// Register handler for dictionary update broadcasts
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.appContext);
		localBroadcastManager.registerReceiver(this.updateReceiver, new IntentFilter("update_dictionary_broadcast"));
	}

	/**
	 * The first caller's context builds the instance; later calls ignore their argument and return
	 * the same object.
	 */
	public static UserWordDictionary getInstance(Context context) {
		if (instance == null) {
			instance = new UserWordDictionary(context);
		}
		return instance;
	}

	public final List<String> getAutoLearnedWords() {
		List<String> words = new ArrayList<String>();
		if (this.autoLearnedPrefs != null) {
			words.addAll(this.autoLearnedPrefs.getAll().keySet());
		}
		return words;
	}

	/**
	 * A word is rejected when it is null or empty, or when no application context is held.
	 */
	private boolean isValidWord(String word) {
		return (word == null || word.length() <= 0 || this.appContext == null) ? false : true;
	}

	public final boolean addUserWord(String userWord) {
		if (isValidWord(userWord)) {
			// The word itself is the key, so adding a duplicate just overwrites it. The return
			// value is the synchronous commit result.
			return this.userWordPrefs.edit().putString(userWord, "").commit();
		}
		return false;
	}

	public final boolean removeUserWord(String userWord) {
		if (isValidWord(userWord)) {
			return this.userWordPrefs.edit().remove(userWord).commit();
		}
		return false;
	}

	public final boolean addAutoLearnedWord(String autoLearnedWord) {
		if (isValidWord(autoLearnedWord)) {
			return this.autoLearnedPrefs.edit().putString(autoLearnedWord, "").commit();
		}
		return false;
	}

	public final boolean removeAutoLearnedWord(String autoLearnedWord) {
		if (isValidWord(autoLearnedWord)) {
			return this.autoLearnedPrefs.edit().remove(autoLearnedWord).commit();
		}
		return false;
	}

	private static void putWord(String userWord, Editor editor) {
		if (userWord != null && !userWord.isEmpty()) {
			editor.putString(userWord, "");
		}
	}

	/**
	 * The preferences are fetched again before reading, and the caller gets a new list it can
	 * change without touching the store.
	 */
	public final List<String> getUserWords() {
		this.userWordPrefs = this.appContext.getSharedPreferences(userWordListName, Context.MODE_PRIVATE);
		return new ArrayList<String>(this.userWordPrefs.getAll().keySet());
	}

	public final void clearContacts() {
		this.contactPrefs.edit().clear().commit();
	}

	public final List<String> loadWords(boolean loadContacts) {
		try {
			// The throw only jumps to the catch below, which prints it. The stored lists are still
			// read and returned.
			if (this.fleksyApi == null || this.appContext == null) {
				throw new Exception("User WordList is NULL!!! Did you initialize UserWordList?");
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// Indices 0 and 1 of the owner name array are each filtered through toNameWord,
				// and both are committed together.
				String[] user = DeviceUtils.getOwnerName(this.appContext);
				Editor editor = this.contactPrefs.edit();
				putWord(toNameWord(user[0]), editor);
				putWord(toNameWord(user[1]), editor);
				editor.commit();
			}
			if (loadContacts) {
				readContacts();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The order is user words, then auto-learned words, then contacts. A word present in more
		// than one store appears more than once.
		List<String> wordList = new ArrayList<String>();
		wordList.addAll(this.userWordPrefs.getAll().keySet());
		wordList.addAll(getAutoLearnedWords());
		wordList.addAll(this.contactPrefs.getAll().keySet());
		return wordList;
	}

	/**
	 * Clears the contact store first, so it is rebuilt from the current contacts rather than
	 * accumulating.
	 */
	private void readContacts() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			clearContacts();

			Editor editor = this.contactPrefs.edit();

			// Selects structured-name rows, sorted by data1, the display name.
			Cursor cursor = this.appContext.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					null,
					"mimetype = ?",
					new String[]{"vnd.android.cursor.item/name"},
					"data1"
			);

			if (cursor != null) {
				// data2 and data3 are the given-name and family-name columns of a structured-name
				// row.
				int firstColumn = cursor.getColumnIndex("data2");
				int lastColumn = cursor.getColumnIndex("data3");
				String firstName;
				String lastName;
				try {
					while (cursor.moveToNext()) {
						try {
							firstName = cursor.getString(firstColumn);
							lastName = cursor.getString(lastColumn);
							putWord(toNameWord(firstName), editor);
							putWord(toNameWord(lastName), editor);
						} catch (Exception e) {
						}
					}
				} finally {
					cursor.close();
				}
				// Commits once after the cursor is closed, writing every collected name in a
				// single batch.
				editor.commit();
			}
		}
	}

	/**
	 * Returns null unless the input is exactly one run of ASCII letters at least three long.
	 * "JOHN" gives "John", while "Mary-Ann", " Ann", "Jo" and "123" all give null, and putWord
	 * then ignores the null.
	 */
	private String toNameWord(String s) {
		if (s == null) {
			return null;
		}
		String[] words = s.split("[^A-Za-z]");
		if (words.length > 1 || words.length == 0 || words[0].length() < 3) {
			return null;
		}
		// it must be only letters
		String word = words[0].toLowerCase();
		boolean add = true;
		for (char ch : word.toCharArray()) {
			if (!Character.isLetter(ch)) {
				add = false;
				break;
			}
		}
		if (add) {
			char[] cc = word.toCharArray();
			cc[0] = Character.toUpperCase(cc[0]);
			return new String(cc);
		}
		return null;
	}

	/**
	 * Joins the words with '\n' between them, so ["a","b"] gives "a\nb", and an empty list gives
	 * "".
	 */
	public static String joinWords(List<String> wordsToJoin) {
		String string;
		if (wordsToJoin.isEmpty()) {
			return "";
		}

		StringBuilder builder = new StringBuilder();
		for (String s : wordsToJoin) {
			builder.append(s).append('\n');
		}

		// remove the last \n
		builder.setLength(builder.length() - 1);

		string = builder.toString();
		return string;
	}
}
