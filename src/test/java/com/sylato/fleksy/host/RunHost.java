package com.sylato.fleksy.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sylato.fleksy.SDKImpl.KeyImpl;
import com.sylato.fleksy.drawing.PaintedDrawable;
import com.sylato.fleksy.gesture.KeyDisplay;
import com.sylato.fleksy.gesture.KeyState;
import com.sylato.fleksy.gifs.TileLayout;
import com.sylato.fleksy.keyboard.Fleksy;
import com.sylato.fleksy.keyboard.KeyboardContainer;
import com.sylato.fleksy.keyboardlayout.KeyboardLayout;
import com.sylato.fleksy.utils.FLVars;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The host's part of `./run`: Robolectric stands in for the device. It starts the activity named by
 * -Drun.target (default MainActivity), follows the activities it starts, and for each writes
 * target/screens/<name>.png and prints the visible texts; then the log. The app's own classes do the rest.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunHost {

	@Test
	public void run() throws Exception {
		LocalServer server = startServer();
		String target = System.getProperty("run.target", "");
		if (target.isEmpty()) target = "MainActivity";
		if (target.equals("keyboard")) {
			EditText field = keyboard(System.getProperty("run.text", ""));
			System.out.println("field: " + field.getText());
			show((Activity) field.getContext());
			printLog();
			return;
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), findActivity(target));
		for (int hop = 0; intent != null && hop < 4; hop++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			showKeyboard(activity);
			settle(activity, Duration.ofSeconds(3));
			show(activity);
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null && intent.getComponent() == null) {
				System.out.println("started outside the app: " + intent);
				intent = null;
			}
		}
		printLog();
	}

	/**
	 * Starts the local replacement server on free loopback ports (SNTP on 123 where it may bind) with the web store
	 * pages and the GIFs under target/localserver, and points the app's settings at it.
	 */
	public static LocalServer startServer() throws IOException {
		File data = new File("target/localserver");
		File webstore = new File(data, "webstore");
		webstore.mkdirs();
		for (File page : new File("src/main/assets/WebStore").listFiles()) {
			Files.copy(page.toPath(), new File(webstore, page.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		File gifs = new File(data, "gifs");
		gifs.mkdirs();
		String[] names = {"happy-dance", "funny-cat", "love-heart", "sad-rain", "wow-fireworks"};
		for (int i = 0; i < names.length; i++) {
			Files.write(new File(gifs, names[i] + ".gif").toPath(), gif(0x30 * i, 0xC0 - 0x20 * i, 0x80));
		}
		new File(data, "s3/languagepacks").mkdirs();
		LocalServer server = new LocalServer(0, data).start();
		try {
			server.startNtp(123);
		} catch (IOException e) {
			System.out.println("SNTP not started: " + e);
		}
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("webstore_url", server.baseUrl() + "/~playground/flstore/WebStore/")
				.putString("gif_api_url", server.baseUrl() + "/v1/gifs/")
				.putString("mailing_list_base_url", server.baseUrl() + "/api/v3.1/")
				.putString("twitter_api_base_url", server.baseUrl() + "/")
				.putString("gmail_api_base_url", server.baseUrl() + "/")
				.putString("facebook_graph_base_url", server.baseUrl() + "/")
				.putString("cloud_s3_endpoint", server.s3Endpoint())
				.putString("cloud_dynamodb_endpoint", server.dynamoEndpoint())
				.putString("cloud_sts_endpoint", server.stsEndpoint())
				.putString("ntp_host", "127.0.0.1")
				.commit();
		app.getSharedPreferences("fleksy.amazon.aws", 0).edit().putString("endpoint", server.s3Endpoint()).commit();
		return server;
	}

	/** A 1x1 GIF of one colour. */
	static byte[] gif(int r, int g, int b) {
		return new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
				(byte) r, (byte) g, (byte) b, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, ';'};
	}

	static void printLog() {
		System.out.println("--- log");
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			System.out.println(item.type + " " + item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
		}
	}

	/**
	 * Creates the input method service, shows its input view under a plain activity with one EditText
	 * bound to it, and taps the keys whose labels spell {@code text} (space: the middle of the bottom row).
	 */
	public static EditText keyboard(String text) throws Exception {
		EditText field = hostField();
		ViewGroup layout = (ViewGroup) field.getParent();
		startKeyboard(field, layout);
		KeyboardContainer keys = find(layout, KeyboardContainer.class);
		for (char c : text.toCharArray()) {
			if (c == ' ') {
				tap(keys, keys.getWidth() / 2f, keys.getHeight() - FLVars.getRowSize() / 2f);
				continue;
			}
			TileLayout tiles = shownTiles(keys);
			KeyImpl key = tiles.getData().getKey(String.valueOf(c));
			if (key == null) key = tiles.getData().getKey(String.valueOf(c).toLowerCase());
			if (key == null) key = tiles.getData().getKey(String.valueOf(c).toUpperCase());
			if (key != null) tap(keys, key.x, key.y + tiles.getTop());
			else if (!tapButton(keys, String.valueOf(c))) System.out.println("no key labelled " + c);
		}
		return field;
	}

	/** A plain activity holding one text field in a vertical layout, where the keyboard goes below it. */
	public static EditText hostField() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(host);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText field = new EditText(host);
		layout.addView(field);
		host.setContentView(layout);
		return field;
	}

	/** The layout of keys that shows. */
	public static TileLayout shownTiles(KeyboardContainer keys) {
		TileLayout tiles = null;
		for (int i = 0; i < keys.getChildCount(); i++) {
			View child = keys.getChildAt(i);
			if (child instanceof TileLayout && child.getVisibility() == View.VISIBLE) tiles = (TileLayout) child;
		}
		return tiles;
	}

	/** The label a button shows, or null without one. */
	public static String label(KeyState button) throws Exception {
		Field text = PaintedDrawable.class.getDeclaredField("label");
		text.setAccessible(true);
		return button.icon == null ? null : (String) text.get(button.icon);
	}

	/** Taps the button below the letters that shows this label, if one does. */
	static boolean tapButton(KeyboardContainer keys, String label) throws Exception {
		for (KeyDisplay button : ((KeyboardLayout) ((ViewGroup) keys.getParent()).getChildAt(0)).getButtons()) {
			if (label.equals(label(button.state))) {
				tap(keys, button.bounds.exactCenterX(), button.bounds.exactCenterY());
				return true;
			}
		}
		return false;
	}

	/**
	 * The host's part of showing the keyboard for a field: the app is the default input method; the service is
	 * created, its input view added to {@code parent}, and the field's input started on it.
	 */
	public static Fleksy startKeyboard(EditText field, ViewGroup parent) throws Exception {
		Activity host = (Activity) field.getContext();
		Settings.Secure.putString(host.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				host.getPackageName() + "/" + Fleksy.class.getName());
		Fleksy service = Robolectric.buildService(Fleksy.class).create().get();
		parent.addView(service.onCreateInputView());
		followSelection(service, field);
		EditorInfo info = new EditorInfo();
		info.packageName = field.getContext().getOpPackageName();
		bind(service, field, info);
		service.onStartInputView(info, false);
		idleMainLooper();
		layoutWindow(host);
		return service;
	}

	/** A screen whose focused view is a text field gets the keyboard at the bottom of its content, as a device shows it. */
	public static Fleksy showKeyboard(Activity activity) throws Exception {
		View focus = activity.getWindow().getDecorView().findFocus();
		int state = activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE;
		// A window that asks for the keyboard has its first field focused, as when the device shows the keyboard for it.
		if (focus == null && (state == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				|| state == WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)) {
			activity.getWindow().getDecorView().restoreDefaultFocus();
			focus = activity.getWindow().getDecorView().findFocus();
		}
		if (!(focus instanceof EditText)) return null;
		// Frames follow the clock, so the looping hint animations can't keep the looper busy forever.
		ShadowChoreographer.setPaused(true);
		ViewGroup content = activity.findViewById(android.R.id.content);
		View page = content.getChildAt(0);
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		content.removeView(page);
		column.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		content.addView(column);
		focus.requestFocus();
		Fleksy service = startKeyboard((EditText) focus, column);
		// The keyboard takes its own height; the page gets the rest.
		View input = column.getChildAt(1);
		input.getLayoutParams().height = find(input, KeyboardContainer.class).getLayoutParams().height;
		input.requestLayout();
		idleMainLooper();
		return service;
	}

	/** Lets the clock run for {@code time}, drawing the window as a device would, so scrolls and animations finish. */
	public static void settle(Activity activity, Duration time) {
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0) layoutWindow(activity);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (long step = 0; step < time.toMillis(); step += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			root.draw(new Canvas(bitmap));
		}
	}

	/**
	 * The host's part of following the field: after an edit or cursor move its selection and composing region go to
	 * the service's onUpdateSelection, posted and only when they changed, as the framework reports them.
	 */
	static void followSelection(InputMethodService service, EditText field) {
		int[] last = {-1, -1, -1, -1};
		// Asynchronous: the reports come from outside the app's window, so a pending layout does not hold them back.
		Handler handler = Handler.createAsync(Looper.getMainLooper());
		Runnable report = () -> {
			Editable text = field.getText();
			int[] now = {Selection.getSelectionStart(text), Selection.getSelectionEnd(text),
					BaseInputConnection.getComposingSpanStart(text), BaseInputConnection.getComposingSpanEnd(text)};
			if (Arrays.equals(now, last)) return;
			service.onUpdateSelection(last[0], last[1], now[0], now[1], now[2], now[3]);
			System.arraycopy(now, 0, last, 0, 4);
		};
		SpanWatcher watcher = new SpanWatcher() {
			public void onSpanAdded(Spannable text, Object what, int start, int end) { handler.post(report); }
			public void onSpanRemoved(Spannable text, Object what, int start, int end) { handler.post(report); }
			public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) { handler.post(report); }
		};
		// Every Editable the field makes (setText makes a new one) carries the watcher.
		field.setEditableFactory(new Editable.Factory() {
			@Override
			public Editable newEditable(CharSequence source) {
				Editable text = super.newEditable(source);
				text.setSpan(watcher, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				return text;
			}
		});
		last[0] = field.getSelectionStart();
		last[1] = field.getSelectionEnd();
	}

	/** The host's part of starting input: the field's connection and editor info handed to the service. */
	public static void bind(InputMethodService service, EditText field, EditorInfo info) throws Exception {
		InputConnection connection = field.onCreateInputConnection(info);
		Field started = InputMethodService.class.getDeclaredField("mStartedInputConnection");
		started.setAccessible(true);
		started.set(service, connection);
		Field editor = InputMethodService.class.getDeclaredField("mInputEditorInfo");
		editor.setAccessible(true);
		editor.set(service, info);
	}

	public static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		idleMainLooper();
	}

	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The text view showing exactly this text, or null. */
	public static View withText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Lays the window out at the size of the screen the app reads. */
	/** Starts an activity of this type and lays its window out at the screen's size. */
	public static <T extends Activity> T open(Class<T> type) {
		T activity = Robolectric.buildActivity(type).setup().get();
		layoutWindow(activity);
		return activity;
	}

	public static void layoutWindow(Activity activity) {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		idleMainLooper();
	}

	static Class<?> findActivity(String name) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		for (ActivityInfo info : pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			if (info.name.equals(name) || info.name.endsWith("." + name)) return Class.forName(info.name);
		}
		return Class.forName(name);
	}

	static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		if (root.getWidth() == 0) layoutWindow(activity);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("=== " + name + " -> " + file);
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
			System.out.println("  dialog over it:");
			printTexts(dialog.getWindow().getDecorView());
		}
	}

	static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
		}
	}
}
