package com.sylato.fleksy.SDKImpl;

import com.sylato.fleksy.api.FLKey;
import com.sylato.fleksy.api.TouchPoint;
import com.sylato.fleksy.keyboard.Fleksy;
import com.sylato.fleksy.gifs.TileView;
import com.sylato.fleksy.ui.widgets.KeyView;
import com.sylato.fleksy.utils.FLVars;

import java.util.HashMap;

/**
 * A key of the layout with its own shown label, case, popup bubble box and left and right
 * neighbours. The label field shadows the one in FLKey, so super.label keeps the constructor label
 * while applyLabel changes only this one.
 */
public final class KeyImpl extends FLKey implements Comparable
{

    /// Position of the key that this object contains.
    private final TouchPoint origin;

    private float alpha;

    /// Keeps track of a separate position for the character popup bubble
    private int drawY;
    private int drawX;
    private int width;
    private int height;

    private boolean held = false;
    private int keyCode;
    private int group;
    private boolean showPopup = false;
    private boolean selected = false;

    private boolean uppercase = true;

    private HashMap<String, String> keyLabels;

    /**
     * String description of this object. For debugging purposes.
     */
    public final String description;

    public String label;

    private KeyImpl rightKey;
    private KeyImpl leftKey;

    public final void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public final boolean isSelected()
    {
        return selected;
    }

    public final float getAlpha()
    {
        return alpha;
    }

    public final void setAlpha(final float alpha)
    {
        this.alpha = alpha;
    }

    public final void setShowPopup(final boolean showPopup)
    {
        this.showPopup = showPopup;
    }

    public final boolean isShowPopup()
    {
        return showPopup;
    }

    // Returns the top left position of the key
    public final float getOriginX()
    {
        return origin.posX;
    }

    public final float getOriginY()
    {
        return origin.posY;
    }

    public final int getHeight()
    {
        return height;
    }

    public final int getWidth()
    {
        return width;
    }


    public final int getDrawY()
    {
        return drawY;
    }

    public final int getDrawX()
    {
        return drawX;
    }

    public final void setKeyCode(int keyCode)
    {
        this.keyCode = keyCode;
    }

    public final void setGroup(int group)
    {
        this.group = group;
    }

    public final void hold()
    {
        held = true;
    }

    public final boolean isHeld()
    {
        return held;
    }

    /**
     * Uppercase is forced when the global lowercase flag is off. The label is re-applied only when
     * the case actually changes, so repeated calls with the same case leave the view alone.
     */
    public final void updateCase(boolean uppercase, boolean forceHideCharacter, TileView view)
    {
        if (!Fleksy.lowercaseEnabled)
        {
            uppercase = true;
        }

        if (this.uppercase != uppercase)
        {
            this.uppercase = uppercase;
            applyLabel(label, forceHideCharacter, view == null ? 0 : view.getTextAlphaRatio(), view);
        }
    }

    /**
     * The map is created on the first call; putting the same key again replaces its label.
     */
    public final void putLabel(final String key, final String label)
    {
        if (keyLabels == null)
        {
            keyLabels = new HashMap<>();
        }

        keyLabels.put(key, label);
    }

    /*
     * Shows the label mapped to <code>mainLabel</code> when the key belongs to
     * <code>group</code>, otherwise hides the character. Returns the key code,
     * or -1 if nothing is shown.
     */
    public final int selectMapped(final String mainLabel, final int group, final boolean forceHideCharacter, final TileView view)
    {
        int key = -1;

        // Keys of another group are hidden and released. This path and the no-match paths below
        // use view directly, so view must not be null unless mainLabel matches the base label.
        if (group != this.group)
        {
            view.setTextAlpha(0, false);
            view.invalidate();
            view.unhighlight();
            held = false;

            return key;
        }

        // Compares with FLKey's label, which applyLabel never changes, so the key still matches
        // after its shown label changes case.
        if (mainLabel.equals(super.label))
        {
            // held must be set before applyLabel, which uses this.alpha instead of the passed
            // ratio only for held keys.
            held = true;
            key = applyLabel(super.label, forceHideCharacter, 0, view);

            return key;
        }
        else if (keyLabels == null)
        {
            view.setTextAlpha(0, false);
            view.invalidate();
            view.unhighlight();
            held = false;

            return key;
        }
        else
        {
            final String mappedLabel = keyLabels.get(mainLabel);

            if (mappedLabel == null)
            {
                view.setTextAlpha(0, false);
                view.invalidate();
                view.unhighlight();
                held = false;

                return key;
            }
            else
            {
                held = true;
                key = applyLabel(mappedLabel, forceHideCharacter, 0, view);
            }
        }

        return key;
    }

