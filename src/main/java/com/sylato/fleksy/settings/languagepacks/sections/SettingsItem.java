package com.sylato.fleksy.settings.languagepacks.sections;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylato.fleksy.settings.activities.base.SectionListActivity;
import com.sylato.fleksy.settings.languagepacks.callbacks.SectionHost;

/**
 * One row of a settings list, built from a list_section_* layout. The layout's parts are found by
 * the framework ids: android:id/title, android:id/summary, android:id/icon, android:id/checkbox,
 * android:id/progress (the slider, 0..100) and, for the resetable slider, android:id/button1 and
 * android:id/button2. A layout may leave out any of them.
 *
 * The row view carries the id given here, and its tag is this item until setTag replaces it. A
 * click on the row toggles its checkbox, if it has one; a click, a finished slider drag or a reset
 * button then asks the host to find this section by its view id, which selects it.
 */
public class SettingsItem implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private final SectionListActivity activity;
	private final View view;
	private final TextView titleView;
	private final TextView summaryView;
	private final ImageView iconView;
	private final CheckBox checkBox;
	private final SeekBar slider;
	private final View leftButton;
	private final View rightButton;

	private SectionHost host;
	private Class<?> activityClass;
	private String title;
	private String[] entries;
	/**
	 * Slider start value, and the value the right button sets.
	 */
	private int selectedValue;
	/**
	 * The value the left button sets.
	 */
	private int unselectedValue;

	public SettingsItem(SectionListActivity activity, int id, int layoutRes) {
		this.activity = activity;

		view = LayoutInflater.from(activity).inflate(layoutRes, null);
		view.setId(id);
		view.setTag(this);
		view.setOnClickListener(this);

		titleView = (TextView) view.findViewById(android.R.id.title);
		summaryView = (TextView) view.findViewById(android.R.id.summary);
		iconView = (ImageView) view.findViewById(android.R.id.icon);
		checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
		slider = (SeekBar) view.findViewById(android.R.id.progress);
		leftButton = view.findViewById(android.R.id.button1);
		rightButton = view.findViewById(android.R.id.button2);

		if (checkBox != null) {
			checkBox.setOnClickListener(this);
		}
		if (slider != null) {
			slider.setMax(100);
			slider.setOnSeekBarChangeListener(this);
		}
		if (leftButton != null) {
			leftButton.setOnClickListener(this);
		}
		if (rightButton != null) {
			rightButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			slider.setProgress(unselectedValue);
		} else if (v == rightButton) {
			slider.setProgress(selectedValue);
		} else if (v == view && checkBox != null) {
			// A click on the checkbox itself has already toggled it.
			checkBox.toggle();
		}
		host.findSectionById(view.getId());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		host.findSectionById(view.getId());
	}

	public void setHost(SectionHost host) {
		this.host = host;
	}

	public void setActivityClass(Class<?> activityClass) {
		this.activityClass = activityClass;
	}

	public Class<?> getActivityClass() {
		return activityClass;
	}

	public boolean hasActivity() {
		return activityClass != null;
	}

	public void setChecked(boolean checked) {
		if (checkBox != null) {
			checkBox.setChecked(checked);
		}
	}

	public boolean isChecked() {
		return checkBox != null && checkBox.isChecked();
	}

	public void setSummary(String summary) {
		if (summaryView != null) {
			summaryView.setText(summary);
			summaryView.setVisibility(summary == null ? View.GONE : View.VISIBLE);
		}
	}

	public void setValueText(String text) {
		setSummary(text);
	}

	public void setEntries(String[] entries) {
		this.entries = entries;
	}

	/**
	 * @param selectedValue the slider's start value, also set by the right button
	 * @param unselectedValue the value the left button sets
	 */
	public void setValues(int selectedValue, int unselectedValue) {
		this.selectedValue = selectedValue;
		this.unselectedValue = unselectedValue;
		if (slider != null) {
			slider.setProgress(selectedValue);
		}
	}

	public void setIcon(Drawable icon) {
		if (iconView != null) {
			iconView.setImageDrawable(icon);
		}
	}

	public void setTitle(String title) {
		this.title = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public String getTitle() {
		return title;
	}

	public View getView() {
		return view;
	}

	public Context getContext() {
		return activity;
	}

	/**
	 * Marks this row as the selected one of its list.
	 */
	public void select() {
		final ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				parent.getChildAt(i).setSelected(false);
			}
		}
		view.setSelected(true);
	}

	public SettingsItem setVisible(boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public SettingsItem setEnabled(boolean enabled) {
		view.setEnabled(enabled);
		if (titleView != null) {
			titleView.setEnabled(enabled);
		}
		if (summaryView != null) {
			summaryView.setEnabled(enabled);
		}
		if (checkBox != null) {
			checkBox.setEnabled(enabled);
		}
		if (slider != null) {
			slider.setEnabled(enabled);
		}
		return this;
	}

	/**
	 * Sets the tag of the row view, and of the checkbox if there is one.
	 */
	public SettingsItem setTag(Object tag) {
		view.setTag(tag);
		if (checkBox != null) {
			checkBox.setTag(tag);
		}
		return this;
	}

	public SettingsItem withTag(Object tag) {
		return setTag(tag);
	}

	public boolean hasCheckBox() {
		return checkBox != null;
	}

	public boolean isToggle() {
		return hasCheckBox();
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public boolean hasSlider() {
		return slider != null;
	}

	public boolean isSlider() {
		return hasSlider();
	}

	public int getSliderValue() {
		return slider.getProgress();
	}
}
