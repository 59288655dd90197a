/*
 * Builds Intent objects that open app screens, reopen MainActivity with a child screen named in an
 * extra, or share text or an asset picture. Both share paths wrap an ACTION_SEND intent in an
 * explicit intent for ShareIntentChooser and pass the send intent along as an extra. The picture
 * path falls back to the text path when no image URI can be produced. Launch and chooser intents
 * carry FLAG_ACTIVITY_NEW_TASK, so callers may start them from a non-activity context.
 */
package com.sylato.fleksy.utils.notifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.activities.MainActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the intents that notifications, badges and screens start: plain screen intents, launches
 * through MainActivity, and shares through ShareIntentChooser.
 */
public final class NotificationIntents {

    /**
     * Packages offered first in the share chooser, in this order.
     */
    public static final int[] sharePackageNameIds = new int[]{
            R.string.share_package_name_twitter,
            R.string.share_package_name_google_plus,
            R.string.share_package_name_instagram,
            R.string.share_package_name_pinterest
    };

    public static Intent createIntent(Context context, Class<?> activityClass) {
        return new Intent(context, activityClass);
    }

    public static Intent createIntent(Context context, Class<?> activityClass, Bundle extras) {
        Intent intent = createIntent(context, activityClass);
        // Null extras leave the intent without extras instead of failing.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    public static Intent getIntent(Context context, Class<?> activityClass) {
        return createIntent(context, activityClass);
    }

    /**
     * Opens MainActivity, which starts the named screen on top of itself.
     */
    public static Intent createLaunchIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, MainActivity.class);
        // The target screen travels only as a class-name string extra; MainActivity is the
        // component actually started.
        intent.putExtra(MainActivity.class.getName() + ".child,name", activityClass.getName());
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP with SINGLE_TOP reuses a
        // running MainActivity, removes the screens above it and hands it this intent instead of
        // creating a second instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Shares the text through the app's own chooser.
     */
    public static Intent createShareIntent(Context context, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        return createChooserIntent(context, share);
    }

    public static Intent createShareIntent(Context context, String imageAsset, String text) {
        return createImageShareIntent(context, imageAsset, text);
    }

    /**
     * Shares the picture held in the assets under imageAsset with the text. Where the picture can
     * not be read or stored for other apps, the text is shared alone.
     */
    public static Intent createImageShareIntent(Context context, String imageAsset, String text) {
        // image stays null unless every step succeeds, and null selects the text-only fallback
        // below.
        Uri image = null;
        InputStream in = null;
        try {
            in = context.getAssets().open(imageAsset);
            // decodeStream returns null for data it cannot decode, and then nothing is inserted.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // The media store gives back a URI string that other apps can open; a null result
                // also leads to the fallback.
                String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, imageAsset, text);
                image = url != null ? Uri.parse(url) : null;
            }
        } catch (IOException | RuntimeException e) {
            // Runtime exceptions are caught too, so a bad asset or a refused media store write
            // becomes a text share instead of an exception for the caller.
            Log.w("NotificationIntents", "no image to share: " + imageAsset, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (image == null) {
            return createShareIntent(context, text);
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, image);
        share.putExtra(Intent.EXTRA_TEXT, text);
        // Lets the app picked in the chooser read the image URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return createChooserIntent(context, share);
    }

    private static Intent createChooserIntent(Context context, Intent share) {
        Intent chooser = new Intent(context, ShareIntentChooser.class);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The ACTION_SEND intent rides along as a Parcelable extra under this key, so whatever
        // reads it must use the same key.
        chooser.putExtra("com.sylato.fleksy.notifications.shareintentchooser.bundle.key", share);
        return chooser;
    }
}
