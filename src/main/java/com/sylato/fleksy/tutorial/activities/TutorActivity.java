/*
 * Runs an interactive keyboard tutorial: a slideshow of lesson pages above a text field, where
 * each page waits for a keyboard gesture before moving on. onCreate builds the layout and picks a
 * page set by screen size and gesture support, then registers the activity as TutorialManager.host
 * and takes the shared controller. Gestures arrive through handleGesture, which checks them
 * against the current page, edits the input text and schedules a delayed advance; the
 * transitioning and scrolling flags keep advances and state updates from overlapping. When paging
 * settles, updateTutorialState loads the page's expected gesture, candidates and hint into the
 * controller. Each lifecycle method runs the tutorial's own setup or teardown and forwards the
 * callback to Kiwi.
 */
package com.sylato.fleksy.tutorial.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.android.Kiwi;
import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.candy.TutorialManager;
import com.sylato.fleksy.tutorial.pages.adapter.TutorPagerAdapter;
import com.sylato.fleksy.tutorial.pages.listener.TutorListener;
import com.sylato.fleksy.tutorial.pages.model.TutorPage;
import com.sylato.fleksy.tutorial.screens.TutorPageView;
import com.sylato.fleksy.tutorial.views.ProgressHeader;
import com.sylato.fleksy.tutorial.views.TutorialInput;
import com.sylato.fleksy.ui.indicator.ColorBadgeView;
import com.sylato.fleksy.ui.widgets.SlideshowPager;
import com.sylato.fleksy.utils.BaseFragmentActivity;
import com.sylato.fleksy.utils.DeviceUtils;
import com.sylato.fleksy.utils.FleksyUtils;
import com.sylato.fleksy.utils.KeyAction;
import com.sylato.fleksy.utils.KeyboardController;
import com.sylato.fleksy.utils.achievements.Achievement;
import com.sylato.fleksy.utils.achievements.AchievementNotifier;
import com.sylato.fleksy.utils.analytics.AnalyticsTracker;

@SuppressLint({"ClickableViewAccessibility"})
public class TutorActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, TextWatcher, View.OnTouchListener, TutorListener {
    // Shared by every instance. It is set by setController or from TutorialManager.instance in
    // onCreate, and nulled in onDestroy, so every use is null-checked.
    private static KeyboardController controller = null;
    private LinearLayout rootLayout = null;
    private ProgressHeader header = null;
    private SlideshowPager pager = null;
    private TutorPagerAdapter pagerAdapter = null;
    private TutorialInput inputField = null;
    public final String TAG = "TutorActivity";
    // Set in advanceAfterDelay while a delayed page advance is pending. While true, no further
    // advance is started and showKeyboard skips updateTutorialState.
    boolean transitioning = false;
    // Copied from page.finishesSection whenever the expected gesture changes; while true,
    // isOnLastPage reports true whatever the pager position.
    private boolean sectionComplete = false;
    // Mirrors the pager's scroll state (true unless idle) and blocks advances and state updates
    // mid-scroll.
    private boolean scrolling = false;
    // The gesture that advances the current page. It is nulled by showNextPage and onPause, so the
    // next updateTutorialState reloads it from the page or its action queue.
    private KeyAction expectedGesture = null;
    // Kept as a field so a running fade can be cancelled before a new one starts on the same view.
    private ObjectAnimator alphaAnimator = new ObjectAnimator();
    // Name of the last hint sent to analytics, so each hint is logged once per change rather than
    // on every state update.
    private String currentHint = "";

