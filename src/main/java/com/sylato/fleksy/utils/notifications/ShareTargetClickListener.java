/*
 * Launches the share intent in the app that was tapped, records the share in analytics and closes
 * the chooser. Before the start, the intent is restricted to the target's package. Three packages
 * named in resources get extra handling of the component or the shared text.
 */
package com.sylato.fleksy.utils.notifications;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

import java.util.List;

/**
 * Click listener for the share destination buttons.
 */
final class ShareTargetClickListener implements View.OnClickListener {

    final ShareTargetAdapter adapter;

    final ShareTarget target;

    ShareTargetClickListener(ShareTargetAdapter adapter, ShareTarget target) {
        this.adapter = adapter;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        // With a package set, startActivity resolves only within that app. The change is made on
        // chooser.shareIntent itself.
        adapter.chooser.shareIntent.setPackage(target.packageName);

        String packageName = target.packageName;
        ShareIntentChooser chooser = adapter.chooser;
        Intent shareIntent = chooser.shareIntent;

        if (packageName.equals(chooser.context.getString(R.string.share_package_name_google_plus))) {
            List<ResolveInfo> resolveInfos = chooser.context.getPackageManager().queryIntentActivities(shareIntent, 0);
            // When more than one activity in that package matches, the one whose class name is
            // SignOnActivity is chosen. With one or no match, the package alone decides.
            if (resolveInfos.size() > 1) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    if (resolveInfo.activityInfo.name.equals("com.google.android.apps.plus.phone.SignOnActivity")) {
                        shareIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                        break;
                    }
                }
            }
        } else if (packageName.equals(chooser.context.getString(R.string.share_package_name_instagram))) {
            String shareContent = shareIntent.getStringExtra(android.content.Intent.EXTRA_TEXT);
            // Turns the handle into the hashtag, then appends "#fleksy" with no space if no
            // case-insensitive match exists. "Love @Fleksy" becomes "Love #fleksy", while "Try
            // Fleksy" becomes "Try Fleksy#fleksy".
            shareContent = shareContent.replace("@Fleksy", "#fleksy");
            String hashtagFleksy = "#fleksy";
            if (!shareContent.toLowerCase().contains(hashtagFleksy.toLowerCase())) {
                shareContent += hashtagFleksy;
            }
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
        } else if (packageName.equals(chooser.context.getString(R.string.share_package_name_pinterest))) {
            String shareContent = shareIntent.getStringExtra(android.content.Intent.EXTRA_TEXT);
            // Only the handle is replaced here; nothing is appended.
            shareContent = shareContent.replace("@Fleksy", "#fleksy");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareContent);
        }

        // Started from the chooser activity before it finishes, with the package and any text
        // changes applied above.
        chooser.startActivity(chooser.shareIntent);

        // Records the app's label, not its package name.
        AnalyticsTracker.getInstance(chooser.context).trackEvent(
                R.string.analytics_event_social,
                R.string.analytics_event_prop_shared_with,
                target.label);

        chooser.finish();
    }
}
