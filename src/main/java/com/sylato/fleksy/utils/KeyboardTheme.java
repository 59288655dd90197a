/*
 * Holds one keyboard theme read from JSON: colours by name, background gradient, image, alpha and
 * position, a free-form extra string, and letter and icon fonts. The constructor creates the
 * colour map and passes the JSON to parse. parse resets every parsed field to its default,
 * recycles any earlier bitmap, then fills fields from the keys it recognises. Key names are
 * compared against string resources, so those resources define the accepted format. Colour names
 * are stored lowercased, and hasColor looks them up by that name.
 */
package com.sylato.fleksy.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.candy.ThemeManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KeyboardTheme
{
    public String                 themeId;
    private String                themeName;
    public HashMap<String, Integer> colors;
    public int[]                  gradientColors;
    public Bitmap                 backgroundImage;
    public float                  imageAlpha;
    public String                 extraData;
    public String                 backgroundPosition;
    private FontType              iconFont;
    private FontType              letterFont;

    /**
     * colors must exist before parse runs, because parse clears it. Any error, including a bad
     * colour string, is printed and swallowed, leaving the defaults plus whatever keys were read
     * before the failure.
     */
    public KeyboardTheme(final JSONObject data, final String themeID, final Context context)
    {
        colors = new HashMap<>();
        themeId = themeID;
        try
        {
            parse(data, themeID, context);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void parse(final JSONObject data, final String themeID, final Context context) throws JSONException
    {
        Resources resources = context.getResources();

        // Defaults are restored first so that parsing a second JSON onto the same object keeps
        // nothing from the first; extraData falls back to "none" and imageAlpha to 1.
        gradientColors = new int[0];
        colors.clear();
        extraData = "none";
        imageAlpha = 1.0f;
        backgroundPosition = resources.getString(R.string.image_fit);
        iconFont = FontType.ICONS_KEYBOARD;
        letterFont = FontType.FLEKSY;

        // The old bitmap is recycled before its reference is dropped, which frees its pixels at
        // once, so nothing may keep drawing it after a reparse.
        if (backgroundImage != null)
        {
            backgroundImage.recycle();
            backgroundImage = null;
        }

        themeId = themeID;

        Iterator<?> topKeys = data.keys();
        while (topKeys.hasNext())
        {
            String rawKey = (String) topKeys.next();
            // Top-level keys are lowercased for comparison but read back with their original
            // spelling. Unknown keys are ignored. If two keys differ only in case, whichever is
            // visited later wins.
            String key = rawKey.toLowerCase();
            if (key.equals(context.getString(R.string.theme_name)))
            {
                themeName = data.getString(rawKey);
            } else if (key.equals(context.getString(R.string.theme_extra)))
            {
                extraData = data.getString(rawKey);
            } else if (key.equals(context.getString(R.string.theme_font)))
            {
                JSONObject font = data.getJSONObject(rawKey);
                Iterator<?> fontKeys = font.keys();
                while (fontKeys.hasNext())
                {
                    String fontName = (String) fontKeys.next();
                    String fontKey = fontName.toLowerCase();
                    if (fontKey.equals(context.getString(R.string.theme_letters)))
                    {
                        // FontManager.fromName is given a fallback: FLEKSY for letters,
                        // ICONS_KEYBOARD for icons.
                        letterFont = FontManager.fromName(font.getString(fontName), FontType.FLEKSY);
                    } else if (fontKey.equals(context.getString(R.string.theme_icon)))
                    {
                        iconFont = FontManager.fromName(font.getString(fontName),FontType.ICONS_KEYBOARD);
                    }
                }
            } else if (key.equals(context.getString(R.string.theme_colors)))
            {
                JSONObject color = data.getJSONObject(rawKey);
                Iterator<?> colorKeys = color.keys();
                while (colorKeys.hasNext())
                {
                    String colorName = (String) colorKeys.next();
                    String colorKey = colorName.toLowerCase();
                    // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
                    // IllegalArgumentException otherwise, which aborts the rest of the parse.
                    // Names are stored lowercased, so "KeyText" is later found as "keytext".
                    int colorValue = Color.parseColor(color.getString(colorName));
                    colors.put(colorKey, colorValue);
                }
            } else if (key.equals(context.getString(R.string.theme_background)))
            {
                JSONObject background = data.getJSONObject(rawKey);
                Iterator<?> bgKeys = background.keys();
                while (bgKeys.hasNext())
                {
                    String bgKey = (String) bgKeys.next();
                    // Unlike the outer and font keys, background keys are compared as written,
                    // without lowercasing.
                    if (bgKey.equals(context.getString(R.string.theme_gradient)))
                    {
                        JSONArray gradient = background.getJSONArray(bgKey);
                        // The array is sized to the JSON array, so an empty array leaves no
                        // gradient colours; each entry goes through Color.parseColor.
                        gradientColors = new int[gradient.length()];

                        for (int i = 0; i < gradient.length(); i++)
                            gradientColors[i] = Color.parseColor(gradient.getString(i));

                    } else if (bgKey.equals(context.getString(R.string.theme_image)))
                    {
                        backgroundImage = ThemeManager.getInstance(context).loadImage(background.getString(bgKey));
                    } else if (bgKey.equals(context.getString(R.string.theme_image_alpha)))
                    {
                        // Alpha arrives as a string. A non-numeric value throws
                        // NumberFormatException and ends the parse, and no range is enforced.
                        imageAlpha = Float.parseFloat(background.getString(bgKey));
                    } else if (bgKey.equals(context.getString(R.string.theme_position)))
                    {
                        backgroundPosition = background.getString(bgKey);
                    }
                }
            }
        }

    }

    public boolean hasColor(String color)
    {
        // The lookup is exact, so callers must pass the lowercased name as stored by parse.
        return colors.containsKey(color);
    }
}
