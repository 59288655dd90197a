// Stand-in for the UserVoice SDK's entry class, which is not served: init keeps the Config,
// launchUserVoice (the feedback portal) writes what it would send to the log and opens nothing.
package com.uservoice.uservoicesdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;

public final class UserVoice {
    private static final String TAG = "UserVoice";
    private static Config config;

    private UserVoice() {
    }

    public static void init(Config config, Context context) {
        UserVoice.config = config;
        Log.i(TAG, "init " + config.getSite() + " topic " + config.getTopicId() + " forum " + config.getForumId());
    }

    public static void launchUserVoice(Activity activity, List<String> languagePacks, String version, String licenseStatus) {
        Log.i(TAG, "feedback portal " + (config == null ? "(not initialised)" : config.getSite())
                + ": packs " + languagePacks + ", " + version + ", licence " + licenseStatus);
    }
}
