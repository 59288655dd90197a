/*
 * Stateless static helpers for key geometry, store links, toasts, screen-size scaling and dp
 * conversion, asset reading, scheduling the DiagnosticService alarm, splitting strings into
 * emoji-aware entries, date formatting and reading the profile photo. No method keeps state of its
 * own. Several read the screen class or SDK level through DeviceUtils. Store links go through
 * openStoreLink, which tries the first link and falls back to a web link. Most helpers catch their
 * own failures and return an empty or null result instead of throwing.
 */
package com.sylato.fleksy.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.billing.InventoryManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class FleksyUtils
{
    /**
     * x, y, w and h go into RectF's left, top, right and bottom slots as given, so w and h act as
     * edge coordinates, not sizes, before the rectangle is squared.
     */
    public static Rect createSquareRect(final float x, final float y, final float w, final float h, final float scale)
    {
        return squareRectFrom(new RectF(x, y, w, h), scale);
    }

    /**
     * Each float edge is cast to int, which truncates toward zero before squaring; for example a
     * left edge of 10.7 becomes 10.
     */
    public static Rect squareRectFrom(final RectF rect, final float scale)
    {
        return shrinkToSquare(new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom), scale);
    }

    /**
     * Keeps the centre and trims the longer side so both sides equal the shorter side times scale.
     * Example: (0,0,100,60) with scale 1 gives min 60, dx 20, dy 0, so (20,0,80,60); with scale
     * 0.5, min 30, dx 35, dy 15, giving (35,15,65,45). dx and dy are truncated, so an odd
     * difference such as width 101 leaves a 61-wide result.
     */
    public static Rect shrinkToSquare(final Rect rect, final float scale)
    {
        float min = Math.min(rect.height(), rect.width()) * scale;
        int dx = (int) ((rect.width() - min) / 2);
        int dy = (int) ((rect.height() - min) / 2);
        return new Rect((rect.left + dx), (rect.top + dy), (rect.right - dx), (rect.bottom - dy));
    }

    /**
     * Opens a store link intent in the browser.
     * If intent fails attempts to open it in an http browser.
     * <p/>
     * $1 and $2 are to be non-translated only string and
     * $3 should be any string
     *
     * @param context
     * @param intentLink
     * @param httpLink
     * @param fromWhere
     */
    private static void openStoreLink(final Context context, final String intentLink, final String httpLink, final String fromWhere, final String viewContent)
    {
        // The three strings are simply concatenated into one URI, so fromWhere and viewContent
        // must together form the rest of the link. If the first startActivity throws, as when
        // nothing handles that scheme, the same tail is retried with httpLink; an exception from
        // that second attempt is not caught and reaches the caller. FLAG_ACTIVITY_NEW_TASK lets
        // this start from a non-activity context.
        try
        {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(intentLink + fromWhere + viewContent));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ignored)
        {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(httpLink + fromWhere + viewContent));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens a play store link in the browser.
     *
     * @param context
     * @param fromWhere
     * @param appId
     */
    public static void openPlayStore(final Context context, final String fromWhere, final String appId)
    {
        // fromWhere is placed straight after "id=" and appId is appended after it, so the final
        // link is the prefix followed by both strings in that order.
        openStoreLink(context, "market://details?id=", "http://play.google.com/store/apps/details?id=", fromWhere, appId);
    }

    /**
     * Opens the app store page of the application.
     *
     * @param context
     * @param appID
     */
    public static void openAppStore(final Context context, final String appID)
    {
        // The checks run in order and the first true one wins. The first two branches pass the
        // same web URL as both first and fallback link, plus a fixed package name, so appID is
        // only used on the last branch. Inside the second branch, isSamsungGiftsStore chooses
        // which of the two package names is sent.
        if (InventoryManager.getInstance(context).isAmazonStore())
        {
            openStoreLink(context, "http://www.amazon.com/gp/mas/dl/android?p=", "http://www.amazon.com/gp/mas/dl/android?p=", "com.sylato.fleksy.amazon.keyboard", "");
        } else if (InventoryManager.getInstance(context).isSamsungStore() || InventoryManager.getInstance(context).isSamsungGiftsStore())
        {
            openStoreLink(context, "http://www.samsungapps.com/appquery/appDetail.as?appId=", "http://www.samsungapps.com/appquery/appDetail.as?appId=", InventoryManager.getInstance(context).isSamsungGiftsStore() ?
                                                                                                                                                             "com.sylato.fleksy.samsung.gifts.keyboard" :
                                                                                                                                                             "com.sylato.fleksy.samsung.keyboard", "");
        } else
        {
            openPlayStore(context, "com.sylato.fleksy.keyboard", appID);
        }
    }

    /**
     * shows a Toast notification.
     *
     * @param message
     * @param context
     */
    public static void showToastRes(final int message, final Context context)
    {
        // message is a string resource id resolved through context before delegating, so context
        // must not be null here: getString runs before showToast's null check.
        showToast(context.getString(message), context);
    }

    /**
     * shows a Toast notification.
     *
     * @param message
     * @param context
     */
    public static void showToast(final String message, final Context context)
    {
        try
        {
            // A null message or null context shows nothing. The toast always uses LENGTH_LONG.
            if (message != null && context != null)
            {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e)
        {
            // Any exception from making or showing the toast is swallowed here and reported
            // through AnalyticsTracker, so callers never see it.
            AnalyticsTracker.getInstance(context);
            AnalyticsTracker.logException(e);
        }
    }

    public static int getScaledSize(final float baseSize)
    {
        int returnVal;
        // Screen classes are checked in this order and the first match sets the factor: 1.2 for
        // small screens, 1.4 for 600-wide tablets, 1.6 for 720-wide tablets, else 1. The product
        // is truncated to int, so baseSize 20 on a small screen gives 24, and 15.9 on an ordinary
        // screen gives 15.
        if (DeviceUtils.isSmallScreen())
        {
            returnVal = (int) (1.2F * baseSize);
        } else if (DeviceUtils.isTabletWidth600())
        {
            returnVal = (int) (1.4F * baseSize);
        } else if (DeviceUtils.isTabletWidth720())
        {
            returnVal = (int) (1.6F * baseSize);
        } else
        {
            returnVal = (int) baseSize;
        }
        return returnVal;
    }

    public static float dpToPx(final int dp)
    {
        // Uses the system display metrics rather than a Context's, so the result follows the
        // device's default density; at density 2.0, 8 dp gives 16.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static void setPaddingDp(final View view, final int left, final int top, final int right, final int bottom)
    {
        // Each side is converted separately and truncated to int, so fractions are dropped; at
        // density 1.5, 3 dp gives 4.5 and pads 4 px.
        view.setPadding((int) FleksyUtils.dpToPx(left), (int) FleksyUtils.dpToPx(top), (int) FleksyUtils.dpToPx(right), (int) FleksyUtils.dpToPx(bottom));
    }

    /**
     * Loads an asset as a string value
     *
     * @param context
     * @param fileName
     * @return
     */
    public static String readAsset(final Context context, final String fileName)
    {
        // Reads line by line with the platform default charset and appends "\n" to each line, so
        // non-empty text always ends in a newline and "\r\n" endings come back as "\n". If opening
        // or reading fails, the error is printed and whatever was read so far is returned. When
        // the open itself fails that is an empty string, and the inner catch absorbs the failing
        // close.
        AssetManager am = context.getAssets();
        StringBuilder buffer = new StringBuilder();
        BufferedReader reader = null;

        try
        {
            reader = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String next = reader.readLine();

            while (next != null)
            {
                buffer.append(next);
                buffer.append("\n");

                next = reader.readLine();
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                reader.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return buffer.toString();
    }

    /**
     * Builds a layout name as string.
     */
    public static void buildLayoutName(int modifier, int mode)
    {
        StringBuilder sb = new StringBuilder();
        switch (modifier)
        {
            case 4:
                sb.append("mini");
                break;
            case 5:
            {
                sb.append("spacebar");
            }
            break;
        }
        switch (mode)
        {
            case 3:
                sb.append(" ").append("invisible");
                break;
        }
    }

    /**
     * Schedules the service to run after a specific delay in minutes.
     *
     * @param minutes
     */
    public static void scheduleUpload(final float minutes, final Context context)
    {
        // A null context or negative minutes does nothing, while zero schedules for now. The
        // intent tells DiagnosticService to check data files and carries the app's version name.
        if (context != null && !(minutes < 0))
        {
            Intent intent = new Intent(context, DiagnosticService.class);
            intent.putExtra("checkDataFiles", true);
            intent.putExtra("appVersionName", DeviceUtils.getVersionName(context));
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras. AlarmManager.set with a matching PendingIntent replaces the earlier alarm,
            // so only the latest scheduled upload stays pending.
            PendingIntent service = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Minutes become int milliseconds, so 1.5 gives 90000. RTC_WAKEUP fires on wall-clock
            // time and wakes the device.
            int megaMilliseconds = ((int) (minutes * 60000.0F));
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + megaMilliseconds, service);
        }
    }

    /**
     * Splits a string into its code points, each with a following U+FE0F, reading {...} groups as
     * single entries.
     * Returns at most len entries when len is positive.
     *
     * @param data
     * @param len
     * @return
     */
    public static String[] splitGraphemes(final String data, final int len)
    {
        // On SDKs below Jelly Bean nothing is parsed and an empty array is returned.
        if (!DeviceUtils.isSdkBelow(Build.VERSION_CODES.JELLY_BEAN))
        {
            ArrayList<String> output = new ArrayList<>();

            int      index  = 0;
            int      length = data.length();
            String   v;
            String[] arr;

            while (index < length)
            {
                // Works in whole code points, so a character outside the BMP advances index by 2
                // yet stays one entry.
                final int c     = data.codePointAt(index);
                final int count = Character.charCount(c);
                index += count;
                v = new String(Character.toChars(c));
                // A variation selector (U+FE0F) stays with the emoji before it, so a red heart is one entry.
                if (index < length && data.charAt(index) == '\uFE0F') v += data.charAt(index++);

                // Below KitKat, entries on FLVars' blacklist are skipped before being added, so
                // they never count toward len.
                if (DeviceUtils.isSdkBelow(Build.VERSION_CODES.KITKAT))
                {
                    final List<String> list = FLVars.getBlackListEmojis();
                    if (list.contains(v)) continue;
                }

                // parse variable length keys in the format of {VAR}
                if (v.equals("{"))
                {
                    // The opening brace is dropped and code points are gathered up to the next
                    // "}", which is consumed but not kept. Without a closing brace the rest of the
                    // string becomes one entry. Example: "a{ab}c" yields "a", "ab", "c"; "{}"
                    // yields an empty-string entry.
                    v = "";
                    while (index < length)
                    {
                        int c2 = data.codePointAt(index);
                        index += Character.charCount(c2);

                        String k = new String(Character.toChars(c2));
                        if (k.equals("}")) break;
                        v += k;
                    }
                }

                output.add(v);

                // Stops once len entries are collected, so "a{ab}c" with len 2 gives "a", "ab".
                // Zero or negative len means no limit.
                if (len > 0 && output.size() == len) break;
            }

            arr = new String[output.size()];
            arr = output.toArray(arr);
            return arr;
        } else
        {
            return new String[]{};
        }
    }

    public static String formatDate(final String format, final long time)
    {
        // A new SimpleDateFormat per call means no formatter is shared between threads. Locale.US
        // keeps month names and digits the same under every device locale. time is epoch
        // milliseconds.
        return (new SimpleDateFormat(format, Locale.US)).format(new Date(time));
    }

    /**
     * Read profile image if available
     *
     * @param context
     * @return
     */
    public static Bitmap getProfilePhoto(final Context context)
    {
        String photoUri = null;
        Bitmap bmp = null;
        String[] mProjection = {ContactsContract.Profile.PHOTO_THUMBNAIL_URI};
        // Only the profile's photo thumbnail URI column is queried.
        Cursor mProfileCursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI, mProjection, null, null, null);


        // A null cursor skips everything, so the method returns null.
        if (mProfileCursor != null)
        {

            try
            {
                // A photo is read only when the query returns exactly one row; otherwise photoUri
                // stays null and null is returned.
                if (mProfileCursor.getCount() == 1)
                {
                    mProfileCursor.moveToFirst();
                    photoUri = mProfileCursor.getString(0);
                }

                if (photoUri != null)
                {
                    // Loading the bitmap can throw. Any exception is printed and null is returned,
                    // and the finally block always closes the cursor.
                    bmp = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(photoUri));
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                mProfileCursor.close();
            }
        }

        return bmp;
    }
}
