/*
 * A keyboard layer that holds 45 TileView children and draws a bottom row of icon tiles itself,
 * cross-fading each main icon into its alternate while a swipe direction animates. bindData
 * attaches a KeyboardLayout and registers this view as its keyHandler. refreshTiles then hands the
 * layout's keys to the children in row order. The KeyUpdater callbacks find a child by using the
 * KeyImpl as its view tag and ignore keys with no such child. animateSwap fades this layout out
 * while a partner layout fades in, and end listeners call setActive on both.
 */
package com.sylato.fleksy.gifs;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.sylato.fleksy.SDKImpl.KeyImpl;
import com.sylato.fleksy.controller.InputState;
import com.sylato.fleksy.keyboard.KeyboardContainer;
import com.sylato.fleksy.drawing.TextKeyDrawable;
import com.sylato.fleksy.gesture.KeyState;
import com.sylato.fleksy.gesture.KeyUpdater;
import com.sylato.fleksy.gesture.KeyboardLayout;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FLVars;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.KeyType;

import java.util.ArrayList;
import java.util.List;

public final class TileLayout extends RelativeLayout implements KeyUpdater {

    /**
     * Holds one rectangle per main button, rebuilt by layoutBounds. onDraw indexes buttons and
     * altButtons by the same position, so both lists need at least bounds.size() entries.
     */
    private final ArrayList<RectF> bounds;
    private final ArrayList<KeyState> buttons;
    private final ArrayList<KeyState> altButtons;
    /**
     * Keys this reports as active are drawn at full opacity, whatever their own offset.
     */
    private final InputState inputState;
    /**
     * Number of TileView children built in the constructor. refreshTiles assigns no more keys than
     * this.
     */
    private final int tileCount = 45;

    /**
     * The swap animation. It is cancelled and replaced on each animateSwap, and isAnimating
     * reports whether it is running.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private ObjectAnimator alphaAnimator;
    private ObjectAnimator translateAnimator;
    public KeyboardLayout data;

    /**
     * Set to a third of the row size by layoutBounds and 0 until then. The swipe animates between
     * this and 0.
     */
    float slideDistance = 0;
    /**
     * Vertical shift applied to the alternate icon. The update listeners store minus the animated
     * value, so the icon moves upward.
     */
    float offset = 0;
    /**
     * Cross-fade amount from 0 to 1, where 1 means the alternate icon is fully shown.
     */
    float progress = 0;
    /**
     * Type of the alternate key being faded in. UNDEFINED disables the cross-fade.
     */
    KeyType direction = KeyType.UNDEFINED;
    private AnimatorSet swipeSet = new AnimatorSet();

    public TileLayout(Context context, InputState inputState) {
        super(context);

        this.buttons = new ArrayList<>();
        this.altButtons = new ArrayList<>();
        this.bounds = new ArrayList<>();
        this.inputState = inputState;

        setWillNotDraw(false);

        for (int i = 0; i < tileCount; i++) {
            addView(new TileView(context));
        }
    }

    /**
     * Runs two phases: 150 ms from the current offset out to slideDistance, then 300 ms back to 0.
     * With slideDistance 30, offset goes 0 to -30 at progress 1, then back to 0 as progress falls
     * to 0 and direction clears.
     */
    public void animateDirection(KeyType direction) {
        this.direction = direction;
        // The previous swipe is cancelled so two sets never write offset and progress at once.
        swipeSet.cancel();
        swipeSet = new AnimatorSet();

        ValueAnimator first = ValueAnimator.ofFloat(offset, slideDistance)
                .setDuration(150L);
        first.addUpdateListener(new SlideUpdateListener(this));

        ValueAnimator second = ValueAnimator.ofFloat(slideDistance, 0)
                .setDuration(300L);
        second.addUpdateListener(new ResetUpdateListener(this));

        swipeSet.playSequentially(first, second);
        swipeSet.start();
    }

    public RectF[] getBounds() {
        // Returns a new array, but the RectF objects in it are the same ones kept here.
        return bounds.toArray(new RectF[bounds.size()]);
    }

    public KeyState[] getButtons() {
        return buttons.toArray(new KeyState[buttons.size()]);
    }

