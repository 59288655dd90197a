/*
 * Shows the keyboard's launcher screen: a logo, a status title and, once the keyboard is the
 * default input method, a sign-in panel with two buttons, an email-list checkbox and a terms link.
 * updateStatus works out one of three states from the input method settings, stores it in
 * currentState and the myFleksy preference, and either sets the title directly or animates the
 * logo, title and panel. onCreate builds the views and runs a non-animated update; later starts
 * and regained window focus run animated updates, with created and hasFocus keeping one start from
 * animating twice. The root layout and the button listeners read the package-private fields, and
 * the sign-in flow returns through onActivityResult.
 */
package com.sylato.fleksy.launcher;

import android.accounts.AccountManager;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;

import com.amazon.android.Kiwi;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.FontManager;
import com.sylato.fleksy.candy.FontType;
import com.sylato.fleksy.personalization.cloud.CloudUtils;
import com.sylato.fleksy.settings.activities.PersonalizeActivity;
import com.sylato.fleksy.settings.languagepacks.KeyboardSwitchObserver;
import com.sylato.fleksy.ui.indicator.ColorBadgeView;
import com.sylato.fleksy.ui.widgets.AutoScaleTextView;
import com.sylato.fleksy.utils.BaseActivity;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.TrialManager;
import com.sylato.fleksy.utils.billing.InventoryManager;
import com.sylato.fleksy.utils.notifications.NotificationIntents;

@SuppressLint("NewApi")
public class FLLauncherActivity extends BaseActivity {

