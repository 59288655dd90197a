/*
 * Static helpers that ask the Android runtime about the device and this app: build model and
 * manufacturer, package version, display size and configuration, the owner's profile name, input
 * method state, SDK level and heap limit. Other helpers turn legacy integer settings into ordinals
 * of the keyboard layout, alpha and size enums. getPartnerName combines the InventoryManager store
 * checks with the manufacturer list check. The only state is the lowercased manufacturer, read
 * once when the class loads.
 */
package com.sylato.fleksy.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.sylato.fleksy.api.KeyboardAlpha;
import com.sylato.fleksy.api.KeyboardLayout;
import com.sylato.fleksy.api.KeyboardSize;
import com.sylato.fleksy.utils.billing.InventoryManager;

import java.util.Arrays;

public final class DeviceUtils {

    /**
     * Read once at class initialisation and lowercased, so isPartnerDevice can compare it with
     * FLVars.partnerDevices; a null MANUFACTURER becomes an empty string.
     */
    private static String manufacturer = (Build.MANUFACTURER == null) ? "" : Build.MANUFACTURER.toLowerCase();

    public static boolean isKnownDevice() {
        // Matching is by substring on the lowercased model, so any model string containing "nexus
        // 4" or "gt-n7100" counts, and any tablet counts regardless of model.
        final String model = Build.MODEL.toLowerCase(); // @N7100 "samsung GT-N7100" @4 LG Nexus 4
        final boolean isKnownDevice = model.contains("nexus 4") || model.contains("gt-n7100") || isTablet();
        return isKnownDevice;
    }

    /**
     * Falls back to -1 when getPackageInfo could not read this package.
     */
    public static int getVersionCode(Context c) {
        PackageInfo pInfo = getPackageInfo(c);
        int version = -1;
        if (pInfo != null) version = pInfo.versionCode;
        return version;
    }

    /**
     * Falls back to "n/a" when getPackageInfo could not read this package.
     */
    public static String getVersionName(Context c) {
        PackageInfo pInfo = getPackageInfo(c);
        String versionName = "n/a";
        if (pInfo != null) versionName = pInfo.versionName;
        return versionName;
    }

