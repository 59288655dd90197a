package com.sylato.fleksy.settings.activities;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.sylato.fleksy.amazon.keyboard.R;
import com.sylato.fleksy.host.AppTestRunner;
import com.sylato.fleksy.host.RunHost;
import com.sylato.fleksy.launcher.FLLauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void firstRunOpensTheLauncher() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FLLauncherActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void afterTheLauncherMainShowsTheStoreTabs() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.ranLauncher), true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(shadowOf(main).getNextStartedActivity());
		ViewPager pager = RunHost.find(main.getWindow().getDecorView(), ViewPager.class);
		assertEquals(3, pager.getAdapter().getCount());
	}
}
