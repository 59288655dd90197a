/*
 * Covers achievements from unlocking to sharing. Badges unlock through typed words or a direct
 * notify; muting suppresses the notification; a shared badge goes from the badge screen to
 * ShareIntentChooser and ShareHandlerService; and NotificationHandlerService handles a share
 * action from a notification. Progress is seeded directly in the "achievement_prefs" preferences.
 * Results are read through AchievementNotifier.isUnlocked, Achievement.getProgress, and the shadow
 * queues of started activities, started services and posted notifications.
 */
package com.sylato.fleksy.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.settings.activities.BadgesStatsActivity;
import com.sylato.fleksy.settings.activities.MainActivity;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.fleksy.utils.notifications.NotificationHandlerService;
import com.sylato.fleksy.utils.notifications.NotificationHelper;
import com.sylato.fleksy.utils.notifications.ShareHandlerService;
import com.sylato.fleksy.utils.notifications.ShareIntentChooser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(AppTestRunner.class)
public class BadgesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Writes the progress under the key resource of each badge, bypassing any counting the app
	 * does.
	 */
	private void setProgress(Achievement badge, int value) {
		app.getSharedPreferences("achievement_prefs", 0).edit().putInt(app.getString(badge.getKeyResId()), value).commit();
	}

	/**
	 * Returns only the notifications still posted; cancelled ones drop out.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void typedWordsUnlockABadgeThatNotifiesOnce() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.versionCode_key), 129).commit();
		// Seeded at a point where, as the assertions show, the first typed word does not unlock
		// the badge and the second does.
		setProgress(Achievement.BRONZE_CARD, 998);
		RunHost.keyboard("hi ");
		assertFalse(AchievementNotifier.isUnlocked(app, Achievement.BRONZE_CARD));
		assertTrue(notifications().isEmpty());
		RunHost.keyboard("yo ");
		assertTrue(AchievementNotifier.isUnlocked(app, Achievement.BRONZE_CARD));
		assertEquals(1, notifications().size());
		// The single notification is expected to carry the badge title. Its content intent opens
		// MainActivity with the child extra naming BadgesStatsActivity, and the unlock raises
		// META's progress to 1.
		Notification posted = notifications().get(0);
		assertEquals(app.getString(R.string.bronze_card_achievement_title), posted.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(BadgesStatsActivity.class.getName(), open.getStringExtra(MainActivity.class.getName() + ".child,name"));
		assertEquals(1, Achievement.META.getProgress(app));
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// After posted notifications are cleared, more typing must post nothing and leave META at
		// 1, so the badge is counted once.
		RunHost.keyboard("ok ");
		assertTrue(notifications().isEmpty());
		assertEquals(1, Achievement.META.getProgress(app));
	}

	@Test
	public void mutedBadgesUnlockWithoutANotification() {
		// With this key stored as false, the unlock is expected to post no notification but still
		// count toward META.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.mute_achievement_notifications_key), false).commit();
		AchievementNotifier.notifyAchievement(app, Achievement.EVANGELIST);
		assertTrue(AchievementNotifier.isUnlocked(app, Achievement.EVANGELIST));
		assertTrue(notifications().isEmpty());
		assertEquals(1, Achievement.META.getProgress(app));
	}

	@Test
	public void sharingAnUnlockedBadgeOpensTheChooser() {
		setProgress(Achievement.EVANGELIST, 1);
		BadgesStatsActivity activity = Robolectric.buildActivity(BadgesStatsActivity.class).setup().get();
		// Runs the posted work so the badge list's adapter is filled before it is searched.
		idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.list_badges);
		int row = -1;
		// Finds the adapter position whose item is the EVANGELIST constant; if none matches, row
		// stays -1.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == Achievement.EVANGELIST) row = i;
		}
		// Builds the row directly from the adapter rather than from the laid-out list.
		View item = list.getAdapter().getView(row, null, list);
		item.findViewById(R.id.badge_share).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(ShareIntentChooser.class.getName(), chooser.getComponent().getClassName());
		// The share intent travels nested as a parcelable extra under this key, and its text must
		// contain the badge title.
		Intent share = chooser.getParcelableExtra("com.sylato.fleksy.notifications.shareintentchooser.bundle.key");
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.evangelist_achievement_title)));
		// Sharing this badge is expected to start ShareHandlerService for SOCIAL_BUTTERFLY.
		Intent scheduled = shadowOf(app).getNextStartedService();
		assertEquals(ShareHandlerService.class.getName(), scheduled.getComponent().getClassName());
		assertEquals(Achievement.SOCIAL_BUTTERFLY, scheduled.getSerializableExtra(ShareHandlerService.achievementKey));
	}

	private void installShareApp(String packageName) {
		// Fakes an installed package labelled with its own name, gives it a 4×4 bitmap icon, and
		// adds it as a handler of ACTION_SEND for text/plain. Each call adds one share target.
		ApplicationInfo info = new ApplicationInfo();
		info.packageName = packageName;
		info.nonLocalizedLabel = packageName;
		PackageInfo pkg = new PackageInfo();
		pkg.packageName = packageName;
		pkg.applicationInfo = info;
		shadowOf(app.getPackageManager()).installPackage(pkg);
		shadowOf(app.getPackageManager()).setApplicationIcon(packageName,
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		ResolveInfo resolve = new ResolveInfo();
		resolve.activityInfo = new ActivityInfo();
		resolve.activityInfo.packageName = packageName;
		resolve.activityInfo.name = packageName + ".Share";
		resolve.activityInfo.applicationInfo = info;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), resolve);
	}

	@Test
	public void theChooserSendsTheBadgeToThePickedApp() {
		for (int i = 0; i < 7; i++) installShareApp("org.example.app" + i);
		// Adds the package named by the share_package_name_twitter resource after seven others.
		// The grid shows six cells with that package first, and tapping it sends ACTION_SEND
		// addressed to that package and finishes the chooser.
		installShareApp(app.getString(R.string.share_package_name_twitter));
		Intent intent = Achievement.EVANGELIST.getInfo().getActionIntent(app, 1, Achievement.EVANGELIST);
		ShareIntentChooser chooser = Robolectric.buildActivity(ShareIntentChooser.class, intent).setup().get();
		GridView grid = RunHost.find(chooser.getWindow().getDecorView(), GridView.class);
		assertEquals(6, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals(app.getString(R.string.share_package_name_twitter), sent.getPackage());
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void theChooserShowsAnAppWithAnAdaptiveIcon() {
		installShareApp("org.example.app0");
		// Replaces the bitmap icon with an adaptive one; the cell must still show the label and a
		// top compound drawable, which is index 1.
		shadowOf(app.getPackageManager()).setApplicationIcon("org.example.app0",
				new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), new ColorDrawable(Color.BLUE)));
		Intent intent = Achievement.EVANGELIST.getInfo().getActionIntent(app, 1, Achievement.EVANGELIST);
		ShareIntentChooser chooser = Robolectric.buildActivity(ShareIntentChooser.class, intent).setup().get();
		GridView grid = RunHost.find(chooser.getWindow().getDecorView(), GridView.class);
		TextView button = (TextView) grid.getAdapter().getView(0, null, grid);
		assertEquals("org.example.app0", button.getText().toString());
		assertNotNull(button.getCompoundDrawables()[1]);
	}

	@Test
	public void moreShowsEveryShareTarget() {
		for (int i = 0; i < 8; i++) installShareApp("org.example.app" + i);
		Intent intent = Achievement.EVANGELIST.getInfo().getActionIntent(app, 1, Achievement.EVANGELIST);
		ShareIntentChooser chooser = Robolectric.buildActivity(ShareIntentChooser.class, intent).setup().get();
		GridView grid = RunHost.find(chooser.getWindow().getDecorView(), GridView.class);
		ViewGroup root = (ViewGroup) grid.getParent();
		// The "more" control is the last child of the grid's parent. Clicking it lists all 8
		// targets and hides the control.
		View more = root.getChildAt(root.getChildCount() - 1);
		more.performClick();
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void aSharedMasterBadgeSchedulesBothShareBadges() throws Exception {
		Bundle extras = new Bundle();
		// These extras mark the pending intent as a share action for FLEKSY_MASTER; sending it is
		// expected to start NotificationHandlerService.
		extras.putBoolean("com.sylato.fleksy.achievementfactory.achievement.share.intent", true);
		extras.putSerializable("com.sylato.fleksy.achievementfactory.achievement.share.intent.achievement.key", Achievement.FLEKSY_MASTER);
		Intent share = Achievement.FLEKSY_MASTER.getInfo().getActionIntent(app, 15, Achievement.FLEKSY_MASTER);
		NotificationHelper.createActionPendingIntent(app, share, 567582, extras).send();
		Intent handler = shadowOf(app).getNextStartedService();
		assertEquals(NotificationHandlerService.class.getName(), handler.getComponent().getClassName());
		NotificationHandlerService service = Robolectric.buildService(NotificationHandlerService.class, handler).create().startCommand(0, 1).get();
		// Polls up to 500 × 10 ms, which is 5 s of real time, for the service to stop itself.
		for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
			Thread.sleep(10);
		}
		ShadowApplication shadow = shadowOf(app);
		// Expects the chooser activity first, then two ShareHandlerService starts in order:
		// SOCIAL_BUTTERFLY, then EVANGELIST.
		assertEquals(ShareIntentChooser.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals(Achievement.SOCIAL_BUTTERFLY, shadow.getNextStartedService().getSerializableExtra(ShareHandlerService.achievementKey));
		assertEquals(Achievement.EVANGELIST, shadow.getNextStartedService().getSerializableExtra(ShareHandlerService.achievementKey));
	}
}
