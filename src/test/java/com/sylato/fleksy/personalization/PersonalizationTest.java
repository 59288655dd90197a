/*
 * Tests the personalization screen end to end: each test opens PersonalizeActivity, taps a source
 * row and plays back any sign-in screen or started IntentService by hand. It then checks the words
 * saved in PersonalizationStore, the words broadcast over LocalBroadcastManager and the row's
 * summary text. The SMS and user dictionary providers answer from a static map, and a local server
 * started in setUp supplies tweets, mails and posts. The store and dictionary singletons are
 * cleared before every test. Robolectric only records started services, so a test must call
 * runNextService after a tap before any words are learned.
 */
package com.sylato.fleksy.personalization;

import android.accounts.*;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.*;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;
import com.facebook.LoginActivity;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.*;
import com.sylato.fleksy.keyboard.UserWordDictionary;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.personalization.sources.twitter.TwitterWebViewActivity;
import com.sylato.fleksy.settings.activities.PersonalizeActivity;
import localserver.LocalServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import java.net.*;
import java.util.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PersonalizationTest {

	/** The device's SMS and user dictionary providers: one column of rows per content path. */
	public static class Rows extends ContentProvider {
		static final Map<String, String[]> rows = new HashMap<>();
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Columns come from the caller's projection, and each stored string becomes a row with
			// one value, so a single-column projection is expected.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Paths with no entry give an empty cursor.
			for (String value : rows.getOrDefault(uri.getAuthority() + uri.getPath(), new String[0])) cursor.addRow(new Object[] {value});
			return cursor;
		}
		/**
		 * Only query is used here; insert, delete and update change nothing and report no rows.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String where, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	/** Play services missing from the device, as on devices without Google's apps. */
	@Implements(com.google.android.gms.common.GooglePlayServicesUtil.class)
	public static class NoPlayServices {
		@Implementation
		protected static int isGooglePlayServicesAvailable(Context context) { return 1; }
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the receiver registered in setUp with every word list broadcast as learned during
	 * the test.
	 */
	private final List<String> learned = new ArrayList<>();
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		// Clearing the cached singletons keeps words saved in one test from showing up in the
		// next.
		ReflectionHelpers.setStaticField(PersonalizationStore.class, "instance", null);
		ReflectionHelpers.setStaticField(UserWordDictionary.class, "instance", null);
		server = RunHost.startServer();
		// The SMS row needs telephony, so it is switched on here; one test switches it off to
		// check that the row disappears.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Robolectric.setupContentProvider(Rows.class, "sms");
		Robolectric.setupContentProvider(Rows.class, "user_dictionary");
		Rows.rows.clear();
		// Collects the "added_words_key" list of every dictionary update broadcast into learned.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context context, Intent intent) { learned.addAll(intent.getStringArrayListExtra("added_words_key")); }
		}, new IntentFilter("update_dictionary_broadcast"));
	}

	@After
	public void tearDown() { server.stop(); }

	@Test
	public void smsRowLearnsFrequentLongWordsOfSentMessagesOnlyAndNeedsTelephony() throws Exception {
		// Only the "sent" path is meant to be read; "wonderful" appears four times across sent
		// messages in mixed case, while the inbox rows must be ignored.
		Rows.rows.put("sms/sent", new String[] {"wonderful evening friend", "wonderful dinner friend", "Wonderful wonderful", "HELLO hello hello"});
		Rows.rows.put("sms/inbox", new String[] {"received received received"});
		PersonalizeActivity activity = open();
		tapRow(activity, R.string.sms_preference_title);
		runNextService();
		// Of all the sent words, only "wonderful" is saved, and the same single word is broadcast.
		assertEquals(Arrays.asList("wonderful"), PersonalizationStore.getInstance(app).getAllWords());
		assertEquals(Arrays.asList("wonderful"), learned);
		assertEquals(app.getString(R.string.preference_updated_summary), summary(activity, R.string.sms_preference_title));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		// A fresh screen opened without telephony has no SMS row at all.
		assertNull(row(open(), R.string.sms_preference_title));
	}

	@Test
	public void deviceDictionaryRowLearnsItsWords() throws Exception {
		Rows.rows.put("user_dictionary/words", new String[] {"zyxel", "qwop", "ab"});
		PersonalizeActivity activity = open();
		tapRow(activity, R.string.user_dictionary_preference_title);
		runNextService();
		// The two-letter "ab" is dropped while the longer entries are kept; compared as sets
		// because their order is not checked.
		assertEquals(new HashSet<>(Arrays.asList("zyxel", "qwop")), new HashSet<>(PersonalizationStore.getInstance(app).getAllWords()));
		assertEquals(app.getString(R.string.preference_updated_summary), summary(activity, R.string.user_dictionary_preference_title));
	}

	@Test
	public void twitterLeftWithoutSigningInFailsThenSignedInReadsTheTimeline() throws Exception {
		server.tweets.addAll(Arrays.asList("keyboards everywhere today", "keyboards are great", "more keyboards please"));
		PersonalizeActivity activity = open();
		TwitterWebViewActivity page = twitterPage(activity);
		// Backing out of the sign-in page without signing in; its result is handed to the screen
		// by hand, as the activity would receive it.
		page.onBackPressed();
		shadowOf(activity).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		ShadowLooper.idleMainLooper();
		// A failed sign-in starts no service and shows the failed summary.
		assertNull(shadowOf(app).peekNextStartedService());
		assertEquals(app.getString(R.string.preference_failed_summary), summary(activity, R.string.twitter_preference_title));
		page = twitterPage(activity);
		WebView web = RunHost.find(page.getWindow().getDecorView(), WebView.class);
		// The server's sign-in response is fetched with redirects off, so its Location header can
		// be handed to the page's WebViewClient as the next URL.
		HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		connection.setInstanceFollowRedirects(false);
		// The client must claim that URL, which sets the page's result before it is handed back
		// below.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, connection.getHeaderField("Location")));
		shadowOf(activity).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		runNextService();
		// "keyboards" is in all three tweets and is the only word learned.
		assertEquals(Arrays.asList("keyboards"), PersonalizationStore.getInstance(app).getAllWords());
		assertEquals(app.getString(R.string.preference_updated_summary), summary(activity, R.string.twitter_preference_title));
	}

	@Test
	public void gmailReadsTheSentMailWithTheAccountsTokenAndFailsWithoutTheServer() throws Exception {
		shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
		CloudUtils.setEmail(app, "user@example.com");
		for (int i = 0; i < 4; i++) server.sentMails.add("regards from the meeting " + i);
		PersonalizeActivity activity = open();
		gmailTap(activity);
		// The started service carries the signed-in account's name under "usernameKey".
		assertEquals("user@example.com", runNextService().getStringExtra("usernameKey"));
		// "regards" and "meeting" appear in all four mails; the shorter words and the changing
		// digit are not learned.
		assertEquals(new HashSet<>(Arrays.asList("regards", "meeting")), new HashSet<>(PersonalizationStore.getInstance(app).getAllWords()));
		assertEquals(app.getString(R.string.preference_updated_summary), summary(activity, R.string.gmail_preference_title));
		// With the server gone, a second run of the same service shows the failed summary.
		server.stop();
		gmailTap(activity);
		runNextService();
		assertEquals(app.getString(R.string.preference_failed_summary), summary(activity, R.string.gmail_preference_title));
	}

	@Test
	@Config(shadows = NoPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
	public void gmailWithoutPlayServicesAndNoMatchingAccountShowsFailed() {
		shadowOf(AccountManager.get(app)).addAccount(new Account("other@example.com", "com.google"));
		CloudUtils.setEmail(app, "user@example.com");
		PersonalizeActivity activity = open();
		// The stored email matches no account on the device, and Play services report 1, so the
		// tap starts no service.
		tapRow(activity, R.string.gmail_preference_title);
		assertNull(shadowOf(app).peekNextStartedService());
		assertEquals(app.getString(R.string.preference_failed_summary), summary(activity, R.string.gmail_preference_title));
	}

	@Test
	public void facebookRefusedShowsFailedThenAcceptedLearnsThePosts() throws Exception {
		for (int i = 0; i < 3; i++) server.posts.add("holiday pictures " + i);
		PersonalizeActivity activity = open();
		facebookSignIn(activity);
		// With no account of the login type on the device, the login page's result counts as
		// refused: no service starts.
		assertNull(shadowOf(app).peekNextStartedService());
		assertEquals(app.getString(R.string.preference_failed_summary), summary(activity, R.string.facebook_preference_title));
		shadowOf(AccountManager.get(app)).addAccount(new Account("user", "com.facebook.auth.login"));
		facebookSignIn(activity);
		runNextService();
		// "holiday" and "pictures" are in all three posts; the numbers are not learned.
		assertEquals(new HashSet<>(Arrays.asList("holiday", "pictures")), new HashSet<>(PersonalizationStore.getInstance(app).getAllWords()));
		assertEquals(app.getString(R.string.preference_updated_summary), summary(activity, R.string.facebook_preference_title));
	}

	private PersonalizeActivity open() {
		PersonalizeActivity activity = Robolectric.buildActivity(PersonalizeActivity.class).setup().get();
		// Idling lets posted work finish, so the rows and their summaries are in place before they
		// are read.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private TwitterWebViewActivity twitterPage(Activity activity) throws Exception {
		tapRow(activity, R.string.twitter_preference_title);
		// Polls because the sign-in page may be started after the tap returns.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The page is built from the very intent the screen started, so its result can be matched
		// back to it.
		return Robolectric.buildActivity(TwitterWebViewActivity.class, intent).setup().get();
	}

	private void gmailTap(Activity activity) throws Exception {
		tapRow(activity, R.string.gmail_preference_title);
		// Polls because the service may be started after the tap returns.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
	}

	private void facebookSignIn(Activity activity) {
		tapRow(activity, R.string.facebook_preference_title);
		IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		// The login page runs with no input and finishes with whatever result it sets; that result
		// is handed back to the screen.
		Activity page = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		shadowOf(activity).receiveResult(login.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private Intent runNextService() throws Exception {
		Intent intent = shadowOf(app).getNextStartedService();
		// The next recorded service intent names its class, which is built as an IntentService and
		// runs handleIntent on this thread.
		Robolectric.buildIntentService(Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class), intent)
				.create().handleIntent();
		// Idling afterwards lets results the service posts reach the screen before summaries are
		// read.
		ShadowLooper.idleMainLooper();
		return intent;
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Up to 200 checks 50 ms apart, about 10 seconds, idling the main looper before each
		// sleep; the assert then fails if the condition never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++, Thread.sleep(50)) ShadowLooper.idleMainLooper();
		assertTrue(condition.getAsBoolean());
	}

	private static ViewGroup row(Activity activity, int titleRes) {
		// Rows are the children of the ScrollView's only child.
		ViewGroup rows = (ViewGroup) RunHost.find(activity.getWindow().getDecorView(), ScrollView.class).getChildAt(0);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// A row matches when any TextView inside it shows the title text; null is returned
			// when none does.
			if (texts(rows.getChildAt(i), new ArrayList<>()).contains(activity.getString(titleRes))) return (ViewGroup) rows.getChildAt(i);
		}
		return null;
	}

	/**
	 * The second text found depth-first in the row is taken as its summary.
	 */
	private static String summary(Activity activity, int titleRes) { return texts(row(activity, titleRes), new ArrayList<>()).get(1); }

	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView) into.add(((TextView) view).getText().toString());
		// Children are searched depth-first in layout order, so texts come out in the order they
		// appear in the row.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
		return into;
	}

	private static void tapRow(Activity activity, int titleRes) {
		View row = row(activity, titleRes);
		// A down event at time 0 and an up event at 50 ms, both at (1, 1), make one short tap
		// inside the row.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling runs the click and any work it posts before the test continues.
		ShadowLooper.idleMainLooper();
	}
}
