/*
 * Loads theme definitions from the themes.json and chameleon.json assets into name-keyed maps and
 * keeps one KeyboardTheme object that setTheme re-parses in place, so callers holding
 * getCurrentTheme see each switch. Color lookups go through the current theme with resource
 * fallbacks. The rainbow, twinkle and chameleon extras derive colors on demand from the theme's
 * gradient, its tile color or a drawable's accent color. The chameleon path rewrites the theme's
 * color map and gradient directly, and both setTheme and applyColors reset colorWheel's light or
 * dark state afterwards. fitImageRect places the theme's background bitmap inside given bounds
 * according to the theme's position setting.
 */
package com.sylato.fleksy.candy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.gesture.ColorUtils;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.ExtensionManager;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.KeyboardTheme;
import com.sylato.fleksy.utils.billing.InventoryManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hub class for managing themes, colors, and images.
 */
public class ThemeManager {
    /**
     * Process-wide single instance, created lazily under the class lock in getInstance.
     */
    private static ThemeManager instance = null;

    /**
     * Never replaced: setTheme and applyColors mutate this object, so references handed out by
     * getCurrentTheme stay current.
     */
    private final KeyboardTheme theme;
    /**
     * Maps each theme name to its JSON definition, filled once from the top-level keys of
     * themes.json.
     */
    private HashMap<String, JSONObject> themes = new HashMap<>();
    /**
     * Maps each camo name to its JSON entry, whose color array applyChameleonColors reads.
     */
    private HashMap<String, JSONObject> chameleonThemes = new HashMap<>();

    private final String themesFileName = "themes.json";
    private final String chameleonFileName = "chameleon.json";
    /**
     * Empty means no chameleon colors have been applied yet; updateChameleon clears it whenever
     * the current theme is not a chameleon theme, so switching back applies colors again.
     */
    private String currentCamoName = "";

    private Context context;
    private Resources resources;
    private ExtensionManager settings;
    private JSONObject themesJson;

    /**
     * Channel state stepped by getRainbowColor; its light or dark state is reset whenever the
     * gradient changes.
     */
    private ColorUtils colorWheel = new ColorUtils();

    /**
     * setTheme assigns this before parsing the new theme, so after a switch it holds the free
     * check of the theme that was current just before.
     */
    private boolean lockFlag;

    /**
     * Seven groups of theme color keys, one per resource array in loadColorArrays; applyColors
     * pairs group i with element i of the light or dark modern color array.
     */
    private final ArrayList<String[]> colorArrayNames = new ArrayList<>();


