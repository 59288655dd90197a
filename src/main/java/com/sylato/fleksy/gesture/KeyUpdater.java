/*
 * Receives per-key updates from KeyboardLayout, which calls one of these methods for each key as
 * it walks its rows. getKeyIndex is the only query. In highlightKey, a result of zero or more
 * marks the key as a match and widens the stored index range, and negative results are ignored.
 */
package com.sylato.fleksy.gesture;

import com.sylato.fleksy.SDKImpl.KeyImpl;

public interface KeyUpdater
{
   int getKeyIndex(KeyImpl key, String keyLabel, int highlightRow, boolean shouldHighlight);

   void resetKey(KeyImpl key);

   void setKeyIndex(KeyImpl key, int keyIndex);

   void setKeyPosition(KeyImpl key, int keyX, int keyY);

   void setKeyBounds(KeyImpl key, int keyWidth, int keyHeight, int cornerSize);

   void setKeyVisible(KeyImpl key, boolean visible);

   void setKeyStates(KeyImpl key, boolean pressed, boolean visible);

   void setKeyFlags(KeyImpl key, boolean pressed, boolean selected, boolean hovered);

   void clearKey(KeyImpl key);

   void setKeyRowIndex(KeyImpl key, int rowIndex);

   void setKeyEnabled(KeyImpl key, boolean enabled, boolean visible);

   void setKeyHighlight(KeyImpl key, boolean highlight, boolean animate);

   void animateKey(KeyImpl key, boolean enabled, boolean animate);
}
