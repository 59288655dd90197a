package com.sylato.fleksy.tutorial.pages.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.sylato.fleksy.tutorial.pages.model.TutorPage;
import com.sylato.fleksy.tutorial.screens.TutorPageView;

/**
 * Serves one TutorPageView per TutorPage and keeps both at hand by position.
 */
public final class TutorPagerAdapter extends FragmentPagerAdapter {
    private final TutorPage[] pages;
    private final Fragment[] pageViews;

    public TutorPagerAdapter(FragmentManager fragmentManager, TutorPage[] pages) {
        super(fragmentManager);
        this.pages = pages;
        this.pageViews = new Fragment[pages.length];
    }

    @Override
    public int getCount() {
        return this.pages.length;
    }

    @Override
    public Fragment getItem(int position) {
        return TutorPageView.newInstance(this.pages[position].texts);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The manager may hand back a page it still holds instead of a new one from getItem.
        Fragment page = (Fragment) super.instantiateItem(container, position);
        this.pageViews[position] = page;
        return page;
    }

    public final TutorPage getPage(int position) {
        return this.pages[position];
    }

    public final Fragment getPageView(int position) {
        return this.pageViews[position];
    }
}
