/*
 * Wraps a TextToSpeech engine. Construction starts the engine's asynchronous initialisation and
 * parses the locale, and onInit selects that language when the engine reports it available. The
 * engine sits in a static field, so each new instance replaces the engine shared by every
 * instance, and the static shutdown releases whichever engine is current.
 */
package com.sylato.fleksy.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

import java.util.Locale;

public final class TtsSpeaker implements TextToSpeech.OnInitListener {

    private String tag = "FLTextToSpeech";
    /**
     * Static and shared: creating another TtsSpeaker replaces this engine for all instances.
     */
    private static TextToSpeech tts;
    private Locale locale;
    private Context context;

    public TtsSpeaker(Context context, String langCountry) {
        this.context = context;
        tts = new TextToSpeech(context, this);
        // Only the language part of the tag is used; a null or malformed tag falls back to US.
        locale = LocaleUtils.parseLocale(langCountry);
        if(locale == null) locale = Locale.US;
    }

    @Override
    public final void onInit(int status) {
        if(status == TextToSpeech.SUCCESS) {
            if(locale != null && tts != null) {
                // Missing data shuts the engine down, so later speak calls do nothing; an
                // unsupported language leaves the engine running with its current language.
                switch(tts.isLanguageAvailable(locale)) {
                    case TextToSpeech.LANG_NOT_SUPPORTED:
                        break;
                    case TextToSpeech.LANG_MISSING_DATA:
                        shutdown();
                        break;
                    case TextToSpeech.LANG_AVAILABLE:
                    case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                    case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:
                        tts.setLanguage(locale);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public final void speak(String text) {
        if(tts != null) {
            try {
                // QUEUE_FLUSH drops any pending speech. IllegalArgumentException is ignored, and
                // other exceptions are logged to analytics.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            } catch(IllegalArgumentException e) {
                // ignored
            } catch(Exception e) {
                AnalyticsTracker.init(context);
                AnalyticsTracker.logException(e);
            }
        }
    }

    public static void shutdown() {
        if(tts != null) {
	        // Stopping first ends speech in progress; nulling the field makes speak do nothing and
	        // makes repeated shutdown calls return early.
	        tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

}
