package com.sylato.fleksy.settings.activities.base;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.settings.languagepacks.sections.SettingsItem;
import com.sylato.fleksy.settings.languagepacks.callbacks.SectionHost;

import java.util.LinkedList;
import java.util.List;

public abstract class SectionListActivity extends BaseSettingsActivity implements SectionHost {

	public ScrollView scrollView;
	protected LinearLayout sectionLayout;
	private List<SettingsItem> sections;
	
	/**
	 * Set up views for the settings activity
	 */
	@Override
	public void initViews(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup content) {
		// scrollView is set only when content is a ScrollView. Otherwise it stays null, and
		// ScrollToBottomRunnable relies on it.
		if (content instanceof ScrollView) {
			scrollView = (ScrollView)content;
		}

		sectionLayout = (LinearLayout)findViewById(R.id.sections);
		// This list must exist before populateSections, because addSection and nextSectionId both
		// use it.
		sections = new LinkedList<>();
		
		final View textView = findViewById(R.id.input_text);
		if (textView != null) {
			applyElevation(textView);
		}
	
		populateSections();
	}

	/**
	 * Searches only while the main list is visible and returns null otherwise. selectSection
	 * ignores null.
	 */
	@Override
	public SettingsItem findSectionById(int id) {
		SettingsItem tab = null;

		if (sectionLayout.isShown()) {
			for (SettingsItem t : sections) {
				if (id == t.getView().getId()) {
					tab = t;
					break;
				}
			}
		}

		selectSection(tab);
		return tab;
	}

	/**
	 * Act on a section being selected
	 * 
	 * @param item	Section that was selected
	 */
	protected final void selectSection(final SettingsItem item) {
		// The activity is launched before the item is marked selected and subclasses are notified.
		if (item != null) {
			if (item.hasActivity()) {
				launchActivity(item.getActivityClass());
			}

			item.select();
			onSectionSelected(item);
		}
	}

	abstract public void onSectionSelected(final SettingsItem item);
	abstract public void populateSections();
	
	/**
	 * Add a section to the activity
	 * 
	 * @param section	Section to be added
	 */
	public final int addSection(SettingsItem section) {
		sections.add(section);
		sectionLayout.addView(section.getView());

		return section.getView().getId();
	}

	/**
	 * Add a divider between settings sections
	 */
	public final void addDivider() {
		createDivider(null);
	}
	
	public final View createDivider(String tag) {
		final View divider = new View(this);
        divider.setTag(tag);
		divider.setBackgroundColor(Color.parseColor("#e0e0e0"));
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		sectionLayout.addView(divider, params);
		return divider;
	}

	/**
	 * Add a space between items in the preferences section
	 */
	public final void addSpace() {
		final Space divider = new Space(this);

		final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// 24 dp in pixels; at density 2 this is 48 px.
		final int height = (int)(24 * displayMetrics.density);
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		sectionLayout.addView(divider, params);
	}
	
	/**
	 * Add a section consisting of a single, highlightable text item
	 *
	 * @param label	Text to display
	 * 
	 * @return Added section
	 */
	public final SettingsItem addTextSection(String label) {
		return createSection(label, null, null, null, null, false, 0, 0, R.layout.list_section_text);
	}

	public final SettingsItem addActivitySection(String label, Class<?> activity) {
		return createSection(label, null, null, activity, null, false, 0, 0, R.layout.list_section_activity);
	}

	/**
	 * Add a section consisting of a single, highlightable item with
	 * a custom icon
	 *
	 * @param label	Text to display
	 * @param icon Icon to display
	 *
	 * @return Added section
	 */
	public final SettingsItem addIconSection(String label, Drawable icon) {
		return createSection(label, null, null, null, icon, false, 0, 0, R.layout.list_section_icon);
	}

	/**
	 * Add a section consisting of a single, highlightable item with
	 * a custom icon and activity to start when selected
	 *
	 * @param label	Text to display
	 * @param activity Activity to start when section selected
	 * @param icon Icon to display
	 *
	 * @return Added section
	 */
	public final SettingsItem addIconActivitySection(String label, Drawable icon, Class<?> activity) {
		return createSection(label, null, null, activity, icon, false, 0, 0, R.layout.list_section_icon);
	}

	/**
	 * Add a section consisting of a label and checkbox
	 *
	 * @param label	Label to be applied
	 * @param selected Initial state of the option
	 *
	 * @return Added section
	 */
	public final SettingsItem addBoxSection(String label, boolean selected) {
		return createSection(label, null, null, null, null, selected, 0, 0, R.layout.list_section_box);
	}

	/**
	 * Add a section consisting of a label and slider
	 *
	 * @param label	Label to be applied
	 * @param selected Initial state of the option
	 * @param initial Initial value of the slider
	 *
	 * @return Added section
	 */
	public final SettingsItem addSliderSection(String label, boolean selected, int initial) {
		return createSection(label, null, null, null, null, selected, initial, 0, R.layout.list_section_slider);
	}

	/**
	 * Add a section consisting of a label and a slider with buttons to reset it.
	 *
	 * @param label	Label to be applied
	 * @param valueToSetToZero the number to save when pressing the left button
	 * @param valueToSetToHundred the number to save when pressing the right button
	 * @return added section.
	 */
	public final SettingsItem addResetableSliderSection(String label, int valueToSetToZero, int valueToSetToHundred) {
		// The argument order flips. The "hundred" value becomes selectedId and the "zero" value
		// becomes unselectedId.
		return createSection(label, null, null, null, null, false, valueToSetToHundred, valueToSetToZero, R.layout.list_section_slider_resetable);
	}

	/**
	 * Builds a section without adding it to any layout; the caller adds it through addSection or
	 * addAlternate. The entries argument is not applied.
	 */
	public SettingsItem createSection(String title, String summary, String[] entries,
									  Class<?> activity, Drawable icon, boolean selected, int selectedId, int unselectedId, int layout) {
		final SettingsItem section = new SettingsItem(this, nextSectionId(), layout);

		section.setHost(this);
        section.setActivityClass(activity);
        section.setChecked(selected);
        section.setSummary(summary);
        section.setEntries((String[]) null);
        section.setValues(selectedId, unselectedId);
        section.setIcon(icon);
        section.setTitle(title);

		return section;
	}

	/**
	 * Ids start at 1 and grow with the list size; for example, 2 sections give 3.
	 */
	protected int nextSectionId() {
		return sections.size() + 1;
	}
}