    /**
     * Looks up this app's own package with no extra flags; a NameNotFoundException is printed and
     * null is returned, which the two version getters replace with their defaults.
     */
    private static PackageInfo getPackageInfo(Context c) {
        PackageInfo pInfo = null;
        try {
            PackageManager manager = c.getPackageManager();
            pInfo = manager.getPackageInfo(c.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return pInfo;
    }

    public static String getPackageName2(Context context) {
        return context.getPackageName();
    }

    /**
     * @param context Context if you have one
     * @return the package-qualified file download progress action, or an empty string without a context
     */
    public static String getFileDownloadAction(Context context) {
        return context == null ? "" : context.getPackageName() + ".FILE_DOWNLOAD_PROGRESS_EVENT";
    }

    public static int getDisplayWidth(Context context) {
        return getDisplaySize(context, true);
    }

    public static int getDisplayHeight(Context context) {
        return getDisplaySize(context, false);
    }

    /**
     * Returns the Display size using WindowManager. If @widthByHeight is true it will return the width of the device.
     * Otherwise the height.
     *
     * @param context      The context
     * @param widthByHeight true for the width, false for the height
     * @return the display size
     */
    private static int getDisplaySize(Context context, boolean widthByHeight) {
        // Display.getSize reports pixels for the current rotation, so width and height swap when
        // the device turns.
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return widthByHeight ? size.x : size.y;
    }

    public static String[] getOwnerName(Context context) {
        // Empty defaults mean a part stays "" when the profile has no name or only one word.
        return getOwnerNameParts(context, "", "");
    }

    /**
     * Reads the display name of the device owner's profile contact and splits it on single spaces;
     * the first token replaces the first name and the second the last name, and further tokens are
     * dropped. For "A B C" the result is {"A", "B"}; for "A" it is {"A", lastName}. Null defaults
     * are turned into "".
     */
    public static String[] getOwnerNameParts(Context context, String firstName, String lastName) {
        firstName = (firstName == null) ? "" : firstName;
        lastName = (lastName == null) ? "" : lastName;
        String[] result = {firstName, lastName};

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract
                .CommonDataKinds.Phone.DISPLAY_NAME};
        // The cursor can be null, in which case the defaults are returned untouched.
        Cursor cur = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, projection, null, null, null);
        if (cur != null) {
            try {
                if (cur.moveToFirst()) {
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    //Get name
                    if (name != null) {
                        // Splitting on one space keeps empty tokens between repeated spaces, so "
                        // X" gives {"", "X"}.
                        String[] contactNameParts = name.split(" ");
                        if (contactNameParts.length > 0) {
                            result[0] = contactNameParts[0];
                        }
                        if (contactNameParts.length > 1) {
                            result[1] = contactNameParts[1];
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                // The cursor is closed even when reading throws; the exception is swallowed, so
                // the caller gets the defaults or whatever was set before the failure.
                cur.close();
            }
        }
        return result;
    }

    public static boolean isSmallScreen() {
        // Uses the system resources, so the metrics describe the whole display rather than an app
        // window.
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Pixels are converted to dp and rounded to the nearest integer: 480 px at density 1.5
        // gives 320 dp.
        int dpWidth = (int) (dm.widthPixels / dm.density + 0.5);
        int dpHeight = (int) (dm.heightPixels / dm.density + 0.5);
        // Both limits must hold: 320 x 426 dp is small, while 320 x 480 dp is not, because 480
        // exceeds 240 + 186 = 426.
        return (dpWidth <= 320 && dpHeight <= 240 + 186);
    }

    public static boolean isTabletWidth600() {
        Configuration config = Resources.getSystem().getConfiguration();
        // smallestScreenWidthDp is the shorter side in dp and does not change with rotation.
        return config.smallestScreenWidthDp >= 600;
    }

    public static boolean isTabletWidth720() {
        Configuration config = Resources.getSystem().getConfiguration();
        return config.smallestScreenWidthDp >= 720;
    }

    public static boolean isTablet() {
        // Any smallest width of 720 dp also passes the 600 dp test, so the result is true for
        // every smallest width of 600 dp or more.
        return isTabletWidth600() || isTabletWidth720();
    }

    public static boolean isLandscape() {
        Configuration config = Resources.getSystem().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isCompactScreen() {
        return isSmallScreen();
    }

    public static boolean isPartnerDevice() {
        // The manufacturer must equal a list entry exactly and case-sensitively, so only lowercase
        // entries can match.
        return Arrays.asList(FLVars.partnerDevices).contains(manufacturer);
    }

    public static boolean isMeizu() {
        String manufacturer = Build.MANUFACTURER;
        // Unlike the cached field, this reads MANUFACTURER on every call and matches "meizu" as a
        // substring.
        return manufacturer == null ? false : manufacturer.toLowerCase().contains("meizu");
    }

    public static boolean isPreJellyBeanOrTablet() {
        // True before API level 16 or on any tablet.
        return isSdkBelow(16) || isTablet();
    }

    public static boolean isSdkLollipop(int sdk) {
        // True only when the running API level is exactly 21.
        return 21 == Build.VERSION.SDK_INT;
    }

    public static boolean isJellyBeanOrLater(int sdk) {
        // ICE_CREAM_SANDWICH_MR1 is API level 15, so this is true from level 16 upward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    public static boolean isSdkBelow(int sdk) {
        // Strictly below: isSdkBelow(16) is false on API level 16 itself.
        return Build.VERSION.SDK_INT < sdk;
    }

    /**
     * A device whose app heap is under 64 MB.
     */
    public static boolean isLowEndDevice() {
        // The threshold is 67,108,864 bytes of maximum heap; a 48 MB heap counts as low end, and
        // exactly 64 MB does not.
        return Runtime.getRuntime().maxMemory() < 64L * 1024 * 1024;
    }

    /**
     * The shift, toggle and hide gestures need a device that keeps up with them.
     */
    public static boolean supportsExtendedGestures() {
        return !isLowEndDevice();
    }

    public static boolean isInputMethodEnabled(Context context) {
        // A null context reports false instead of failing.
        if (context == null) return false;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Any enabled input method whose package is this app's package counts, whichever
            // service inside the package it names.
            for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
                if (imi.getPackageName().equals(context.getPackageName())) return true;
            }
        }
        return false;
    }

    public static boolean isDefaultInputMethod(Context context) {
        if (context == null) return false;
        String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // The setting holds a "package/service" component name; including the slash keeps a
        // package such as "com.a.kb2" from matching "com.a.kb".
        return (defaultInputMethod != null) ? defaultInputMethod.startsWith(context.getPackageName()
                + "/") : false;
    }

    public static boolean isFleksyInputMethodInstalled(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Scans every installed input method, enabled or not, and compares it against one
            // fixed package name rather than this app's own.
            for (InputMethodInfo imi : imm.getInputMethodList()) {
                String packageName = imi.getPackageName();
                if (packageName != null && packageName.equals("com.sylato.fleksy.kb")) return true;
            }
        }
        return false;
    }

    /**
     * Compares the name for equality with the TextSize values and returns the matching TextSize
     * ordinal; when nothing matches, it returns the ordinal of
     * KeyboardSize.FLKeyboardSize_NOT_SET, so the number can come from either enum.
     */
    public static int keyboardSizeFromName(String name) {
        int keySizei = KeyboardSize.FLKeyboardSize_NOT_SET.ordinal();
        if (name.equals(TextSize.NORMAL.getValue())) keySizei = TextSize.NORMAL.ordinal();
        else if (name.equals(TextSize.SMALL.getValue())) keySizei = TextSize.SMALL.ordinal();
        else if (name.equals(TextSize.TINY.getValue())) keySizei = TextSize.TINY.ordinal();
        return keySizei;
    }


    public static int getLayoutOrdinal(int legacyLayout) {

        KeyboardLayout layout = KeyboardLayout.FLKeyboardLayout_NOT_SET;

        // Legacy code 4 maps to no spacebar and 5 to spacebar; every other value maps to NOT_SET.
        switch (legacyLayout) {
            case 4:
                layout = KeyboardLayout.FLKeyboardLayout_NO_SPACEBAR;
                break;
            case 5:
                layout = KeyboardLayout.FLKeyboardLayout_SPACEBAR;
                break;
            default:
                layout = KeyboardLayout.FLKeyboardLayout_NOT_SET;
                break;

        }

        return layout.ordinal();
    }

    public static int getAlphaOrdinal(int legacyAlpha) {

        KeyboardAlpha alpha = KeyboardAlpha.FLKeyboardAlpha_NOT_SET;

        // Legacy code 3 maps to transparent and 5 to full; every other value maps to NOT_SET.
        switch (legacyAlpha) {
            case 3:
                alpha = KeyboardAlpha.FLKeyboardAlpha_TRANSPARENT;
                break;
            case 5:
                alpha = KeyboardAlpha.FLKeyboardAlpha_FULL;
                break;
            default:
                alpha = KeyboardAlpha.FLKeyboardAlpha_NOT_SET;
                break;
        }
        return alpha.ordinal();
    }

    /**
     * The checks run in a fixed order and the first match wins: the two InventoryManager store
     * checks, then the manufacturer list; "NONE" is returned when none match.
     */
    public static String getPartnerName(Context context) {
        String partnerName = "NONE";

        if (InventoryManager.getInstance(context).isSprintStore()) {
            partnerName = "SPRINT";
        } else if (InventoryManager.getInstance(context).isSamsungGiftsStore()) {
            partnerName = "SAMSUNG GIFTS";
        } else if (isPartnerDevice()) {
            partnerName = "DEVICE";
        }

        return partnerName;
    }
}
