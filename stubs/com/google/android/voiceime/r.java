// Stand-in for the voice input library's status listener (com.google.android.voiceime is not served).
package com.google.android.voiceime;

/**
 * Stand-in for the voice input library's status listener (com.google.android.voiceime is not
 * served): only the callback the keyboard implements.
 */
public interface r {
    void a();
}
