/*
 * An Android input method that loads the typing engine for the language chosen in the default
 * shared preferences, builds the keyboard view and mirrors the edited field. onCreate reads
 * settings, sets the static language config and starts loading the language pack through
 * EngineLoader, whose InitTask callback finishes the setup. onCreateInputView makes the
 * UIController that later callbacks reach, so each of them checks it for null first. Each
 * onStartInputView pushes the typing settings to FleksyAPI again, and selection updates keep a
 * hidden EditText copy of the field's text and selection current.
 */
package com.sylato.fleksy.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.sylato.fleksy.SDKImpl.FleksyListenerImplAndroid;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.api.CapitalizationMode;
import com.sylato.fleksy.api.CorrectionMode;
import com.sylato.fleksy.api.EngineLoader;
import com.sylato.fleksy.api.FileSlice;
import com.sylato.fleksy.api.FleksyAPI;
import com.sylato.fleksy.api.PunctuationSpaceMode;
import com.sylato.fleksy.api.ResourceArchiveUtils;
import com.sylato.fleksy.candy.HapticFeedback;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.candy.TutorialManager;
import com.sylato.fleksy.controller.UIController;
import com.sylato.fleksy.settings.languagepacks.LanguagePacksManager;
import com.sylato.fleksy.settings.languagepacks.config.LanguageConfig;
import com.sylato.fleksy.ui.widgets.Popup;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The input method: loads the engine for the current language, builds the keyboard view and
 * follows the field being edited.
 */