    private ThemeManager(Context context) {

        // Keeping the application context means the singleton never retains the Activity or
        // Service that first called getInstance.
        this.context = context.getApplicationContext();
        settings = ExtensionManager.getInstance(this.context);

        resources = this.context.getResources();
        loadColorArrays();
        // themes must be filled before the KeyboardTheme below is built from its Jet Black entry,
        // and lockFlag depends on that theme, so these steps cannot be reordered.
        themesJson = loadThemes(themesFileName, themes);
        loadThemes(chameleonFileName, chameleonThemes);
        theme = new KeyboardTheme(themes.get("Jet Black"), "Jet Black", this.context);
        lockFlag = !isFreeTheme();

    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static ThemeManager getInstance(Context context) {
        synchronized (ThemeManager.class) {
            if (instance == null) instance = new ThemeManager(context);
            return instance;
        }
    }

    private void loadColorArrays() {
        // This order fixes the group indexes that applyColors matches against light_modern and
        // dark_modern, so it must stay aligned with those arrays.
        int[] arrays = {
                R.array.modern_home,
                R.array.modern_key,
                R.array.modern_btn,
                R.array.modern_shade,
                R.array.modern_tile,
                R.array.modern_dim,
                R.array.modern_swipe
        };

        for (int i = 0; i<arrays.length; i++) {
            String[] colors = resources.getStringArray(arrays[i]);
            colorArrayNames.add(colors);
        }
    }

    /**
     * Copies each top-level key of the asset's JSON object into map and returns the whole object.
     * On a JSONException it logs the error and returns null, and map keeps any entries already
     * copied.
     */
    private JSONObject loadThemes(String name, HashMap<String, JSONObject> map) {
        JSONObject json = null;
        try {
            json = new JSONObject(FleksyUtils.readAsset(context, name));
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getJSONObject(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public final JSONObject getThemesJson() {
        return themesJson;
    }

    /**
     * Resolves the string resource as a theme name and returns it only if themes.json defines that
     * name; otherwise it returns an empty string.
     */
    public final String getThemeStringOrEmpty(int id) {
        String theme = context.getString(id);
        return themes.containsKey(theme) ? theme : "";
    }

    /**
     * Returns false without any change for null, for the already active name, or for a name that
     * themes.json lacks. Otherwise it re-parses the shared theme object in place. A parse
     * exception is only logged, and the method still recomputes the color wheel's light state from
     * the gradient and returns true.
     */
    public final boolean setTheme(String name) {
        if (name == null || name.equals(theme.themeId) || themes.get(name) == null)
            return false;
        lockFlag = !isFreeTheme();
        try {
            theme.parse(themes.get(name), name, context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean isLight = ColorUtils.isLight(theme.gradientColors);
        colorWheel.applyState(isLight);

        return true;

    }

    /**
     * Falls back to the device default theme when the billing inventory does not own a SKU
     * matching the current theme id. commit writes the preference synchronously before the switch,
     * and setTheme does nothing if the default is already active.
     */
    public final void restoreTheme(SharedPreferences preferences, Context context) {
        InventoryManager billing = InventoryManager.getInstance(context);

        if (!billing.ownsSku(theme.themeId)) {
            String defaultTheme;
            if (DeviceUtils.isMeizu())
                defaultTheme = context.getString(R.string.theme_name_meizu_white);
            else
                defaultTheme = "Jet Black";
            preferences.edit().putString(context.getString(R.string.themes_key), defaultTheme).commit();
            setTheme(defaultTheme);
        }

    }

    public final KeyboardTheme getCurrentTheme() {
        return theme;
    }

    /**
     * Looks up the theme color whose key is the text of the string resource. A missing key or a
     * stored value of 0 falls through to resources.getColor with the same id, and a result that is
     * still 0 becomes the invisible color. Because 0 counts as missing, a theme color of fully
     * transparent black is never returned as is.
     */
    public final int getThemeColor(int id) {
        int color = 0;
        try {
            String key = resources.getString(id);
            color = theme.hasColor(key) ? theme.colors.get(key).intValue() : 0;
        } catch (Exception ignored) {
        } finally {
            // Fall back to the resource color when the theme has none
            if (color == 0) {
                try {
                    color = resources.getColor(id);
                } catch (Exception ignored) {
                }
            }
        }

        return color == 0 ? resources.getColor(R.color.invisible) : color;
    }

    /**
     * Decodes an image from the WebStore/images asset folder and returns null if opening or
     * decoding fails.
     */
    public final Bitmap loadImage(String assetName) {
        Bitmap image = null;
        AssetManager assets = context.getAssets();
        String path = "WebStore/images/" + assetName;
        InputStream ims = null;
        try {
            ims = assets.open(path, AssetManager.ACCESS_STREAMING);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each dimension, so an 800x600 asset decodes to a 400x300
            // bitmap.
            options.inSampleSize = 2;
            image = BitmapFactory.decodeStream(ims, null, options);
        } catch(Exception e) {
            com.a.a.d.a(e);
            e.printStackTrace();
        } finally {
            if (ims != null) {
                try {
                    ims.close();
                } catch (Exception ignored) {
                }
            }
        }
        return image;
    }

    /**
     * Returns the theme's own array rather than a copy, so writes by the caller change the theme's
     * gradient.
     */
    public final int[] getThemeColors() {
        return theme.gradientColors;
    }

    /**
     * Returns a top and bottom color pair: the pressed state uses the bg1 colors and the idle
     * state uses the bg2 colors.
     */
    public final int[] getGhostColors(boolean isPressed) {
        if (!isPressed) {
            return new int[] {resources.getColor(R.color.ghost_top_bg2), resources.getColor(R.color.ghost_btm_bg2)};
        }
        return new int[] {resources.getColor(R.color.ghost_top_bg1), resources.getColor(R.color.ghost_btm_bg1)};
    }

    /**
     * Returns 0 unless the theme's extra is the rainbow one or the rainbow extension is active.
     * Each call otherwise moves one of three channels by 25 toward its bound; the channels go to
     * Color.rgb as red, green and blue, so repeated calls cycle the color.
     */
    public final int getRainbowColor() {
        int color = 0;
        boolean isLight;

        String rainbow = context.getString(R.string.extra_rainbow);
        if ((theme.extraData != null && theme.extraData.equalsIgnoreCase(rainbow)) || settings.isActive(R.string.extension_key_rainbow)) {

            isLight = ColorUtils.isLight(theme.gradientColors);
            // Both bounds depend on whether the current gradient counts as light.
            int max = ColorUtils.getAlphaForState(isLight);
            int min = ColorUtils.getShadowForState(isLight);

            // Step one channel by 25 depending on which channels have reached the maximum
            colorWheel.highlighted = false;
            colorWheel.selected = false;
            colorWheel.pressed = false;
            if (colorWheel.alpha >= max) {
                colorWheel.highlighted = true;
            }
            if (colorWheel.shadowAlpha >= max) {
                colorWheel.selected = true;
            }
            if (colorWheel.highlightAlpha >= max) {
                colorWheel.pressed = true;
            }

            // Example: red at max, green below max and blue above min lowers blue by 25. Once blue
            // is at or below min, green rises by 25 per call until it reaches max, and then red
            // starts falling.
            if (colorWheel.highlighted) {
                if (colorWheel.selected) {
                    colorWheel.alpha -= 25.0F;
                } else if (colorWheel.highlightAlpha <= min) {
                    colorWheel.shadowAlpha += 25.0F;
                } else {
                    colorWheel.highlightAlpha -= 25.0F;
                }
            } else if (colorWheel.selected) {
                if (colorWheel.pressed) {
                    colorWheel.shadowAlpha -= 25.0F;
                } else if (colorWheel.alpha <= min) {
                    colorWheel.highlightAlpha += 25.0F;
                } else {
                    colorWheel.alpha -= 25.0F;
                }
            } else if (colorWheel.pressed) {
                if (colorWheel.highlighted) {
                    colorWheel.highlightAlpha -= 25.0F;
                } else if (colorWheel.shadowAlpha <= min) {
                    colorWheel.alpha += 25.0F;
                } else {
                    colorWheel.shadowAlpha -= 25.0F;
                }
            } else {
                // When no channel is at max, stepping is left to forwardLoop with the same bounds.
                colorWheel.forwardLoop(max, min);
            }

            color = Color.rgb((int) colorWheel.alpha, (int) colorWheel.shadowAlpha, (int) colorWheel.highlightAlpha);
        }

        return color;
    }

    /**
     * Returns 0 unless the theme's extra is twinkle and the rainbow extension is off, so rainbow
     * takes precedence. Otherwise it brightens the tile color by one random amount from 0 to 49,
     * added to every channel.
     */
    public final int getTwinkleColor() {

        int color = 0;

        String twinkle = context.getString(R.string.extra_twinkle);
        if ((theme.extraData != null && theme.extraData.equalsIgnoreCase(twinkle)) && !settings.isActive(R.string.extension_key_rainbow)) {
            int colorTile = getThemeColor(R.string.theme_tile);
            int random = colorWheel.random.nextInt(50);

            int red		= Color.red(colorTile) + random;
            int green	= Color.green(colorTile) + random;
            int blue	= Color.blue(colorTile) + random;

            // Each channel is clamped at 255; for example, tile (240, 100, 30) with a random 20
            // gives (255, 120, 50).
            if (red > 255) red = 255;
            if (green > 255) green = 255;
            if (blue > 255) blue = 255;

            color = Color.rgb(red, green, blue);

        }

        return color;
    }

    /**
     * camoName must not be null. Passing the same camo name again does nothing, so colors are
     * recomputed only when the camo changes. A name with an entry in chameleon.json uses that
     * entry's colors; any other name falls back to the drawable's accent color as a one-color
     * gradient.
     */
    public final void updateChameleon(String camoName, Drawable drawable) {

        String chameleon = context.getString(R.string.extra_chameleon);
        if (!(theme.extraData != null && theme.extraData.equalsIgnoreCase(chameleon))) {
            currentCamoName = "";
            return;
        }

        if (!camoName.equals(currentCamoName)) {
            currentCamoName = camoName;

            if (!applyChameleonColors()) {
                int color = ColorUtils.getBitmapAccentColor(drawable);
                applyColors(color);
            }
        }
    }

    /**
     * Returns true only after applying the current camo entry's color array; a missing entry or a
     * JSONException gives false, and the caller then uses the accent color. Only JSONException is
     * caught, so an unparseable color string makes Color.parseColor throw IllegalArgumentException
     * to the caller.
     */
    private boolean applyChameleonColors() {

        if (chameleonThemes.containsKey(currentCamoName)) {
            try {
                JSONArray colorsJson = chameleonThemes.get(currentCamoName).getJSONArray(context.getString(R.string.theme_camo_colors));

                int[] colors = new int[colorsJson.length()];

                for (int i=0; i<colorsJson.length(); i++) {
                    colors[i] = Color.parseColor(colorsJson.getString(i));
                }

                applyColors(colors);

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Only keys the theme already defines are overwritten; keys it lacks are not added. The loop
     * stops at the shorter of the seven key groups and the modern color array, so extra elements
     * on either side are ignored.
     */
    private void applyColors(int ...colors) {
        boolean isLight = ColorUtils.isLight(colors);

        // Grab local array values
        int[] modern_arr = resources.getIntArray(isLight ?
                R.array.light_modern :
                R.array.dark_modern);

        // Parse resource strings and replace theme colors with chameleon values
        for (int i=0; i<colorArrayNames.size() && i<modern_arr.length; i++) {
            String[] stringArray = colorArrayNames.get(i);
            int newColor = modern_arr[i];
            for (int j=0; j<stringArray.length; j++) {
                String key = stringArray[j];
                if (theme.hasColor(key))
                    theme.colors.put(key, newColor);
            }
        }

        colorWheel.applyState(isLight);
        // The passed colors become the gradient itself, so a single accent color yields a
        // one-element gradient.
        theme.gradientColors = colors;
    }

    /**
     * Returns the passed bounds object itself when there is no image, and an unchanged copy when
     * the position is none of scale, center or fit. Otherwise the result says where the background
     * bitmap should be drawn, and it may extend past bounds.
     */
    public final Rect fitImageRect(Rect bounds) {
        if (hasImage()) {
            Rect temp = new Rect(bounds);
            float scale;

            int w = theme.backgroundImage.getWidth();
            int h = theme.backgroundImage.getHeight();

            if (theme.backgroundPosition.equals(context.getString(R.string.image_scale))) {
                // Scale mode fits the image to the shorter side of bounds and centers it; square
                // bounds count as wide. Example: bounds 1080x400 and an image of 500x250 give
                // scale 400/250 = 1.6, an 800x400 image, and 140 pixels of margin on the left and
                // on the right.
                if (Math.max(bounds.width(), bounds.height()) == bounds.width()) {
                    scale = 1.0F * bounds.height() / (h*1.0F);
                } else {
                    scale = 1.0F * bounds.width() / (w*1.0F);
                }

                int scaledWidth = (int) (w * scale);
                int scaledHeight = (int) (h * scale);

                int extraWidth = (int) ((bounds.width() - scaledWidth) / 2.0F);
                int extraHeight = (int) ((bounds.height() - scaledHeight) / 2.0F);

                temp.set(bounds.left + extraWidth,
                        bounds.top + extraHeight,
                        bounds.right - extraWidth,
                        bounds.bottom - extraHeight);
            } else if (theme.backgroundPosition.equals(context.getString(R.string.image_center))) {

                int centerX = bounds.centerX();
                int centerY = bounds.centerY();

                int left = centerX - w/2;
                // Center mode keeps the bitmap's own size; only the top is clamped to bounds.top,
                // and the other edges may fall outside.
                int top = Math.max(centerY - h/2, bounds.top);
                int right = centerX + w/2;
                int bottom = centerY + h/2;

                temp.set(left, top, right, bottom);

            } else if (theme.backgroundPosition.equals(context.getString(R.string.image_fit))) {
                // Fit mode takes the larger ratio so the image covers both dimensions; when the
                // scaled height exceeds bounds, the image is pinned to the top. Example: bounds
                // 1080x400 and an image of 540x540 give scale 2, so a 1080x1080 image runs from
                // bounds.top down 1080 pixels.
                scale = Math.max(1.0F*bounds.width()/(w*1.0F), 1.0F*bounds.height()/(h*1.0F));

                int scaledWidth = (int) (w * scale);
                int scaledHeight = (int) (h * scale);

                int centerX = bounds.centerX();
                int centerY = bounds.centerY();

                boolean topAligned = (scaledHeight > bounds.height());

                int left = centerX - scaledWidth/2;
                int top = topAligned ? bounds.top : centerY - scaledHeight/2;
                int right = centerX + scaledWidth/2;
                int bottom = topAligned ? bounds.top + scaledHeight : centerY + scaledHeight/2;

                temp.set(left, top, right, bottom);
            }
            bounds = temp;
        }
        return bounds;
    }

    public final String getString(int id) {
        return resources.getString(id);
    }

    /**
     * True if either the stored flag or the current theme fails the free check.
     */
    public final boolean isLocked() {
        return lockFlag || !isFreeTheme();
    }

    /**
     * A theme counts as free unless its color map defines the key named by the theme_crack string.
     */
    public final boolean isFreeTheme() {

        String[] colors = {
                context.getString(R.string.theme_crack)
        };

        for (String color : colors) {
            if (theme.hasColor(color))
                return false;
        }

        return true;
    }

    public final boolean hasImage() {
        return theme.backgroundImage != null;
    }

    public final float getImageOpacity() {
        return theme.imageAlpha;
    }

    public final Bitmap getImage() {
        return theme.backgroundImage;
    }
}