    public static void setController(KeyboardController keyboardController) {
        controller = keyboardController;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity refocuses the input and may refresh the tutorial
        // state.
        showKeyboard(false);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch on a listened view first refocuses the field; returning true below consumes
        // the event, so the root, the pager and the input field do not run their own touch
        // handling and pages change only through setCurrentItem.
        showKeyboard(false);
        // The exit control is recognised by its tag string, and the cast requires it to be a
        // ColorBadgeView.
        if (v != null && v.getTag() != null && v.getTag().equals("ExitButton")) {
            ColorBadgeView cbv = (ColorBadgeView) v;
            // Only a release leaves the tutorial, while a cancel just restores the color.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    cbv.highlight();
                    break;
                case MotionEvent.ACTION_UP:
                    cbv.resetColor();
                    onBackPressed();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    cbv.resetColor();
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public final void replaceText(String oldString, String newString) {
        if (newString == null) {
            this.inputField.append(oldString);
        } else {
            String replaced = this.inputField.getText().toString().replace(oldString, newString.trim()).replace(String.valueOf((char) 160), "");
            this.inputField.setText(replaced.trim(), TextView.BufferType.SPANNABLE);
            this.inputField.append(" ");
        }
        this.inputField.resetInput();
        this.inputField.setHint(getString(R.string.tutor_defaultHint));
    }

    @SuppressLint({"NewApi"})
    private void onCreateTutorActivity(Bundle savedInstanceState) {
        TutorPage[] pages;
        // super.onCreate is called from here, so the activity is fully created before onCreate
        // hands over to Kiwi.
        super.onCreate(savedInstanceState);
        // Status bar coloring is only available from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.settings_primaryDark));
        }
        Context context = getApplicationContext();
        this.rootLayout = new LinearLayout(context);
        this.rootLayout.setGravity(Gravity.TOP | Gravity.LEFT);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);
        this.rootLayout.setBackgroundColor(getResources().getColor(R.color.flgrey_lighter));
        this.rootLayout.setWeightSum(1.0f);
        this.rootLayout.setClipToPadding(false);
        this.rootLayout.setClipChildren(false);
        this.rootLayout.setOnTouchListener(this);
        FleksyUtils.setPaddingDp(this.rootLayout, 10, 10, 10, 0);
        // The progress header exists only in portrait on non-compact screens; every later use
        // checks it for null.
        if (!(DeviceUtils.isLandscape() || DeviceUtils.isCompactScreen())) {
            this.header = new ProgressHeader(context);
            this.rootLayout.addView(this.header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) FleksyUtils.dpToPx(50)));
        }
        this.pager = new SlideshowPager(context, 1000);
        this.pager.setFocusable(false);
        this.pager.setOnTouchListener(this);
        this.pager.setPageMargin((int) FleksyUtils.dpToPx(40));
        this.pager.setOnPageChangeListener(this);
        this.pager.setId(101);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // First part of the owner's name, falling back to the default name; only the large intro
        // title uses it.
        String str = DeviceUtils.getOwnerNameParts(context, getString(R.string.tutor_defaultName), "")[0];
        // Three page sets: compact screens with extended gestures get ten pages (adding shift,
        // toggle and hide-keyboard lessons), other compact screens get seven, and larger screens
        // get seven pages with a title line, where ALPHA_ADD and ALPHA_SUB are also allowed on the
        // layout pages.
        if (DeviceUtils.isCompactScreen()) {
            if (DeviceUtils.supportsExtendedGestures()) {
                pages = new TutorPage[10];
                pages[0] = new TutorPage(new String[]{getString(R.string.tutor_intro_watch1), getString(R.string.tutor_intro_watch2)}, getResources().getStringArray(R.array.tutor_intro_craps), getResources().getStringArray(R.array.tutor_intro_words), KeyAction.UNDEFINED, new KeyAction[]{KeyAction.UNDEFINED}, false, false, true, false);
                pages[1] = new TutorPage(new String[]{getString(R.string.tutor_space_watch1), getString(R.string.tutor_space_watch2)}, KeyAction.SWIPE_RIGHT, new KeyAction[]{KeyAction.SWIPE_RIGHT}, false, true, false);
                pages[2] = new TutorPage(new String[]{getString(R.string.tutor_change_watch1), getString(R.string.tutor_change_watch2)}, KeyAction.SWIPE_DOWN, new KeyAction[]{KeyAction.SWIPE_DOWN, KeyAction.SWIPE_UP}, false, false, true);
                pages[3] = new TutorPage(new String[]{getString(R.string.tutor_punct_watch1), getString(R.string.tutor_punct_watch2)}, KeyAction.SWIPE_RIGHT, new KeyAction[]{KeyAction.SWIPE_RIGHT, KeyAction.SWIPE_DOWN, KeyAction.SWIPE_UP}, false, false, true, ".");
                pages[4] = new TutorPage(new String[]{getString(R.string.tutor_delete_watch1), getString(R.string.tutor_delete_watch2)}, true, KeyAction.SWIPE_LEFT, new KeyAction[]{KeyAction.SWIPE_RIGHT, KeyAction.SWIPE_DOWN, KeyAction.SWIPE_UP, KeyAction.SWIPE_LEFT, KeyAction.BACKSPACE}, true);
                pages[5] = new TutorPage(new String[]{getString(R.string.tutor_dict_watch1), getString(R.string.tutor_dict_watch2)}, getResources().getStringArray(R.array.tutor_learning_fails), getResources().getStringArray(R.array.tutor_learning_words), KeyAction.SWIPE_UP, new KeyAction[]{KeyAction.SWIPE_DOWN, KeyAction.SWIPE_UP}, true, false, false, true);
                pages[6] = new TutorPage(new String[]{getString(R.string.tutor_shift_watch1), getString(R.string.tutor_shift_watch2)}, KeyAction.SHIFT, new KeyAction[0], true);
                pages[7] = new TutorPage(new String[]{getString(R.string.tutor_toggle_watch1), getString(R.string.tutor_toggle_watch2)}, KeyAction.TOGGLE, new KeyAction[0], true);
                pages[8] = new TutorPage(new String[]{getString(R.string.tutor_hide_watch1), getString(R.string.tutor_hide_watch2)}, KeyAction.HIDE_KEYBOARD, new KeyAction[0], true);
                pages[9] = new TutorPage(new String[]{getString(R.string.tutor_finish_watch1), getString(R.string.tutor_finish_watch2)});
            } else {
                pages = new TutorPage[7];
                pages[0] = new TutorPage(new String[]{getString(R.string.tutor_intro_watch1), getString(R.string.tutor_intro_watch2)}, getResources().getStringArray(R.array.tutor_intro_craps), getResources().getStringArray(R.array.tutor_intro_words), KeyAction.UNDEFINED, new KeyAction[]{KeyAction.UNDEFINED}, false, false, true, false);
                pages[1] = new TutorPage(new String[]{getString(R.string.tutor_space_watch1), getString(R.string.tutor_space_watch2)}, KeyAction.SWIPE_RIGHT, new KeyAction[]{KeyAction.SWIPE_RIGHT}, false, true, false);
                pages[2] = new TutorPage(new String[]{getString(R.string.tutor_change_watch1), getString(R.string.tutor_change_watch2)}, KeyAction.SWIPE_DOWN, new KeyAction[]{KeyAction.SWIPE_DOWN, KeyAction.SWIPE_UP}, false, false, true);
                pages[3] = new TutorPage(new String[]{getString(R.string.tutor_punct_watch1), getString(R.string.tutor_punct_watch2)}, KeyAction.SWIPE_RIGHT, new KeyAction[]{KeyAction.SWIPE_RIGHT, KeyAction.SWIPE_DOWN, KeyAction.SWIPE_UP}, false, false, true, ".");
                pages[4] = new TutorPage(new String[]{getString(R.string.tutor_delete_watch1), getString(R.string.tutor_delete_watch2)}, true, KeyAction.SWIPE_LEFT, new KeyAction[]{KeyAction.SWIPE_RIGHT, KeyAction.SWIPE_DOWN, KeyAction.SWIPE_UP, KeyAction.SWIPE_LEFT, KeyAction.BACKSPACE}, true);
                pages[5] = new TutorPage(new String[]{getString(R.string.tutor_dict_watch1), getString(R.string.tutor_dict_watch2)}, getResources().getStringArray(R.array.tutor_learning_fails), getResources().getStringArray(R.array.tutor_learning_words), KeyAction.SWIPE_UP, new KeyAction[]{KeyAction.SWIPE_DOWN, KeyAction.SWIPE_UP}, true, false, false, true);
                pages[6] = new TutorPage(new String[]{getString(R.string.tutor_finish_watch1), getString(R.string.tutor_finish_watch2)});
            }
        } else {
            pages = new TutorPage[7];
            pages[0] = new TutorPage(new String[]{getString(R.string.tutor_intro_title, new Object[]{str}), getString(R.string.tutor_intro_large1), getString(R.string.tutor_intro_large2)}, getResources().getStringArray(R.array.tutor_intro_craps), getResources().getStringArray(R.array.tutor_intro_words), KeyAction.UNDEFINED, new KeyAction[]{KeyAction.UNDEFINED}, false, false, true, false);
            pages[1] = new TutorPage(new String[]{getString(R.string.tutor_space_title), getString(R.string.tutor_space_large1), getString(R.string.tutor_space_large2)}, KeyAction.SWIPE_RIGHT, new KeyAction[]{KeyAction.SWIPE_RIGHT}, false, true, false);
            pages[2] = new TutorPage(new String[]{getString(R.string.tutor_change_title), getString(R.string.tutor_change_large1), getString(R.string.tutor_change_large2)}, KeyAction.SWIPE_DOWN, new KeyAction[]{KeyAction.SWIPE_DOWN, KeyAction.SWIPE_UP, KeyAction.ALPHA_ADD, KeyAction.ALPHA_SUB}, false, false, true);
            pages[3] = new TutorPage(new String[]{getString(R.string.tutor_punct_title), getString(R.string.tutor_punct_large1), getString(R.string.tutor_punct_large2)}, KeyAction.SWIPE_RIGHT, new KeyAction[]{KeyAction.SWIPE_RIGHT, KeyAction.SWIPE_DOWN, KeyAction.SWIPE_UP, KeyAction.ALPHA_ADD, KeyAction.ALPHA_SUB}, false, false, true, ".");
            pages[4] = new TutorPage(new String[]{getString(R.string.tutor_delete_title), getString(R.string.tutor_delete_large1), getString(R.string.tutor_delete_large2)}, true, KeyAction.SWIPE_LEFT, new KeyAction[]{KeyAction.SWIPE_RIGHT, KeyAction.SWIPE_DOWN, KeyAction.SWIPE_UP, KeyAction.SWIPE_LEFT, KeyAction.BACKSPACE}, true);
            pages[5] = new TutorPage(new String[]{getString(R.string.tutor_dict_title), getString(R.string.tutor_dict_large1), getString(R.string.tutor_dict_large2)}, getResources().getStringArray(R.array.tutor_learning_fails), getResources().getStringArray(R.array.tutor_learning_words), KeyAction.SWIPE_UP, new KeyAction[]{KeyAction.SWIPE_DOWN, KeyAction.SWIPE_UP, KeyAction.ALPHA_ADD, KeyAction.ALPHA_SUB}, true, false, false, true);
            // The final large-screen page takes two actions and two hint strings instead of a
            // single expected action.
            pages[6] = new TutorPage(new String[]{getString(R.string.tutor_finish_title), getString(R.string.tutor_finish_large1), getString(R.string.tutor_finish_large2)}, new KeyAction[]{KeyAction.CHANGE_LAY_DN, KeyAction.CHANGE_LAY_UP}, new String[]{getString(R.string.tutor_defaultHint), getString(R.string.tutor_changeUpHint)});
        }
        this.pagerAdapter = new TutorPagerAdapter(fragmentManager, pages);
        this.pager.setAdapter(this.pagerAdapter);
        if (this.header != null) {
            // Shows the starting position before any page change fires onPageSelected.
            this.header.setPage(this.pager.getCurrentItem(), this.pagerAdapter.getCount());
        }
        // Weight 1 with zero height lets the pager fill whatever height the header, divider and
        // input leave.
        this.rootLayout.addView(this.pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        View divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(R.color.flblue));
        int dividerHeight = (int) FleksyUtils.dpToPx(2);
        this.rootLayout.addView(divider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
        this.inputField = new TutorialInput(this);
        this.inputField.setOnTouchListener(this);
        this.inputField.addTextChangedListener(this);
        this.rootLayout.addView(this.inputField);
        // Registering as host lets TutorialManager reach this activity; the controller taken here
        // replaces any value given earlier through setController.
        TutorialManager.host = this;
        controller = TutorialManager.instance;
        setContentView(this.rootLayout);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.flgrey_lighter));
        // Hint 0 is logged at start, while currentHint is still empty, so the first state update
        // logs again if its hint name differs.
        AnalyticsTracker.getInstance(getApplicationContext()).logHint(0);
        // The tutorial counts as shown as soon as it opens, not when it finishes.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(getString(R.string.showedTutorial_key), true).commit();
    }

    @Override
    public final boolean handleGesture(KeyAction action, int layoutMode) {
        boolean handled;
        showKeyboard(false);
        int pos = this.pager.getCurrentItem();
        TutorPage page = this.pagerAdapter.getPage(pos);
        // A page advances here only when the action equals the expected gesture, the page neither
        // advances on an emptied field nor waits for a layout return, and no advance or scroll is
        // under way.
        boolean hasValidAction = action == this.expectedGesture && !page.advanceOnEmptyText && !page.waitsForLayoutReturn && !this.transitioning && !this.scrolling;
        if (hasValidAction) {
            // Pages that reset the layout switch the controller to layout mode 1 and write that
            // layout's name over the last word.
            if (page.resetsLayout && controller != null) {
                controller.setLayoutMode(1);
                replaceLastWord(controller.getCurrentLayout());
            }
            // Trimming first keeps exactly one space before the appended text, and a trailing
            // space follows it.
            if (page.appendText != null) {
                this.inputField.setText(this.inputField.getText().toString().trim());
                this.inputField.append(page.appendText);
                this.inputField.append(" ");
                this.inputField.resetInput();
            }
            advanceAfterDelay(pos);
        }
        // An empty list of allowed actions accepts every action
        if (page.allowedActions.isEmpty() || page.allowedActions.contains(action)) {
            handled = true;
        } else {
            handled = false;
        }
        // Handled layout swipes shift the local layoutMode by one and write the new layout's name
        // as the last word. For example, a swipe down from mode 0 gives mode 1 and fades the hint
        // out; a swipe up from 1 gives 0 and fades it back in.
        if (handled && controller != null) {
            if (action == KeyAction.SWIPE_DOWN || action == KeyAction.ALPHA_SUB) {
                layoutMode++;
                replaceLastWord(controller.getLayoutName(true));
            } else if (action == KeyAction.SWIPE_UP || action == KeyAction.ALPHA_ADD) {
                layoutMode--;
                replaceLastWord(controller.getLayoutName(false));
                // Pages that wait for a layout return advance on the swipe back up, but only while
                // the controller is active and nothing is moving.
                if (page.waitsForLayoutReturn && controller.isActive() && !this.transitioning && !this.scrolling) {
                    advanceAfterDelay(pos);
                }
            }
            // Input is cleared after every handled action, including ones that do not advance.
            controller.clearInput();
            if (!page.keepsHintVisible) {
                // The cast requires the adapter's current page view to be a TutorPageView.
                View v = ((TutorPageView) this.pagerAdapter.getPageView(this.pager.getCurrentItem())).getFadeView();
                if (v != null) {
                    // The hint fades out while a non-default layout is active
                    float newAlpha = 1.0f;
                    if (layoutMode > 0) {
                        newAlpha = 0.0f;
                    }
                    // Animating only when the target alpha differs avoids restarting a fade
                    // already at its end value.
                    if (newAlpha != v.getAlpha()) {
                        this.alphaAnimator.cancel();
                        this.alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", new float[]{newAlpha}).setDuration(300);
                        this.alphaAnimator.start();
                    }
                }
            }
        }
        // The result says whether the page permits the action, independent of whether it advanced.
        return handled;
    }

    private void advanceAfterDelay(int pos) {
        // The flag is set before the delay so gestures and touches arriving in the 600 ms gap
        // neither start a second advance nor refresh the state.
        this.transitioning = true;
        if (controller != null) {
            controller.reset();
            controller.show();
        }
        // The advance runs on the main thread 600 ms later, handed the page index captured now.
        new Handler(getMainLooper()).postDelayed(new PageAdvanceTask(this, pos), 600);
    }

    @Override
    public final void replaceLastWord(String newWord) {
        if (newWord != null) {
            String[] words = this.inputField.getText().toString().split("\\s+");
            // Text made only of whitespace splits into an empty array; the single empty word keeps
            // the index below valid.
            if (words.length == 0) {
                words = new String[]{""};
            }
            String lastWord = words[words.length - 1];
            if (!lastWord.equals(newWord)) {
                words[words.length - 1] = newWord;
                StringBuffer modifiedWords = new StringBuffer();
                for (String word : words) {
                    modifiedWords.append(word);
                    modifiedWords.append(" ");
                }
                this.inputField.setText(modifiedWords.toString());
                this.inputField.resetInput();
            }
        }
    }

    @Override
    public final void skipCurrentPage() {
        if (controller != null) {
            controller.reset();
            controller.show();
        }
        showNextPage(this.pager.getCurrentItem());
    }

    final void showNextPage(int currentPage) {
        int nextPage = currentPage + 1;
        // Clearing the expected gesture forces the next updateTutorialState to load the new page's
        // action.
        this.expectedGesture = null;
        if (nextPage < this.pagerAdapter.getCount()) {
            this.pager.setCurrentItem(nextPage, true);
        } else {
            // On the last page there is nowhere to move, so the state is refreshed instead.
            updateTutorialState();
        }
    }

    private void updateTutorialState() {
        int num;
        this.inputField.resetInput();
        this.inputField.setCursorVisible(true);
        TutorPage page = this.pagerAdapter.getPage(this.pager.getCurrentItem());
        // Counts state updates, not page visits: every touch and gesture can call this through
        // showKeyboard.
        page.showCount++;
        // Pick the analytics hint index from the page's first text
        if (page.texts == null || page.texts.length <= 0) {
            num = 0;
        } else {
            String text = page.texts[0];
            String lowerCaseHint = text.toLowerCase();
            if (lowerCaseHint.contains("space")) {
                num = 1;
            } else if (lowerCaseHint.contains("change")) {
                num = 2;
            } else if (lowerCaseHint.contains("punctuation")) {
                num = 3;
            } else if (lowerCaseHint.contains("delete")) {
                num = 4;
            } else if (lowerCaseHint.contains("dictionary") && page.showCount <= 4) {
                num = 5;
            } else if (lowerCaseHint.contains("dictionary") && page.showCount <= 10) {
                num = 6;
            } else if (page.expectedAction == KeyAction.CHANGE_LAY_DN && page.showCount <= 2) {
                num = 7;
            } else if (page.expectedAction == KeyAction.CHANGE_LAY_DN && page.showCount <= 4) {
                num = 8;
            } else if (page.expectedAction != KeyAction.CHANGE_LAY_UP || page.showCount > 10) {
                num = 0;
            } else {
                num = 9;
            }
        }
        // hintNames is indexed by the number above; analytics hears only when the name changes.
        String name = AnalyticsTracker.hintNames.get(num);
        if (!this.currentHint.equals(name)) {
            this.currentHint = name;
            AnalyticsTracker.getInstance(getApplicationContext()).logHint(num);
        }
        // Queued pages take their next action and hint only when no gesture is expected. An empty
        // action queue leaves no expected action, and a missing or empty hint queue falls back to
        // the default hint.
        if (page.actionQueue != null && this.expectedGesture == null) {
            if (page.actionQueue.isEmpty()) {
                page.expectedAction = null;
            } else {
                page.expectedAction = page.actionQueue.remove(0);
            }
            if (page.hintQueue == null || page.hintQueue.isEmpty()) {
                this.inputField.setHint(getString(R.string.tutor_defaultHint));
            } else {
                this.inputField.setHint(page.hintQueue.remove(0));
            }
        }
        // Page setup is applied only when the expected gesture changes, so repeated calls on one
        // page do not redo it.
        if (this.expectedGesture != page.expectedAction) {
            this.expectedGesture = page.expectedAction;
            this.sectionComplete = page.finishesSection;
            // num is reused here as a flag: pages with both typos and target words get an empty
            // field and candidates in the controller and return before onKeyAction runs.
            if (page.typos == null || page.targetWords == null) {
                num = 0;
            } else {
                num = 1;
            }
            if (num != 0) {
                this.inputField.setText("");
                if (controller != null) {
                    controller.setCandidates(page.typos, page.targetWords, this.expectedGesture, page.candidateOption);
                    return;
                }
                return;
            }
            if (controller != null) {
                controller.onKeyAction(this.expectedGesture);
                controller.setShifted(page.shifted);
            }
        }
    }

    private void onPauseTutorActivity() {
        // Clearing the expected gesture makes the next state update reapply the page setup after
        // resuming.
        this.expectedGesture = null;
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.inputField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        this.inputField.resetInput();
        if (controller != null) {
            controller.refresh();
            controller.hide();
        }
        // The tutorial's own teardown runs before super.onPause, and Kiwi is told afterwards by
        // onPause.
        super.onPause();
    }

    @Override
    public void finish() {
        // Guarded because the field is only created in onCreate.
        if (this.inputField != null) {
            this.inputField.resetInput();
        }
        if (controller != null) {
            controller.refresh();
            controller.hide();
        }
        super.finish();
    }

    @Override
    public final void showKeyboard(boolean keepVisible) {
        if (controller != null) {
            this.inputField.focusInput();
            ((InputMethodManager) getSystemService("input_method")).showSoftInput(this.inputField, 0);
            if (!keepVisible && !(this.transitioning || this.scrolling)) {
                updateTutorialState();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        boolean z;
        // Any state other than idle counts as scrolling.
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            z = true;
        } else {
            z = false;
        }
        this.scrolling = z;
        // Each time scrolling settles, the new page's state is loaded; on the final page the field
        // is cleared, the expert achievement is granted, the finish view is shown and completion
        // is logged.
        if (!this.scrolling) {
            updateTutorialState();
            if (this.pagerAdapter.getCount() - 1 == this.pager.getCurrentItem()) {
                this.inputField.setText("");
                AchievementNotifier.notifyAchievement(this, Achievement.FLEKSY_EXPERT, 1, true);
                ((TutorPageView) this.pagerAdapter.getPageView(this.pager.getCurrentItem())).showFinish(this);
                AnalyticsTracker.getInstance(this).logTutorialFinished();
            }
        }
    }

    @Override
    public void onPageScrolled(int previous, float ratio, int offset) {
    }

    @Override
    public void onPageSelected(int newPage) {
        // The header (absent in landscape and on compact screens) follows the page.
        if (this.header != null) {
            // Unlike the scrolling check, this fires as soon as a page is selected, before the
            // scroll settles.
            this.header.setPage(newPage, this.pagerAdapter.getCount());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean actionSkippable;
        TutorPage page = this.pagerAdapter.getPage(this.pager.getCurrentItem());
        // Any emptying counts, including the setText("") calls made by this class.
        boolean disabled = s.length() == 0;
        if (page.advanceOnEmptyText) {
            actionSkippable = true;
        } else {
            actionSkippable = false;
        }
        // Pages that advance on an emptied field move on as soon as the text becomes empty.
        if (disabled && actionSkippable) {
            skipCurrentPage();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Before any edit, the tutorial closes if DeviceUtils.isDefaultInputMethod reports false.
        if (!DeviceUtils.isDefaultInputMethod(this)) {
            finish();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final boolean isOnLastPage() {
        // True when the section is marked complete, or when the pager rests on the final index;
        // with seven pages, index 6 while idle gives true.
        return this.sectionComplete || (this.pagerAdapter.getCount() - 1 == this.pager.getCurrentItem() && !this.scrolling);
    }

    @Override
    public final boolean isOnFirstPage() {
        return this.pager.getCurrentItem() == 0;
    }

    private void onDestroyTutorActivity() {
        // Unregisters the host and returns the keyboard to its normal state before dropping the
        // shared controller reference.
        TutorialManager.host = null;
        if (controller != null) {
            controller.reset();
            controller.show();
        }
        controller = null;
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Kiwi gets the result first; the superclass sees it only when Kiwi does not consume it.
        if (!Kiwi.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tutorial setup, including super.onCreate, runs before Kiwi.onCreate.
        onCreateTutorActivity(savedInstanceState);
        Kiwi.onCreate(this, true);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Kiwi may supply the dialog; a null answer falls back to the superclass.
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog == null) {
            return super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle bundle) {
        // Kiwi is asked with the id alone; the bundle is only passed to the superclass fallback.
        Dialog dialog = Kiwi.onCreateDialog(this, id);
        if (dialog == null) {
            return super.onCreateDialog(id, bundle);
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Teardown, which calls super.onDestroy itself, runs before Kiwi is told.
        onDestroyTutorActivity();
        Kiwi.onDestroy(this);
    }

    @Override
    public void onPause() {
        onPauseTutorActivity();
        Kiwi.onPause(this);
    }

    @Override
    public void onResume() {
        // Here and in onStart and onStop, the superclass runs first and Kiwi is told afterwards.
        super.onResume();
        Kiwi.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Kiwi.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Kiwi.onStop(this);
    }
}