public class Fleksy extends InputMethodService implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static boolean lowercaseEnabled = true;
	public static boolean shouldLoadContacts = false;
	public static boolean micEnabled = false;
	/**
	 * Static, so registered popups stay listed across input sessions; each finished session
	 * detaches them all again, and the list is only emptied in onDestroy.
	 */
	private static final List<Popup> popups = new ArrayList<>();
	/**
	 * Set in onCreate before the engine starts loading and cleared in onDestroy.
	 */
	private static LanguageConfig languageConfig;

	FleksyAPI fleksyApi;
	Context appContext;
	/**
	 * Replaced by loadEngine with the languageCode preference, which falls back to the same code.
	 */
	String currentLanguage = "en-US";
	SharedPreferences preferences;
	boolean userWordsLoaded = false;
	View keyboardView;
	AnalyticsTracker analytics;

	private FleksyListenerImplAndroid listener;
	/**
	 * Null until the first onCreateInputView; the voice, engine and preference callbacks skip it
	 * until then.
	 */
	private UIController controller;
	/**
	 * Never added to a view here; it only holds the mirror that updateTextEditor fills.
	 */
	private EditText textEditor;
	private final VoiceInputListener voiceListener = new VoiceInputListener(this);

	/** Key popups are windows of their own; they are taken down with the keyboard. */
	public static void registerPopup(Popup popup) {
		popups.add(popup);
	}

	/** The running keyboard's language settings, or null while no keyboard runs. */
	public static LanguageConfig getLanguageConfig() {
		return languageConfig;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		analytics = AnalyticsTracker.getInstance(this);
		HapticFeedback.setContext(this);
		applyTheme();
		preferences.registerOnSharedPreferenceChangeListener(this);
		textEditor = new EditText(this);
		// The listener loads the engine's library, so it comes before the first engine call.
		listener = new FleksyListenerImplAndroid(this);
		fleksyApi = new FleksyAPI();
		languageConfig = new FleksyListener(this);
		shouldLoadContacts = preferences.getBoolean(getString(R.string.importContacts_key), true);
		loadEngine(false);
	}

	/** The theme chosen in the settings, unless it is not owned: then the free default. */
	private void applyTheme() {
		ThemeManager themes = ThemeManager.getInstance(this);
		themes.setTheme(preferences.getString(getString(R.string.themes_key), "Jet Black"));
		themes.restoreTheme(preferences, this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The constant is compared against key, so a null key gives false rather than an
		// exception.
		if (getString(R.string.themes_key).equals(key)) {
			// The old id is kept so the controller only rebuilds when the applied theme really
			// differs, for example not when restoreTheme puts back the same theme.
			String before = ThemeManager.getInstance(this).getCurrentTheme().themeId;
			applyTheme();
			if (controller != null && !ThemeManager.getInstance(this).getCurrentTheme().themeId.equals(before)) {
				controller.onThemeChanged();
			}
		} else if (getString(R.string.active_extensions_key).equals(key)) {
			if (controller != null) {
				controller.onExtensionsChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregistered first so no preference change reaches the service while it is torn down.
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		languageConfig = null;
		for (Popup popup : popups) {
			popup.detach();
		}
		popups.clear();
		super.onDestroy();
	}

	/** Loads the current language's pack; InitTask finishes the setup once it is loaded. */
	private void loadEngine(boolean languageChanged) {
		// Read on every load, so onLanguageChanged picks up the newly stored code.
		currentLanguage = preferences.getString(getString(R.string.languageCode_key), "en-US");
		LanguagePacksManager packs = LanguagePacksManager.getInstance(appContext);
		String archive = ResourceArchiveUtils.archiveFileName(currentLanguage);
		EngineLoader loader = new EngineLoader();
		loader.setListener(new InitTask(this, languageChanged));
		// A null resources directory becomes an empty parent string, so the File can still be
		// built and its exists test simply fails.
		File onDevice = new File(packs.getResourcesDir() == null ? "" : packs.getResourcesDir(), archive);
		// A downloaded copy wins; the bundled asset is only opened when none is on the device.
		if (!onDevice.exists() && packs.isAvailableInAssets(currentLanguage)) {
			try {
				AssetFileDescriptor descriptor = getAssets().openFd("encrypted/" + archive);
				try {
					// An asset descriptor can cover a region of a larger file, so the start offset
					// and length go with it; the descriptor is closed whether or not loading
					// throws.
					loader.loadResourceDescriptor(new FileSlice(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength()), archive);
				} finally {
					descriptor.close();
				}
				// Returns here so the file path load below is not also started.
				return;
			} catch (java.io.IOException e) {
				// Not bundled after all: the file path below is taken.
			}
		}
		// Reached when a downloaded copy exists, the language is not bundled, or opening the asset
		// failed.
		loader.loadResourceFile(onDevice.getPath(), onDevice.getPath());
	}

	void onEngineLoaded() {
		if (controller != null) {
			controller.reloadKeys();
		}
	}

	void setUserWordsLoaded(boolean loaded) {
		userWordsLoaded = loaded;
	}

	public void onLanguageChanged() {
		loadEngine(true);
	}

	/**
	 * The mic key: voice input turns on or off, and the listener reports the new status. The
	 * recognizer itself belongs to the voice input library, which is not served.
	 */
	public void toggleVoiceInput() {
		// The flag flips before the listener is called, so it already sees the new state.
		micEnabled = !micEnabled;
		voiceListener.a();
	}

	void onVoiceInputStatusChanged() {
		if (controller != null) {
			controller.refreshButtons();
		}
	}

	public String getLanguageCode() {
		return currentLanguage;
	}

	@Override
	public View onCreateInputView() {
		// A new controller for each input view; pointing the listener's manager at it sends later
		// engine callbacks to the view now shown.
		controller = new UIController(this, fleksyApi);
		listener.manager = controller;
		keyboardView = controller.getView();
		return keyboardView;
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		// Settings are read again on every start, so a change in the settings screen applies from
		// the next focused field.
		fleksyApi.setVoiceFeedback(preferences.getBoolean(getString(R.string.voiceBox_key), false));
		fleksyApi.setAutoLearning(preferences.getBoolean(getString(R.string.auto_learn_key), true));
		fleksyApi.setInvertSwipeUpAndDown(preferences.getBoolean(getString(R.string.invertUpDwn_key), false));
		// ordinal() sends the constant's position, so the order of the enum constants decides the
		// number the engine receives.
		fleksyApi.setCorrectionMode((preferences.getBoolean(getString(R.string.autocorrect_key), true)
				? CorrectionMode.FLCorrectionMode_ALWAYS : CorrectionMode.FLCorrectionMode_OFF).ordinal());
		fleksyApi.setCapitalizationMode((preferences.getBoolean(getString(R.string.autoCapsBox_key), true)
				? CapitalizationMode.FLCapitalizationMode_CAP_SENTENCES : CapitalizationMode.FLCapitalizationMode_CAP_OFF).ordinal());
		fleksyApi.setPunctuationSpaceMode((preferences.getBoolean(getString(R.string.smartPunct_key), true)
				? PunctuationSpaceMode.FLPunctuationSpaceMode_DEL_AND_ADD_SPACE : PunctuationSpaceMode.FLPunctuationSpaceMode_DEFAULT).ordinal());
		// Unlike its field default of true, this setting falls back to false.
		lowercaseEnabled = preferences.getBoolean(getString(R.string.autoCaseBox_key), false);
		if (controller != null) {
			controller.startInput(info);
		}
		updateTextEditor();
		// A running tutorial goes on with its current page.
		TutorialManager.setPaused(false);
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		fleksyApi.endTypingSession();
		listener.onSessionEnded(currentLanguage);
		for (Popup popup : popups) {
			popup.detach();
		}
		TutorialManager.setPaused(true);
		super.onFinishInputView(finishingInput);
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
								  int candidatesStart, int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
		// The engine gets the new selection before the mirror is refreshed.
		fleksyApi.cursorSelectionChanged(newSelStart, newSelEnd);
		updateTextEditor();
	}

	/** A copy of the field's text and selection. */
	private void updateTextEditor() {
		InputConnection ic = getCurrentInputConnection();
		// With no bound field or no extracted text, the mirror keeps its previous contents.
		ExtractedText extracted = ic == null ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
		if (extracted != null && extracted.text != null) {
			textEditor.setText(extracted.text);
			int length = textEditor.getText().length();
			// Reported offsets can be -1 or past the copied text, and an out-of-range selection
			// would throw; with 30 characters, start -1 becomes 0 and end 50 becomes 30.
			textEditor.setSelection(Math.min(Math.max(extracted.selectionStart, 0), length),
					Math.min(Math.max(extracted.selectionEnd, 0), length));
		}
	}

	/** The field's text and selection as last seen. */
	public EditText getTextEditor() {
		// Refreshed on each call, so callers see the field as it is now rather than as of the last
		// selection update.
		updateTextEditor();
		return textEditor;
	}

	public InputConnection getActiveInputConnection() {
		return getCurrentInputConnection();
	}
}