    public void clearButtons() {
        buttons.clear();
        altButtons.clear();
    }

    /**
     * Both arrays are copied after clearing, so an earlier set never survives. Matching lengths
     * are needed because onDraw pairs them by index.
     */
    public void setButtons(KeyState[] buttons, KeyState[] altButtons) {
        clearButtons();

        for (KeyState button : buttons) {
            this.buttons.add(button);
        }

        for (KeyState button : altButtons) {
            this.altButtons.add(button);
        }

        invalidate();
    }

    /**
     * Replaces the first entry whose type equals key.type, searching main buttons before
     * alternates. If nothing matches, both lists are left unchanged.
     */
    public void replaceButton(KeyState key) {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).type.equals(key.type)) {
                buttons.set(i, key);
                return;
            }
        }
        for (int i = 0; i < altButtons.size(); i++) {
            if (altButtons.get(i).type.equals(key.type)) {
                altButtons.set(i, key);
                return;
            }
        }
    }

    /**
     * Each tile is padding wide and one row tall, sitting on the bottom edge. Even indices fill
     * from the left and odd ones from the right. With width 1000, padding 100 and four buttons,
     * the spans are 0–100, 900–1000, 100–200 and 800–900.
     */
    private void layoutBounds(int width, int height, float padding) {
        float left = 0;
        float right = 0;

        bounds.clear();

        for (int i = 0; i < buttons.size(); i++) {
            if (i % 2 > 0) { // odd tiles fill in from the right edge
                float newRight = right + padding;
                bounds.add(new RectF(
                        width - newRight,
                        height - FLVars.getRowSize(),
                        width - right,
                        height));
                right = newRight;
            } else {
                bounds.add(new RectF(
                        left,
                        height - FLVars.getRowSize(),
                        left + padding,
                        height));
                left += padding;
            }
        }
        // This is recomputed on every layout, so the swipe travel follows the current row size.
        slideDistance = FLVars.getRowSize() / 3;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // data must already be bound by bindData, because it is dereferenced here for keySize and
        // resetAll.
        layoutBounds(w, h, data.keySize);
        data.resetAll();
    }

    // cross-fade each tile's icon into its alternate while a swipe direction animates
    @Override
    protected void onDraw(Canvas canvas) {
        // bounds drives the loop, so main buttons beyond the laid-out count are not drawn.
        for (int i = 0; i < bounds.size(); i++) {
            KeyState main = buttons.get(i);
            KeyState alt = altButtons.get(i);

            TextKeyDrawable d1 = main.icon;
            TextKeyDrawable d2 = alt.icon;
            Rect b = FleksyUtils.squareRectFrom(bounds.get(i), 1f);

            if (d1 != null) {
                // Inactive keys scale their alpha by their own offset. For example, 0.5 gives 127.
                float offset = inputState.isKeyActive(main.type) ? 1 : main.offset;
                int alpha = (int) (255 * offset);

                d1.setBounds(b);
                d1.fitTextScale(1f);

                // The cross-fade applies only to the tile whose alternate matches the current
                // swipe direction.
                if (alt.type == direction && d2 != null && direction != KeyType.UNDEFINED) {
                    // With progress 0.6 the alternate gets alpha 153 and the main icon 255 − 153 =
                    // 102, clamped at 0.
                    int progress = (int) (255 * this.progress);
                    d1.setAlpha(Math.max(0, alpha - progress));
                    d2.setAlpha(progress);

                    // The alternate is shifted vertically by offset while keeping the main icon's
                    // width.
                    d2.setBounds(b.left, (int) (b.top + this.offset), b.right,
                            (int) (b.bottom + this.offset));
                    d2.fitTextScale(1f);

                    d1.draw(canvas);
                    d2.draw(canvas);
                } else {
                    d1.setAlpha(alpha);
                    d1.draw(canvas);
                }
            }
        }
    }

    public KeyboardLayout getData() {
        return data;
    }

    public boolean isAnimating() {
        return animatorSet.isRunning();
    }

    public int getID() {
        return data.keyboardId;
    }

    public boolean isSameData(KeyboardLayout layout) {
        // A null data always counts as different, so the first bindData always binds. Layouts
        // match only on both keyboardId and multiRow.
        return data != null && data.keyboardId == layout.keyboardId
                && data.multiRow == layout.multiRow;
    }

    public boolean bindData(KeyboardLayout layout) {
        if (!isSameData(layout)) {
            // The old layout's handler is cleared so it stops sending key updates to this view.
            if (data != null) {
                data.keyHandler = null;
            }

            // Returns true only when a new layout was attached and the tiles were refreshed.
            data = layout;
            data.keyHandler = this;

            refreshTiles();
            invalidate();
            return true;
        }
        return false;
    }

    public void refreshTiles() {
        // i counts children across all rows. Assignment stops once all 45 children are used. For
        // example, rows of 10, 9 and 7 keys fill 26 children and clear the other 19.
        int i = 0;
        for (List<KeyImpl> row : data.rows) {
            int j = 0;
            while (j < row.size() && i < getChildCount()) {
                KeyImpl key = row.get(j);
                ((TileView) getChildAt(i)).setData(key);
                i++;
                j++;
            }
        }
        while (i < getChildCount()) {
            ((TileView) getChildAt(i)).setData(null);
            i++;
        }
        // This uses the current size, which is 0 before the first layout. onSizeChanged repeats
        // it.
        layoutBounds(getWidth(), getHeight(), data.keySize);
    }

    /**
     * On an active press, the left and right neighbours are shown as child tiles when held, or
     * during a swipe on a single-row layout. The key's own tile always updates.
     */
    public void animateTile(boolean active, boolean clicked, boolean swipe, KeyImpl key) {
        if (key == null) return;

        if (active) {
            if (shouldShowTile(key.getLeftKey(), swipe && !data.multiRow)) {
                setTileState(key.getLeftKey(), true, clicked, active);
            }
            if (shouldShowTile(key.getRightKey(), swipe && !data.multiRow)) {
                setTileState(key.getRightKey(), true, clicked, active);
            }
        }

        setTileState(key, false, clicked, active);
    }

    public void animateTileGroup(boolean active, boolean clicked, boolean grid,
                                 boolean swipe, KeyImpl key) {
        // grid is forced off on small screens before any tile is animated.
        grid = !DeviceUtils.isSmallScreen() && grid;

        if (key == null) {

            return;
        }

        if (active) {
            if (shouldShowTile(key.getLeftKey(), swipe && !data.multiRow)) {

                animateTileView(key.getLeftKey(), true, clicked, grid, active);
            }
            if (shouldShowTile(key.getRightKey(), swipe && !data.multiRow)) {

                animateTileView(key.getRightKey(), true, clicked, grid, active);
            }
        }

        animateTileView(key, false, clicked, grid, active);
    }

    private void setTileState(KeyImpl key, boolean child, boolean clicked, boolean active) {
        // Keys without a tagged child are silently skipped.
        View tile = findViewWithTag(key);
        if (tile != null) {
            ((TileView) tile).animateShow(child, clicked, active);
        }
    }

    private void animateTileView(KeyImpl key, boolean child, boolean clicked, boolean grid,
                                 boolean active) {
        View tile = findViewWithTag(key);
        if (tile != null && ((TileView) tile).hasData()) {
            ((TileView) tile).tileData.setSelected(false);
            // Any running animation is cancelled first. Whether the tile was highlighted is passed
            // on to the transition.
            boolean highlighted = ((TileView) tile).cancelRunningAnimations();

            // A click plays the transition. Otherwise the popup is hidden, with popupText passed
            // only when the tile shows a popup.
            if (clicked) {
                ((TileView) tile).animateTransition(child, highlighted, ((TileView) tile).tileData.getOriginY(),
                        ((TileView) tile).tileData.getAlpha(), active).start();
            } else {
                if (((TileView) tile).tileData.isShowPopup()) {
                    ((TileView) tile).animateHidePopup(grid, ((TileView) tile).popupText,
                            ((TileView) tile).tileData.getOriginY(), ((TileView) tile).tileData.getAlpha(),
                            active).start();
                } else {
                    ((TileView) tile).animateHidePopup(grid, null,
                            ((TileView) tile).tileData.getOriginY(), ((TileView) tile).tileData.getAlpha(),
                            active).start();
                }
            }
        }
    }

    private static boolean shouldShowTile(KeyImpl key, boolean selected) {
        return key != null && (key.isHeld() || selected);
    }

    /**
     * This layout fades out and slides by offset over 150 ms, while swapLayout fades in from the
     * opposite side over 300 ms. With getMinPopSize 40 and swipe false, this moves to −40 and
     * swapLayout starts at +40. swipe true flips both signs.
     */
    public void animateSwap(boolean grid, boolean swipe, int rowIdx, TileLayout swapLayout) {
        animatorSet.cancel();
        animatorSet = new AnimatorSet();

        int offset = -FLVars.getMinPopSize();
        if (swipe) {
            offset = -offset;
        }
        // Both layouts are made visible and their keys shown before the animations start.
        showView();
        data.showKeys();
        alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        alphaAnimator.setDuration(150L);
        translateAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, offset);
        translateAnimator.setDuration(150L);
        // At the end, setActive(true) hides this layout.
        animatorSet.addListener(new ShowEndListener(this));
        AnimatorSet outgoing = animatorSet;
        Animator[] animators = new Animator[3];
        animators[0] = alphaAnimator;
        animators[1] = translateAnimator;

        // the incoming layout slides in from the opposite side
        int startOffset = -offset;
        swapLayout.animatorSet.cancel();
        swapLayout.animatorSet = new AnimatorSet();
        swapLayout.showView();
        swapLayout.data.showKeys();
        float startX = startOffset;
        swapLayout.alphaAnimator = ObjectAnimator.ofFloat(swapLayout, "alpha", 0f, 1f);
        swapLayout.alphaAnimator.setDuration(300);
        swapLayout.translateAnimator = ObjectAnimator.ofFloat(swapLayout, "translationX", startX, 0);
        swapLayout.translateAnimator.setDuration(300);
        swapLayout.animatorSet.playTogether(swapLayout.alphaAnimator, swapLayout.translateAnimator);
        // When the fade-in ends, setActive(false) keeps swapLayout visible and resets its alpha
        // and translation.
        swapLayout.animatorSet.addListener(new HideEndListener(swapLayout));
        animators[2] = swapLayout.animatorSet;
        // The partner's set is nested inside this one, so the outer end listener fires only after
        // the 300 ms fade-in completes.
        outgoing.playTogether(animators);
        animatorSet.start();
    }

    /**
     * true means this layout was swapped out and is hidden, while false shows it. Either way
     * pressed keys are cleared and the alpha and translation left by animateSwap are reset.
     */
    public void setActive(boolean active) {
        if (active) {
            hideView();
        } else {
            showView();
        }

        data.setKeysPressed(false);
        setAlpha(1f);
        setTranslationX(0f);
    }

    public void setHardwareLayer(boolean enabled) {
        setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
    }

    public void showView() {
        setDrawingCacheEnabled(false);
        setVisibility(View.VISIBLE);
    }

    public void hideView() {
        // The hardware layer is dropped and the drawing cache enabled before the view goes
        // invisible.
        setHardwareLayer(false);
        data.showKeys();
        setDrawingCacheEnabled(true);
        setVisibility(View.INVISIBLE);
    }

    public void propagateUpdate(int newID) {
        // The view is hidden unless the new ID matches this layout and the layout is single-row.
        if (newID != getID() || data.multiRow) {
            hideView();
        }

        // Every key is then passed through the handler. After bindData that handler is this view,
        // so each key reaches setKeyIndex.
        if (data.hasHandler()) {
            for (List<KeyImpl> row : data.rows) {
                for (KeyImpl key : row) {
                    data.keyHandler.setKeyIndex(key, newID);
                }
            }
        }
    }

    public void invalidateParent() {
        ViewParent parent = getParent();
        // Only a KeyboardContainer parent is invalidated. Any other parent is left alone.
        if (parent instanceof KeyboardContainer) {
            ((KeyboardContainer) parent).invalidate();
        }
    }

    @Override
    public void resetKey(KeyImpl key) {
        View view = findViewWithTag(key);
        if (view != null) {
            TileView tileView = (TileView) view;
            if (tileView.hasData() && tileView.tileData.isShowPopup()) {
                // resetKey only hides the popup window, whereas clearKey detaches it.
                tileView.popupWindow.hide();

            }
        }
    }

    @Override
    public void clearKey(KeyImpl key) {
        View view = findViewWithTag(key);
        if (view != null) {
            TileView tileView = (TileView) view;
            if (tileView.hasData() && tileView.tileData.isShowPopup()) {
                tileView.popupWindow.detach();
            }
        }
    }

    @Override
    public void setKeyStates(KeyImpl key, boolean upperCase, boolean animate) {
        View view = findViewWithTag(key);
        if (view != null) {
            key.updateCase(upperCase, animate, (TileView) view);
        }
    }

    @Override
    public void setKeyEnabled(KeyImpl key, boolean insensitive, boolean updateView) {
        View view = findViewWithTag(key);
        if (view != null) {
            ((TileView) view).computePopOffset(insensitive, updateView);
        }
    }

    @Override
    public void setKeyHighlight(KeyImpl key, boolean hideOthers, boolean clearEditBuffer) {
        View view = findViewWithTag(key);
        if (view != null) {
            key.refreshCase(hideOthers, clearEditBuffer, (TileView) view);
        }
    }

    @Override
    public void setKeyVisible(KeyImpl key, boolean visible) {
        View view = findViewWithTag(key);
        // Only selected keys are handled. The scale target is 0 when visible, otherwise the tile's
        // current alpha, and the key is then deselected.
        if (view != null && key.isSelected()) {
            TileView tileView = (TileView) view;
            if (tileView.hasData()) {
                float f = visible ? 0.0f : tileView.tileData.getAlpha();
                tileView.animatorSet.cancel();
                tileView.createScaleAnimator(f);
                tileView.tileData.setSelected(false);
            }

        }
    }

    @Override
    public void setKeyBounds(KeyImpl key, int color, int x, int y) {
        View view = findViewWithTag(key);
        if (view != null) {
            TileView tileView = (TileView) view;
            // The popup text is recoloured only while a popup is shown. applyColors then uses the
            // given position.
            tileView.setTileColor(color);
            if (tileView.hasData() && tileView.tileData.isShowPopup()) {
                tileView.popupText.setTileColor(color);
            }
            tileView.applyColors(x, y);
        }
    }

    @Override
    public void setKeyFlags(KeyImpl key, boolean child, boolean clicked, boolean active) {
        View view = findViewWithTag(key);
        // The tile is first shown as a non-child. setTileState then runs animateShow again with
        // the caller's child flag.
        if (view != null && key.isSelected()) {
            ((TileView) view).animateShow(false, clicked, active);
            setTileState(key, child, clicked, active);
        }
    }

    @Override
    public void setKeyIndex(KeyImpl key, int newID) {
        // Held keys keep their state. The others recompute their pop offset, marked current only
        // when newID matches this layout.
        if (!key.isHeld()) {
            View view = findViewWithTag(key);
            if (view != null) {
                ((TileView) view).computePopOffset(true, newID == getID());
            }
        }
    }

    @Override
    public void animateKey(KeyImpl key, boolean visible, boolean current) {
        View view = findViewWithTag(key);
        if (view != null) {
            ((TileView) view).computePopOffset(visible, current);
        }
    }

    @Override
    public void setKeyPosition(KeyImpl key, int x, int y) {
        View view = findViewWithTag(key);
        if (view != null) {
            ((TileView) view).applyColors(x, y);
        }
    }

    @Override
    public void setKeyRowIndex(KeyImpl key, int rowIndex) {
        View view = findViewWithTag(key);
        if (view != null) {
            TileView tileView = (TileView) view;
            tileView.animateColor(rowIndex);
            if (tileView.hasData() && tileView.tileData.isShowPopup()) {
                tileView.popupText.animateColor(rowIndex);
            }
        }
    }

    @Override
    public int getKeyIndex(KeyImpl key, String word, int length, boolean updateView) {
        View view = findViewWithTag(key);
        // Returns −1 when the key has no tile in this layout.
        return view != null ? key.selectMapped(word, length, updateView, (TileView) view) : -1;
    }
}
