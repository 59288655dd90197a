/*
 * Turns the key points FleksyAPI reports for one keyboard id into rows of linked KeyImpl objects,
 * then drives them. It works out each row's width and centring offset, answers lookups by row and
 * by label, tracks a highlighted index range, and sends state changes to every key through an
 * optional KeyUpdater. The public constructors load at once: loadKeys sorts the keys, buildRows
 * groups them by y and collects chained labels, linkKeys wires neighbours and spreads those
 * labels, and resetKeys holds the keys when multiRow is false. layout must run before getIndexAt.
 * The neighbour layouts are only stored.
 */
package com.sylato.fleksy.gesture;

import com.sylato.fleksy.SDKImpl.KeyImpl;
import com.sylato.fleksy.api.FLKey;
import com.sylato.fleksy.api.FleksyAPI;
import com.sylato.fleksy.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class KeyboardLayout
{
   public final String dataName = "KeyboardData";
   /**
    * When true, keys with a positive position become chained labels, and setKeysEnabled never
    * animates. When false, those keys are dropped, every key is held after loading, and
    * applyKeyStates acts.
    */
   public final boolean multiRow;
   public final int keyboardId;
   /**
    * Maps a label to its row and column in rows; a repeated label replaces the earlier entry.
    */
   protected Map<String, KeyPosition> keyIndex;
   /**
    * Maps a parent label to its chained labels in order, and is filled only when multiRow is true.
    * chainKeys removes labels from these lists as it places them, but the map keys stay, and the
    * keys are all that highlightKey tests.
    */
   protected Map<String, ArrayList<String>> chainedKeys;
   public boolean visible = true;
   public boolean animated = false;
   /**
    * Set from yVal by layout and used by getIndexAt as the span of all rows; it is 0 until layout
    * runs.
    */
   public int height = 0;
   public String label = "";
   /**
    * Takes the third entry of getKeySizes when at least three are reported; otherwise it keeps its
    * previous value, 0 on first load.
    */
   public float keySize;
   public List<List<KeyImpl>> rows;
   /**
    * rowWidths and rowOffsets hold one entry per row, in row order, and each layout call rebuilds
    * them.
    */
   public List<Float> rowWidths;
   public List<Float> rowOffsets;
   public KeyboardLayout leftLayout;
   public KeyboardLayout rightLayout;
   public KeyboardLayout nextLayout;
   /**
    * While this is null, every method that sends updates to keys does nothing, and highlightKey
    * finds no range.
    */
   public KeyUpdater keyHandler;
   /**
    * These three are written by highlightKey; -1 means no highlighted row or no matching key.
    */
   public int highlightRow = -1;
   public int startIndex = -1;
   public int endIndex = -1;
   /**
    * Holds the largest row size linkKeys has seen; it only ever grows, including across reloads.
    */
   protected int maxKeysPerRow;

   /**
    * rows stays null until buildRows runs, which is why the public constructors load keys straight
    * away.
    */
   private KeyboardLayout(int keyboardId, boolean multiRow)
   {
      this.keyboardId = keyboardId;
      this.multiRow = multiRow;
      this.rowWidths = new ArrayList();
      this.keyIndex = new HashMap();
      this.chainedKeys = new HashMap();
      this.rowOffsets = new ArrayList();
   }

   public KeyboardLayout(FleksyAPI fleksyApi, int kbId)
   {
      this(fleksyApi, kbId, false);
   }

   public KeyboardLayout(FleksyAPI fleksyApi, int kbId, boolean multiRow)
   {
      this(kbId, multiRow);
      this.loadKeys(fleksyApi);
   }

   public final boolean hasHandler()
   {
      return this.keyHandler != null;
   }

   /**
    * Each call rebuilds rows, links and chained labels from scratch, because buildRows clears the
    * maps first.
    */
   public final void loadKeys(FleksyAPI fleksyApi)
   {
      FLKey[] keyPoints = fleksyApi.getKeyPointsArrayForKeyboard(this.keyboardId);
      List<KeyImpl> keys = new ArrayList();
      int keyCount = keyPoints.length;

      int i;
      for (i = 0; i < keyCount; ++i)
      {
         FLKey keyPoint = keyPoints[i];
         keys.add(new KeyImpl(keyPoint.label, keyPoint.x, keyPoint.y, keyPoint.position));
      }

      // buildRows starts a new row whenever a key's y differs from the previous parent key's y, so
      // keys sharing a y must be adjacent after this sort.
      Collections.sort(keys);
      this.buildRows(keys);
      // The order matters: linkKeys needs the rows and chained labels from buildRows, and
      // resetKeys walks the linked rows.
      this.linkKeys();
      this.resetKeys();
      if (fleksyApi.getKeySizes(this.keyboardId).length >= 3)
      {
         this.keySize = fleksyApi.getKeySizes(this.keyboardId)[2];
      }

   }

   public final void setNeighbors(KeyboardLayout left, KeyboardLayout right, KeyboardLayout next)
   {
      this.leftLayout = left;
      this.rightLayout = right;
      this.nextLayout = next;
   }

   private void resetKeys()
   {
      if (!this.multiRow)
      {
         Iterator rowIterator = this.rows.iterator();
         while (rowIterator.hasNext())
         {
            List<KeyImpl> row = (List) rowIterator.next();
            Iterator keyIterator = row.iterator();
            while (keyIterator.hasNext())
            {
               KeyImpl key = (KeyImpl) keyIterator.next();
               key.hold();
            }
         }
      }
   }

   /**
    * Uses xOffset as the width each row is centred in, and reads key.x only after key.layout(). A
    * one-key row takes that key's x as its width. For example, ten keys at x 50, 150, ... 950 give
    * a width of 100, and xOffset 1080 gives an offset of (1080 - 10 * 100) / 2 = 40.
    */
   public final void layout(float xOffset, float yVal)
   {
      this.height = (int) yVal;
      this.rowOffsets.clear();
      this.rowWidths.clear();
      Iterator rowIterator = this.rows.iterator();

      while (rowIterator.hasNext())
      {
         List<KeyImpl> row = (List) rowIterator.next();
         float keyWidth = 0.0F;
         float previousX = 0.0F;

         Iterator keyIterator = row.iterator();
         while (keyIterator.hasNext())
         {
            KeyImpl key = (KeyImpl) keyIterator.next();
            key.layout();
            keyWidth = key.x - previousX;
            previousX = key.x;
         }

         // The spacing between the last two keys is taken as the row's key width
         float roundedWidth = (float) Math.round(keyWidth);
         this.rowWidths.add(roundedWidth);
         float rowOffset = (xOffset - (float) row.size() * roundedWidth) / 2.0F;
         this.rowOffsets.add(rowOffset);
      }
   }

   /**
    * Acts only when multiRow is false. A row counts as highlighted when the highlightRow argument
    * is negative or equals its index. Highlighted rows take polyGlow, iconDrawable and
    * restoreFlags, and the rest take satelliteId, chainedLabel and targetState. For example,
    * highlightRow 1 with three rows gives row 1 the first set and rows 0 and 2 the second, while
    * -1 gives every row the first set. The argument shadows the field, which this method leaves
    * unchanged.
    */
   public final void applyKeyStates(int highlightRow, int polyGlow, int satelliteId, int iconDrawable, int chainedLabel, boolean restoreFlags, boolean targetState)
   {
      if (!this.multiRow)
      {
         for (int row = 0; row < this.rows.size(); ++row)
         {
            boolean shouldHighlight = true;
            if (highlightRow != row && highlightRow >= 0)
            {
               shouldHighlight = false;
            }

            int targetId = shouldHighlight ? polyGlow : satelliteId;
            int targetLabel = shouldHighlight ? iconDrawable : chainedLabel;
            boolean targetBoolean = shouldHighlight ? restoreFlags : targetState;
            if (this.hasHandler())
            {
               Iterator keyIterator;
               KeyImpl key;
               // Below SDK 16, or when the chosen flag is false, each key gets setKeyPosition with
               // the chosen id and label. Otherwise it gets setKeyRowIndex with the id alone.
               if (DeviceUtils.isSdkBelow(16) || !targetBoolean)
               {
                  keyIterator = this.rows.get(row).iterator();

                  while (keyIterator.hasNext())
                  {
                     key = (KeyImpl) keyIterator.next();
                     this.keyHandler.setKeyPosition(key, targetId, targetLabel);
                  }
               }
               else
               {
                  keyIterator = this.rows.get(row).iterator();

                  while (keyIterator.hasNext())
                  {
                     key = (KeyImpl) keyIterator.next();
                     this.keyHandler.setKeyRowIndex(key, targetId);
                  }
               }
            }
         }
      }

   }

   /**
    * Divides posX by one row's height, computed as height / rowCount in integer arithmetic, and
    * clamps the result to a valid row. For example, height 400 with four rows gives a row height
    * of 100: posX 250 maps to 2, 450 maps to 3 after clamping, and -20 maps to 0.
    */
   public final int getIndexAt(float posX)
   {
      int rowCount = this.rows.size();
      int index = (int) Math.floor(posX / (float) (this.height / rowCount));
      if (index >= rowCount)
      {
         index = rowCount - 1;
      }

      return Math.max(index, 0);
   }

   /**
    * Returns null for any label keyIndex does not hold, and chained labels are never put in
    * keyIndex.
    */
   public final KeyImpl getKey(String key)
   {
      KeyPosition keyPosition = this.keyIndex.get(key);
      return keyPosition == null ? null : this.rows.get(keyPosition.row).get(keyPosition.column);
   }

   /**
    * Clears the stored range first, so a miss leaves all three values at -1. character must be a
    * chained parent label; sourceId then becomes highlightRow, and every key is asked for its
    * index through getKeyIndex.
    */
   public final boolean highlightKey(String character, int sourceId, boolean isChained)
   {
      this.highlightRow = -1;
      this.startIndex = -1;
      this.endIndex = -1;

      if (!this.chainedKeys.containsKey(character))
      {
         return false;
      }
      else
      {
         this.highlightRow = sourceId;
         if (this.hasHandler())
         {
            Iterator rowIterator = this.rows.iterator();

            while (rowIterator.hasNext())
            {
               List<KeyImpl> row = (List) rowIterator.next();
               Iterator keyIterator = row.iterator();

               while (keyIterator.hasNext())
               {
                  KeyImpl key = (KeyImpl) keyIterator.next();
                  int keyIndex = this.keyHandler.getKeyIndex(key, character, this.highlightRow, isChained);
                  if (keyIndex >= 0)
                  {
                     // The first match sets both ends, because it fails the lower test and exceeds
                     // endIndex -1; later matches widen the range. For example, indices 3, 1, 5
                     // give start 3 and end 3, then start 1, then end 5.
                     if (this.startIndex < 0)
                     {
                        this.startIndex = keyIndex;
                     }

                     if (keyIndex < this.startIndex)
                     {
                        this.startIndex = keyIndex;
                     }
                     else if (keyIndex > this.endIndex)
                     {
                        this.endIndex = keyIndex;
                     }
                  }
               }
            }
         }

         // True only with a non-negative sourceId and at least one match, so it is false whenever
         // there is no handler.
         return this.highlightRow >= 0 && this.startIndex >= 0 && this.endIndex >= 0;
      }
   }

   public final void resetAll()
   {
      if (this.hasHandler())
      {
         Iterator rowIterator = this.rows.iterator();

         while (rowIterator.hasNext())
         {
            List<KeyImpl> row = (List) rowIterator.next();
            Iterator keyIterator = row.iterator();

            while (keyIterator.hasNext())
            {
               KeyImpl key = (KeyImpl) keyIterator.next();
               this.keyHandler.resetKey(key);
            }
         }

      }
   }

   public final void showKeys()
   {
      if (this.hasHandler())
      {
         Iterator rowIterator = this.rows.iterator();

         while (rowIterator.hasNext())
         {
            List<KeyImpl> row = (List) rowIterator.next();
            Iterator keyIterator = row.iterator();

            while (keyIterator.hasNext())
            {
               KeyImpl key = (KeyImpl) keyIterator.next();
               this.keyHandler.clearKey(key);
            }
         }

      }
   }

   public final void setKeysVisible(boolean visible, boolean animate)
   {
      if (this.hasHandler())
      {
         Iterator rowIterator = this.rows.iterator();

         while (rowIterator.hasNext())
         {
            List<KeyImpl> row = (List) rowIterator.next();
            Iterator keyIterator = row.iterator();

            while (keyIterator.hasNext())
            {
               KeyImpl key = (KeyImpl) keyIterator.next();
               this.keyHandler.setKeyStates(key, visible, animate);
            }
         }

      }
   }

   /**
    * Every key gets animate false when multiRow is true.
    */
   public final void setKeysEnabled(boolean enable, boolean animate)
   {
      if (this.hasHandler())
      {
         Iterator rowIterator = this.rows.iterator();

         while (rowIterator.hasNext())
         {
            List<KeyImpl> row = (List) rowIterator.next();
            Iterator keyIterator = row.iterator();

            while (keyIterator.hasNext())
            {
               KeyImpl key = (KeyImpl) keyIterator.next();
               boolean shouldAnimate = animate && !this.multiRow;
               this.keyHandler.setKeyEnabled(key, enable, shouldAnimate);
            }
         }

      }
   }

   public final void setKeysPressed(boolean pressed)
   {
      if (this.hasHandler())
      {
         Iterator rowIterator = this.rows.iterator();

         while (rowIterator.hasNext())
         {
            List<KeyImpl> row = (List) rowIterator.next();
            Iterator keyIterator = row.iterator();

            while (keyIterator.hasNext())
            {
               KeyImpl key = (KeyImpl) keyIterator.next();
               this.keyHandler.setKeyVisible(key, pressed);
            }
         }

      }
   }

   /**
    * Each key's alpha is set only when a handler exists, because that step sits inside the handler
    * check. animateKey then receives animate followed by pressed.
    */
   public final void setKeysScale(boolean animate, boolean pressed, float alpha)
   {
      if (this.hasHandler())
      {
         Iterator rowIterator = this.rows.iterator();

         while (rowIterator.hasNext())
         {
            List<KeyImpl> row = (List) rowIterator.next();
            Iterator keyIterator = row.iterator();

            while (keyIterator.hasNext())
            {
               KeyImpl key = (KeyImpl) keyIterator.next();
               key.setAlpha(alpha);
               this.keyHandler.animateKey(key, animate, pressed);
            }
         }

      }
   }

   // Groups the sorted keys into rows by their y position; keys with a positive position are chained to the last parent key
   private void buildRows(List<KeyImpl> keys)
   {
      // The four collections are cleared here, but rows is replaced only at the end and
      // maxKeysPerRow is left as it was.
      this.rowWidths.clear();
      this.keyIndex.clear();
      this.chainedKeys.clear();
      this.rowOffsets.clear();
      float rowY = 0.0F;
      int rowIndex = 0;
      int rowStartIndex = 0;
      FLKey lastParentKey = null;
      List<List<KeyImpl>> rows = new ArrayList();
      Iterator keyIterator = keys.iterator();

      while (keyIterator.hasNext())
      {
         FLKey key = (FLKey) keyIterator.next();
         if (key.position <= 0)
         {
            int keyIndex = this.keyIndex.size();
            List<KeyImpl> currentRow;
            // For example, parent keys q and w at y 10 and a at y 20: q opens row 0 at column 0
            // and w joins it at column 1. a then opens row 1 with rowStartIndex 2, so its column
            // is 2 - 2 = 0.
            if (rowY != key.y)
            {
               rowY = key.y;
               // The first row keeps index 0, because keyIndex is 0 only for the very first parent
               // key.
               rowIndex = keyIndex == 0 ? rowIndex : rowIndex + 1;
               rowStartIndex = this.keyIndex.size();
               currentRow = new ArrayList();
               rows.add(currentRow);
            }
            else
            {
               currentRow = rows.get(rowIndex);
            }

            // A fresh KeyImpl is built from the key's fields, so the objects loadKeys created
            // serve only for sorting and grouping.
            currentRow.add(new KeyImpl(key.label, key.x, key.y, key.position));
            this.keyIndex.put(key.label, new KeyPosition(this, rowIndex, keyIndex - rowStartIndex));
            lastParentKey = key;
         }
         else if (this.multiRow)
         {
            ArrayList<String> chainedList = this.chainedKeys.get(lastParentKey.label);
            if (chainedList == null)
            {
               chainedList = new ArrayList();
               this.chainedKeys.put(lastParentKey.label, chainedList);
            }

            chainedList.add(key.label);
         }
      }

      this.rows = rows;
   }

   private void linkKeys()
   {
      // Within each row, a key's code is its column and its group is its row, and only row 0 shows
      // popups. Links stay within the row, so the first key gets no left link and the last gets no
      // right link. When multiRow is true, each parent's chained labels are then spread outward
      // from its immediate neighbours.
      int i;
      for (i = 0; i < this.rows.size(); ++i)
      {
         List<KeyImpl> row = this.rows.get(i);
         int rowSize = row.size();
         if (rowSize > this.maxKeysPerRow)
         {
            this.maxKeysPerRow = rowSize;
         }

         boolean accentOn = i == 0;

         for (int j = 0; j < rowSize; ++j)
         {
            KeyImpl key = row.get(j);
            key.setKeyCode(j);
            key.setShowPopup(accentOn);
            key.setGroup(i);
            if (j - 1 >= 0)
            {
               key.setLeftKey(row.get(j - 1));
            }

            if (j + 1 < row.size())
            {
               key.setRightKey(row.get(j + 1));
            }
         }
      }

      if (this.multiRow)
      {
         Iterator rowIterator = this.rows.iterator();

         while (rowIterator.hasNext())
         {
            List<KeyImpl> keys = (List) rowIterator.next();
            Iterator keyIterator = keys.iterator();

            while (keyIterator.hasNext())
            {
               KeyImpl key = (KeyImpl) keyIterator.next();
               String parentLabel = key.label;
               ArrayList<String> chainedKeys = this.chainedKeys.get(parentLabel);
               KeyImpl leftKey = key.getLeftKey();
               KeyImpl rightKey = key.getRightKey();
               this.chainKeys(parentLabel, chainedKeys, leftKey, rightKey);
            }
         }
      }

   }

   // Hands the chained labels out alternately to the keys spreading left and right of the parent key
   private void chainKeys(String parentLabel, ArrayList<String> chainedKeys, KeyImpl leftKey, KeyImpl rightKey)
   {
      // Labels are removed from the shared list as they are placed. For example, in row q w e r t
      // with e's labels a, b, c, w gets a and r gets b; the recursive call then moves outward and
      // q gets c. With no key on either side, the remaining labels stay in the list.
      while (chainedKeys != null && !chainedKeys.isEmpty())
      {
         if (leftKey != null && rightKey != null)
         {
            leftKey.putLabel(parentLabel, chainedKeys.remove(0));
            if (!chainedKeys.isEmpty())
            {
               rightKey.putLabel(parentLabel, chainedKeys.remove(0));
            }

            // The recursive call places all further labels, so the loop ends right after it.
            this.chainKeys(parentLabel, chainedKeys, leftKey.getLeftKey(), rightKey.getRightKey());
            break;
         }

         if (leftKey != null)
         {
            leftKey.putLabel(parentLabel, chainedKeys.remove(0));
            this.chainKeys(parentLabel, chainedKeys, leftKey.getLeftKey(), null);
            break;
         }

         if (rightKey == null)
         {
            break;
         }

         // Only the right side remains, so the loop places one label and steps one key right
         // instead of recursing.
         rightKey.putLabel(parentLabel, chainedKeys.remove(0));
         leftKey = null;
         rightKey = rightKey.getRightKey();
      }

   }
}