    /**
     * Unlike updateCase, this always re-applies the label, even when the case is unchanged.
     */
    public final void refreshCase(final boolean uppercase, final boolean forceHideCharacter, final TileView view)
    {
        if (!Fleksy.lowercaseEnabled)
        {
            this.uppercase = true;
        }
        else
        {
            this.uppercase = uppercase;
        }

        applyLabel(label, forceHideCharacter, view == null ? 0 : view.getTextAlphaRatio(), view);
    }

    /*
     * Sets the label of the key to <code>newLabel</code> in the current case,
     * updates the view if there is one and returns the key code.
     */
    private int applyLabel(final String newLabel, final boolean forceHideCharacter, final float textAlphaRatio, final TileView view)
    {
        // Single characters follow the current case; longer labels are kept as given
        label = (uppercase) ? newLabel.toUpperCase() : newLabel.toLowerCase();
        // For example "ß" upper-cases to "SS", so it is shown as "ß" unchanged.
        if (label.length() > 1)
        {
            label = newLabel;
        }

        // Without a view only the label is updated
        if (view == null)
        {
            return keyCode;
        }

        float alpha = 0;

        if (forceHideCharacter)
        {
            alpha = 0;
        }
        else
        {
            alpha = (held) ? this.alpha : textAlphaRatio;
        }


        if (alpha > 0)
        {
            view.highlight();
        }

        // The popup only takes the label while the key's own character is forced hidden.
        if (showPopup && forceHideCharacter)
        {
            view.getPopup().setTextAlpha(alpha, false);
            view.getPopup().setText(this.label);
            view.getPopup().invalidate();
        }

        view.setTextAlpha(alpha, false);
        view.setText(this.label);
        view.invalidate();

        if (alpha == 0)
        {
            view.unhighlight();
        }

        return keyCode;
    }

    /**
     * Set some constants that simplify using scaled positions later
     */
    public final void layout()
    {
        // The box comes from the maximum font size, not from the key's size, and is centred on the
        // key's x and y. For x = 100 and a width of 40, posX is 80.
        final int width = KeyView.scaleSmall(FLVars.getMaxFontSize());
        final int height = KeyView.scaleLarge(FLVars.getMaxFontSize());

        // The corner of painting
        origin.posX = x - (width / 2.0f);
        origin.posY = y - (height / 2.0f);

        // Dimensions of character bubble, centered over key
        if (showPopup)
        {
            // Keys without a popup keep their previous bubble box, which is zero until set. drawX
            // and drawY are truncated: x = 100.7 with width 41 gives 80.2, stored as 80.
            this.width = width;
            this.height = height;
            drawX = (int) (x - (this.width / 2.0f));
            drawY = (int) (y - (this.height / 2.0f));
        }
    }

    public final KeyImpl getLeftKey()
    {
        return leftKey;
    }

    public final KeyImpl getRightKey()
    {
        return rightKey;
    }

    public final void setLeftKey(final KeyImpl leftKey)
    {
        this.leftKey = leftKey;
    }

    public final void setRightKey(final KeyImpl rightKey)
    {
        this.rightKey = rightKey;
    }

    /**
     * Creates a key with the given label at the given position.
     *
     * @param label  initial <code>label</code> of the key. It is
     *               used as description for this object.
     * @param x      x position of the key
     * @param y      y position of the key
     * @param symbol symbol id
     */
    public KeyImpl(final String label, final float x, final float y, final int symbol)
    {
        super(label, x, y, symbol, false);
        this.label = label;
        // The case the label comes in, so that updateCase changes a lower-case label.
        uppercase = !label.equals(label.toLowerCase());

        // The origin starts at the key's centre and becomes the top-left corner only after layout.
        origin = new TouchPoint(x, y);

        description = "FLKeyImpl: " + label;
    }

    /**
     * Orders keys by their y position, then by their x position and finally
     * by their position index.
     *
     * @param obj The other key to compare against this one.
     * @return -1 if this key comes first, 1 if the given key comes first,
     * otherwise the difference of the positions.
     */
    @Override
    public final int compareTo(Object obj)
    {
        // Any argument that is not an FLKey throws ClassCastException.
        final FLKey otherKey = (FLKey)obj;

        int result = 0;

        if (y < otherKey.y)
        {
            result = -1;
        }
        else if (y > otherKey.y)
        {
            result = 1;
        }
        else
        {
            if (x < otherKey.x)
            {
                result = -1;
            }
            else if (x > otherKey.x)
            {
                result = 1;
            }
            else
            {
                // Keys at the same point order by position; equal positions compare as 0.
                result = position - otherKey.position;
            }
        }

        return result;
    }
}