	/**
	 * Preference key for whether the launcher has already run; it stays null until an instance's
	 * onCreate fills it, and the listeners and onActivityResult read it statically.
	 */
	public static String ranLauncherKey;
	/**
	 * Request code that SignInTouchListener passes to the account chooser and that
	 * onActivityResult matches.
	 */
	static final int REQUEST_GET_GMAIL_ACCT = 234;
	/**
	 * Holds one of the three state constants below; updateStatus writes it and LauncherLayout
	 * switches on the same numbers 1 to 3.
	 */
	int currentState;
	/**
	 * The numeric order matters: updateStatus tests state < stateMyFleksy to decide whether the
	 * details panel appears.
	 */
	private final int stateInactive = 1, stateEnabled = 2, stateMyFleksy = 3;
	/**
	 * Shorter display side in pixels, the base for most sizes on this screen.
	 */
	private int screenSize;
	private String statusText;
	private LinearLayout rootLayout;
	private LauncherLogoView circleView;
	private LinearLayout detailsLayout;
	ColorBadgeView signInButton;
	ColorBadgeView notNowButton;
	AutoScaleTextView titleView;
	private AutoScaleTextView detailsText;
	private CheckBox subscribeCheckBox;
	SharedPreferences prefs;
	InputMethodManager inputMethodManager;
	Context context;
	Activity activity;
	/**
	 * True only between onCreate and the first onStart, so the first start skips the animated
	 * update that onCreate's direct update already covers.
	 */
	private boolean created = false;
	private boolean landscape;
	private KeyboardSwitchObserver settingsObserver;
	/**
	 * Current combined logo and text animation, replaced on each animated update after the
	 * previous one is ended.
	 */
	private AnimatorSet animatorSet = new AnimatorSet();
	/**
	 * Whether the window is known to be focused; onStart sets it after animating so the focus gain
	 * that follows does not animate a second time.
	 */
	private boolean hasFocus = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The activity's own setup runs before Kiwi is told of the creation, and the other
        // lifecycle overrides follow the same pairing.
        onCreateFLLauncherActivity(savedInstanceState);
        Kiwi.onCreate(this, true);
	}

	private void onCreateFLLauncherActivity(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ranLauncherKey = getString(R.string.ranLauncher);
		
		context = getApplicationContext();
		TrialManager.getInstance(context);
		activity = this;
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Landscape takes the height and portrait the width, so this is the shorter side either
		// way: a 1080x1920 screen gives 1080 in both orientations.
		screenSize = landscape ? metrics.heightPixels : metrics.widthPixels;

		created = true;
		
		ScrollView scrollView = new ScrollView(context);
		scrollView.setScrollbarFadingEnabled(false);
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.setFillViewport(true);
		
		// LauncherLayout makes the whole screen a touch target that acts on currentState.
		rootLayout = new LauncherLayout(this, context);
		rootLayout.setBackgroundColor(context.getResources().getColor(R.color.flwhite));
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setClipChildren(false);
		rootLayout.setClipToPadding(false);
		
		titleView = new AutoScaleTextView(context);
		// Starts transparent; the first animated update fades it in.
		titleView.setAlpha(0.f);
		titleView.setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FleksyUtils.getScaledSize(26));
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(context.getResources().getColor(R.color.flblack));
		
		circleView = new LauncherLogoView(context, context.getResources().getColor(R.color.flblue));
		// The logo is square, 60% of the shorter side in portrait and 40% in landscape, e.g. 648
		// px or 432 px for a 1080 px side.
		int circleSize = (int)((landscape ? 0.4f : 0.6f) * screenSize);
		circleView.setMaxCircleScale(0.8f);
		rootLayout.addView(circleView, new LinearLayout.LayoutParams(circleSize, circleSize));

		rootLayout.addView(titleView);

		detailsText = new AutoScaleTextView(context);
		// The details text and the panel start hidden and transparent; updateStatus shows them
		// only in the default-keyboard state.
		detailsText.setVisibility(View.GONE);
		detailsText.setAlpha(0.f);
		FleksyUtils.setPaddingDp(detailsText, 0, 5, 0, 0);
		detailsText.setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));
		detailsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FleksyUtils.getScaledSize(20));
		detailsText.setText(getString(R.string.personDets));
		detailsText.setGravity(Gravity.CENTER);
		detailsText.setTextColor(context.getResources().getColor(R.color.flblack));
		rootLayout.addView(detailsText);
		// Vertical gap of one twentieth of the shorter side, 54 px for 1080.
		rootLayout.addView(new Space(context), new FrameLayout.LayoutParams(1, screenSize / 20));

		detailsLayout = new LinearLayout(context);
		detailsLayout.setOrientation(LinearLayout.VERTICAL);
		detailsLayout.setGravity(Gravity.CENTER);
		detailsLayout.setVisibility(View.GONE);
		
		LinearLayout buttonsLayout = new LinearLayout(context);
		buttonsLayout.setGravity(Gravity.CENTER);
		// In landscape the two buttons sit side by side at half width each (width 0, weight 0.5 of
		// a sum of 1); in portrait they stack at full width.
		buttonsLayout.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		buttonsLayout.setWeightSum(1);
		LinearLayout.LayoutParams blp = landscape ? 
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f) :
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		notNowButton = new ColorBadgeView(context, context.getResources().getColor(R.color.flgrey),
				context.getResources().getColor(R.color.flgrey_light), DeviceUtils.isSmallScreen() ? 30 : 26);
		notNowButton.setText(getString(R.string.notNowBtn));
		notNowButton.setOnTouchListener(new NotNowTouchListener(this));
		FleksyUtils.setPaddingDp(notNowButton, 0, 5, 0, 5);

		signInButton = new ColorBadgeView(context, context.getResources().getColor(R.color.flblue_dark), 
				context.getResources().getColor(R.color.flblue), DeviceUtils.isSmallScreen() ? 30 : 26);
		signInButton.setText(getString(R.string.personBtn));
		signInButton.setOnTouchListener(new SignInTouchListener(this));
		FleksyUtils.setPaddingDp(signInButton, 0, 5, 0, 5);
		
		buttonsLayout.addView(signInButton, blp);
		// The spacer between the buttons works in both orientations, screenSize/10 wide and
		// screenSize/25 tall, 108 by 43 px for a 1080 px side.
		buttonsLayout.addView(new Space(context), new FrameLayout.LayoutParams(screenSize/10, screenSize/25));
		buttonsLayout.addView(notNowButton, blp);
		FleksyUtils.setPaddingDp(buttonsLayout, screenSize / 20, 0, screenSize / 20, 0);
		buttonsLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		detailsLayout.addView(buttonsLayout);
		
		LinearLayout emailCheckboxRow = new LinearLayout(context);
		emailCheckboxRow.setGravity(Gravity.CENTER);
		emailCheckboxRow.setOrientation(LinearLayout.HORIZONTAL);
		
		AutoScaleTextView emailWarningText = new AutoScaleTextView(context);
		emailWarningText.setText(context.getString(R.string.email_list_warning));
		emailWarningText.setPaintFlags(emailWarningText.getPaintFlags());
		emailWarningText.setSoundEffectsEnabled(false);
		// The pressed entry must come before the empty state set, because the first matching entry
		// wins and the empty set matches every state.
		emailWarningText.setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_pressed }, new int[0] },
				new int[] { context.getResources().getColor(R.color.flblue), context.getResources().getColor(R.color.flblack) }
		));
		emailWarningText.setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));
        emailWarningText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FleksyUtils.getScaledSize(DeviceUtils.isSmallScreen() ? 24 : 20));

		subscribeCheckBox = new CheckBox(context);
		// Checked by default; its value is sent to PersonalizeActivity as the subscription flag
		// after sign-in.
		subscribeCheckBox.setChecked(true);

		emailCheckboxRow.addView(subscribeCheckBox);
		emailCheckboxRow.addView(emailWarningText);
		
		LinearLayout termsRow = new LinearLayout(context);
		termsRow.setGravity(Gravity.CENTER);
		termsRow.setOrientation(LinearLayout.HORIZONTAL);
		AutoScaleTextView termsText = new AutoScaleTextView(context);
		termsText.setText(getString(R.string.pp));
		termsText.setPaintFlags(termsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		termsText.setSoundEffectsEnabled(false);
		termsText.setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_pressed }, new int[0] },
				new int[] { context.getResources().getColor(R.color.flblue), context.getResources().getColor(R.color.flblack) }
		));
		termsText.setTypeface(FontManager.getInstance(context).getTypeface(FontType.ANDROID));
        termsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, FleksyUtils.getScaledSize(DeviceUtils.isSmallScreen() ? 24 : 20));
		termsText.setOnClickListener(new TermsClickListener(this));
		termsRow.addView(termsText);

		detailsLayout.addView(new Space(context), new FrameLayout.LayoutParams(1, screenSize/20));
		detailsLayout.addView(emailCheckboxRow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		detailsLayout.addView(new Space(context), new FrameLayout.LayoutParams(1, screenSize/20));
		detailsLayout.addView(termsRow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		rootLayout.addView(detailsLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		// Sets the title without animation and fixes currentState so showCount can draw the logo
		// for it; the title stays transparent until the first window focus runs the animated
		// update.
		updateStatus(false);
		circleView.showCount(currentState);

		scrollView.addView(rootLayout);
		setContentView(scrollView);

		// Watches all Settings.Secure entries including descendants, so input method changes reach
		// the observer while the activity lives; onDestroy unregisters it.
		settingsObserver = new KeyboardSwitchObserver(new Handler(), this);
		getApplicationContext().getContentResolver().registerContentObserver(
				Settings.Secure.CONTENT_URI, true, settingsObserver);
	}
	
	/**
	 * Enabled and default gives stateMyFleksy, enabled only gives stateEnabled, otherwise
	 * stateInactive. The two lower states hide the details and clear the myFleksy preference
	 * through hideDetails, while the top state sets it, which LauncherLayout reads to decide
	 * whether taps act.
	 */
	final void updateStatus(boolean animate) {
		boolean isEnabled = DeviceUtils.isInputMethodEnabled(context);
		int state;
		if (isEnabled) {
			if (DeviceUtils.isDefaultInputMethod(context)) {
				state = stateMyFleksy;
				prefs.edit().putBoolean(getString(R.string.myFleksy), true).commit();
			} else { 
				hideDetails(false);
				state = stateEnabled;
			}
		} else {
			hideDetails(false);
			state = stateInactive;
		}
		currentState = state;

		// Fallback title; each of the three state values has its own case, so it is always
		// replaced.
		String text = getString(R.string.app_name);
		switch (state) {
		case stateInactive:
			text = getString(R.string.ACT) + " " + getString(R.string.app_name); 
			break;
		case stateEnabled:
			text = getString(R.string.ENA) + " " + getString(R.string.app_name); 
			break;
		case stateMyFleksy:
			text = getString(R.string.MYF);
			break;
		}
		statusText = text;

		if (animate) {
			// Ending the previous set jumps its animators to their final values and fires their
			// end listeners, so a pending title swap is applied and the old and new sets do not
			// drive the same properties at once.
			animatorSet.end();
			animatorSet = new AnimatorSet();

			final AnimatorSet logoAnimation = circleView.animateIn(currentState);
			
			final int stateFinal = state;
			final String textFinal = text;
			AnimatorSet textAnimateSet = new AnimatorSet();
			
			// If the title already shows the new text only a fade-in is needed; otherwise the
			// title fades out, a listener swaps the text at the end of the fade-out, and it fades
			// back in.
			if (titleView.getText().toString().equals(text)) {
				ObjectAnimator animation1 = ObjectAnimator.ofFloat(titleView, "alpha", 1.f);
				
				// Below stateMyFleksy only the title animates; at the top state the details are
				// made visible first so their fade-in and their slide from the hideDetails offset
				// up to 0 can be seen.
				if (stateFinal < stateMyFleksy) {
					textAnimateSet.playTogether(animation1);
				} else {
					detailsText.setVisibility(View.VISIBLE);
					detailsLayout.setVisibility(View.VISIBLE);
				        
					ObjectAnimator animation2 = ObjectAnimator.ofFloat(detailsText, "alpha", 1.f);
					ObjectAnimator animation3 = ObjectAnimator.ofFloat(detailsLayout, "translationY", 0.f);
			        textAnimateSet.playTogether(animation1, animation2, animation3);
				}

				// A duration set on the AnimatorSet applies to each child animator, so every fade
				// here takes one second.
				textAnimateSet.setDuration(1000);

			} else {
				ObjectAnimator animation1 = ObjectAnimator.ofFloat(titleView, "alpha", 1.f);
				ObjectAnimator animation2 = ObjectAnimator.ofFloat(titleView, "alpha", 0.f);
				
				if (stateFinal < stateMyFleksy) {
					animation2.addListener(new FirstTextAnimatorListener(FLLauncherActivity.this, textFinal));
			        // One second fading out, the text swap, then one second fading in.
			        textAnimateSet.playSequentially(animation2, animation1);

				} else {
					animation2.addListener(new SecondTextAnimatorListener(FLLauncherActivity.this, textFinal));
				      
					AnimatorSet detailsAnimateSet = new AnimatorSet();
					detailsText.setVisibility(View.VISIBLE);
					detailsLayout.setVisibility(View.VISIBLE);
					 
				    ObjectAnimator animation3 = ObjectAnimator.ofFloat(detailsText, "alpha", 1.f);
				    ObjectAnimator animation4 = ObjectAnimator.ofFloat(detailsLayout, "translationY", 0.f);
				    detailsAnimateSet.playTogether(animation1, animation3, animation4);

			        // The title fade-in, details fade-in and panel slide all run together after
			        // the fade-out.
			        textAnimateSet.playSequentially(animation2, detailsAnimateSet);
				}

				textAnimateSet.setDuration(1000);
			}
			
			// Logo and text animations start at the same time.
			animatorSet.playTogether(logoAnimation, textAnimateSet);
			
			
			animatorSet.start();
		
		} else {
			// Without animation only the text changes; alpha and the details stay as they are.
			titleView.setText(statusText);
		}
	}
	
	@Override
	public void onStart() {
        onStartFLLauncherActivity();
        Kiwi.onStart(this);
	}

	private void onStartFLLauncherActivity() {
    	// Only starts after the first animate, e.g. when returning from the input method settings;
    	// created is cleared on every start.
    	if (!created) {
			updateStatus(true);
			hasFocus = true;
    	}
    	created = false;
		super.onStart();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every finish, including the one from the Not now button, uses these slides: leftward on
		// small screens, rightward otherwise.
		if (DeviceUtils.isSmallScreen()) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		} else {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
		}
	}

	@Override
	public void onStop() {
        onStopFLLauncherActivity();
        Kiwi.onStop(this);
	}

	private void onStopFLLauncherActivity() {
		// Puts the logo back to the count for the current state and marks the window unfocused
		// while stopped.
		circleView.showCount(currentState);
		hasFocus = false;
		super.onStop();
	}
	
	/**
	 * Returns the details to their hidden starting point: gone, transparent and pushed down by
	 * half the root height, which the next slide-in animates back to 0. Before the first layout
	 * that height is 0, so no offset applies then. It also clears the myFleksy preference and
	 * gives the root a LayoutTransition so later visibility changes of its children animate.
	 */
	private void hideDetails(boolean animate) {
		detailsText.setVisibility(View.GONE);
		detailsText.setAlpha(0);
		detailsLayout.setVisibility(View.GONE);
		detailsLayout.setTranslationY(rootLayout.getHeight()/2);
		circleView.resetLogos();
		prefs.edit().putBoolean(getString(R.string.myFleksy), false).commit();
		rootLayout.setLayoutTransition(new LayoutTransition());
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus2)
	{
		super.onWindowFocusChanged(hasFocus2);
		
		// Animates only on a change from unfocused to focused, such as the first focus after
		// onCreate or focus returning after a dialog over the screen, not on repeated focus
		// reports.
		if (hasFocus2 && !hasFocus) {
			updateStatus(true);
		}
		this.hasFocus = hasFocus2;
	}

	@Override
	public void onDestroy() {
        onDestroyFLLauncherActivity();
        Kiwi.onDestroy(this);
	}

	private void onDestroyFLLauncherActivity() {
		// Pairs with the registration in onCreate.
		getContentResolver().unregisterContentObserver(settingsObserver);
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the result first; the launcher handles it only when Kiwi returns false.
        if(!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            onActivityResultFLLauncherActivity(requestCode, resultCode, data);
        }
    }

    private void onActivityResultFLLauncherActivity(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful account choice for the sign-in request is handled here; any other
        // result goes only to super.
        if (requestCode == REQUEST_GET_GMAIL_ACCT && resultCode == RESULT_OK) {
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            CloudUtils.setEmail(context, accountName);

            InventoryManager.getInstance(context).syncPurchases();

            Bundle extras = new Bundle();
            // Read before the preference is set to true below, so the extra tells
            // PersonalizeActivity whether the launcher had run before this sign-in.
            extras.putBoolean(ranLauncherKey, PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ranLauncherKey, false));
            extras.putString("email_bundle_key", data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
            extras.putBoolean("subscription_bundle_key", subscribeCheckBox.isChecked());

            // commit writes synchronously, so both flags are stored before the next activity
            // starts.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ranLauncherKey, true).commit();
            // Turn on data collection
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(getString(R.string.dataCollect_key), true).commit();

            startActivity(NotificationIntents.createIntent(context, PersonalizeActivity.class, extras));

            finish();

            // Called after finish(), so this pair replaces the one finish() chose, with the
            // directions reversed.
            if (DeviceUtils.isSmallScreen()) {
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            } else {
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // A null from Kiwi falls back to the default dialog handling.
        Dialog d = Kiwi.onCreateDialog(this, id);
        return d != null ? d : super.onCreateDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog d = Kiwi.onCreateDialog(this, id);
        return d != null ? d : super.onCreateDialog(id, args);
    }

    @Override
    public void onPause() {
        super.onPause();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Kiwi.onResume(this);
    }
}
