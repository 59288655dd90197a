/*
 * Keeps per-user counters in a private SharedPreferences file and turns keyboard events and typing
 * sessions into counter updates, analytics events, achievement awards and trial extensions.
 * recordEvent parses a JSON event, bumps layout, size, theme and per-event counters, forwards most
 * events to AnalyticsTracker and awards achievements. recordSession adds session totals and then
 * calls onAppUsed, which keeps a daily-use streak based on the stored last-use time. One shared
 * instance comes from getInstance, and the two last-time fields are held both in memory and in
 * prefs.
 */
package com.sylato.fleksy.utils;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.ThemeManager;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.fleksy.utils.achievements.AchievementState;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;
import com.sylato.fleksy.utils.notifications.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStatsManager {
	  /**
	   * Created on the first getInstance call; the context passed to later calls is ignored.
	   */
	  private static UserStatsManager instance;
	  private SharedPreferences prefs;
	  private final String prefsName = "userStatsList";
	  private Context context;
	  /**
	   * In-memory copy of "lastTimeFleksyUsed"; onAppUsed compares against it and updates it
	   * together with the pref.
	   */
	  private long lastFleksyUseTime;
	  /**
	   * In-memory copy of "lastTimeWordsTyped", used to report an active user at most once per 24
	   * hours of WT events.
	   */
	  private long lastWordsTypedTime;


	private UserStatsManager(Context context) {
        // The long-lived singleton keeps the application context rather than the caller's context.
        this.context = context.getApplicationContext(); 
        prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Both times default to 0, so the first check after install always sees a gap of well over
        // 24 hours.
        lastFleksyUseTime = prefs.getLong("lastTimeFleksyUsed", 0);
        lastWordsTypedTime = prefs.getLong("lastTimeWordsTyped", 0);
    }
	
	public final synchronized void recordEvent(String event , int buttonSize, int layout, Context context){

		try {
			// All three fields are read before any counter changes, so a malformed event throws
			// here and leaves every stat untouched.
			JSONObject json = new JSONObject(event);
			String eventName = json.getString("event");
			String stringName = json.getString("message");
			int value = json.getInt("value");
			boolean spaceBarSize = (buttonSize == 5) ? true : false;
			boolean invisible = (layout == 3) ? true : false;
			boolean mini = (buttonSize == 4) ? true : false;
		
			// Flags are appended into one key; for example, buttonSize 4 with layout 3 gives
			// "invisiblemini", counted under that combined key. buttonSize 4 and 5 cannot both
			// hold.
			String modifier = "";
			
			if(spaceBarSize){
				modifier = modifier + "spacebar";
			}
			if(invisible){
				modifier = modifier + "invisible";
			}
			if(mini){
				modifier = modifier + "mini";
			}
			
			if(!modifier.isEmpty()){
				incrementStat(modifier, 1);
			}
	
			// Size and theme are counted once per event, whatever its value.
			incrementStat(FLVars.currentSize, 1);
			incrementStat(ThemeManager.getInstance(context).getCurrentTheme().themeId, 1);
			// For example, event "WT" with value 3 adds 3 to "numOfWT".
			incrementStat("numOf" + eventName, value);
			
			boolean shouldProcess = true;
			
			// These events are only counted locally, not sent to analytics
			if(eventName.equals("CC") || eventName.equals("MISSED_ALL_CHARS")||
					eventName.equals("WCINTERNAL") || eventName.equals("AW") || eventName.equals("SKB")){
				shouldProcess = false;
			}
			
			if(shouldProcess){
				AnalyticsTracker analytics = AnalyticsTracker.getInstance(context);
				boolean highPriority = false;
				// Listed events are sent with their value and a fixed 100; the rest send only the
				// message.
				if(eventName.equals("SR")||eventName.equals("SL")||
				   eventName.equals("SU")||eventName.equals("SD")||
				   eventName.equals("BB")||eventName.equals("WT")||
				   eventName.equals("SB")||eventName.equals("MC")||
				   eventName.equals("WC")){
					highPriority = true;
				}
				if(highPriority){
					analytics.trackEvent(stringName, value, 100);
				} else {
					analytics.trackEvent(stringName);
				}
			}
			
			if (eventName.equals("SR") || eventName.equals("SL") || eventName.equals("SU") || eventName.equals("SD")) {
				incrementStat("totalNumberOfSwipes", value);
				AchievementMap.awardForKey(eventName, value, context);
			}
			
			String eventTypeName = "numOf" + eventName;
			
			if (eventTypeName.equals("numOfMISSED_ALL_CHARS"))
				AchievementMap.awardForKey("MC", value, context);

			// contains() works on the combined key, so a WT event in an invisible mini layout
			// awards WTI, WTM and WT.
			if (modifier.contains("invisible") && eventName.equals("WT"))
				AchievementMap.awardForKey("WTI", value, context);

			if (eventTypeName.equals("numOfAW"))
				AchievementMap.awardForKey("WA", value, context);

			if (modifier.contains("mini") && eventName.equals("WT"))
				AchievementMap.awardForKey("WTM", value, context);

			if (eventName.equals("WT")) {
				AchievementMap.awardForKey("WT", value, context);

				long time = System.currentTimeMillis();
				// Integer division truncates, so 23.9 hours counts as 23 and nothing is reported.
				long hoursFromLastUsed = (time - lastWordsTypedTime) / (1000 * 60 * 60);
				if (hoursFromLastUsed >= 24) {
					prefs.edit().putLong("lastTimeWordsTyped", time).commit();
					AnalyticsTracker.getInstance(context).trackEvent(R.string.analytics_event_active_user);
					AnalyticsTracker.getInstance(context).setPeopleStringProperty(R.string.analytics_people_prop_first_active_usr_date,
							FleksyUtils.formatDate("yyyy-MM-dd", System.currentTimeMillis()));
					lastWordsTypedTime = time;
				}
			}
		} catch (JSONException e) {
			AnalyticsTracker.getInstance(context);
			AnalyticsTracker.logException(e);
			e.printStackTrace();
		}
	}
    
    /**
     * Counts one typing session: its keys and duration, in all and for its language. A session
     * is also a use of the app for the daily streak.
     */
    public final synchronized void recordSession(String languageCode, int keyCount, int duration, Context context){
        incrementStat("numOfSessions", 1);
        incrementStat("numOfSessionKeys", keyCount);
        incrementStat("sessionDuration", duration);
        incrementStat("numOfSessionKeys_" + languageCode, keyCount);
        incrementStat("sessionDuration_" + languageCode, duration);
        onAppUsed(System.currentTimeMillis());
    }

    public static UserStatsManager getInstance(Context context){
        synchronized(UserStatsManager.class){
          if(instance == null){
            instance = new UserStatsManager(context);
          }
      }
        return instance; 
    }

    /**
     * A gap of under 24 hours does nothing, not even a time update. From 24 up to 36 hours extends
     * the streak. From 36 hours on, the streak resets to 1, and three achievements that are not
     * unlocked have their progress set back to 1. For example, last use at hour 0 and a call at
     * hour 30 extends the streak; a call at hour 40 resets it.
     */
    public final void onAppUsed(long currentTime){
        long hoursFromLastUse = (currentTime - lastFleksyUseTime) / (1000 * 60 * 60);
        if (hoursFromLastUse >= 24) {
            prefs.edit().putLong("lastTimeFleksyUsed", currentTime).commit();
            if (hoursFromLastUse < 36) {
                incrementStat("usedInARow", 1);
                AchievementMap.awardForKey("DR", 1, this.context);
            } else {
                setStat("usedInARow", 1);
                Context context = this.context;
                // This local prefs hides the field, so these writes go to "achievement_prefs", not
                // the stats file.
                SharedPreferences prefs = context.getSharedPreferences("achievement_prefs", Context.MODE_PRIVATE);
                if (AchievementState.UNLOCKED != Achievement.LOYALTY.getInfo().getState(context, Achievement.LOYALTY.getProgress(context))) {
                    prefs.edit().putInt(context.getString(Achievement.LOYALTY.getKeyResId()), 1).commit();
                }
                if (AchievementState.UNLOCKED != Achievement.POWER_USER.getInfo().getState(context, Achievement.POWER_USER.getProgress(context))) {
                    prefs.edit().putInt(context.getString(Achievement.POWER_USER.getKeyResId()), 1).commit();
                }
                if (AchievementState.UNLOCKED != Achievement.KING_OF_KEYBOARDS.getInfo().getState(context, Achievement.KING_OF_KEYBOARDS.getProgress(context))) {
                    prefs.edit().putInt(context.getString(Achievement.KING_OF_KEYBOARDS.getKeyResId()), 1).commit();
                }
            }
            if (!TrialManager.getInstance(this.context).isLicensed()) {
                if (Achievement.FLEKSY_MASTER.getProgress(this.context) > Achievement.FLEKSY_MASTER.getInfo().threshold){
                    // For example, 20 days since install and a threshold of 14 gives 20 + 1 − 14 =
                    // 7 days.
                    int extraTrialDays = TrialManager.getInstance(this.context).getDaysSinceInstall() + 1 - Achievement.FLEKSY_MASTER.getInfo().threshold;
                    AchievementNotifier.notifyAchievement(this.context, Achievement.FLEKSY_MASTER, extraTrialDays, true);
                }
                if (TrialManager.getInstance(this.context).isTrialExpired()
                        && (int) ((System.currentTimeMillis() - lastFleksyUseTime) / (1000 * 60 * 60) / 24) >= 45) {
                    TrialManager.getInstance(this.context).extendTrial(5);
                    String title = this.context.getString(R.string.trial_extended_notification_title);
                    String info = this.context.getString(R.string.trial_extended_notification_text);
                    Notification notification = NotificationHelper.buildNotification(this.context, title, info,
                            info, R.drawable.fleksy_icon, R.drawable.fleksy_tick, null);
                    NotificationHelper.notify(this.context, 42, notification);
                }
            }
            // Updated only when the 24-hour branch runs, so the next gap is measured from the last
            // counted use.
            lastFleksyUseTime = currentTime;
        }


    }

    public final int getUsedInARow(){
        return this.prefs.getInt("usedInARow", 0);
    }

    public final double getAccuracyPercent(){
        int value = getStat("numOfSR") + getStat("numOfSB");
        // The +10 keeps the denominator nonzero. For example, WCINTERNAL 100 with SR+SB 30 gives
        // 100 × 1.3 / 40 = 3.25, which is 325 percent and is capped to 300.
        double accuracyFactor = ((float)getStat("numOfWCINTERNAL")) * 1.3 / ((float)(value + 10));
        double rv = accuracyFactor * 100;
        return rv > 300. ? 300. : rv;
    }

    public final int getStat(String key) {
        return this.prefs.getInt(key, 0);
    }

    private void incrementStat(String key, int value) {
        // An unseen key starts from 0. The read and the write are separate steps.
        int newValue = getStat(key) + value;
        this.setStat(key, newValue);
    }

    public final void setStat(String key, int value) {
        // commit() writes to disk synchronously, so every single increment is its own write.
        this.prefs.edit().putInt(key, value).commit();
    }
}
