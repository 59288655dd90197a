/*
 * Makes one EmojiPage for each entry in the pager's pages. getItemPosition decides whether an
 * existing page is reused or rebuilt. For a short while after beginLoading, the next
 * getItemPosition and instantiateItem calls use up a shared budget and force rebuilds. Outside
 * that window, only the page whose tag matches selectedTag is rebuilt, once.
 */
package com.sylato.fleksy.gifs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

final class EmojiPagerAdapter extends PagerAdapter {

    String selectedTag = "";

    final EmojiPager pager;

    private boolean loading = false;

    private int pendingPages = 0;

    EmojiPagerAdapter(EmojiPager pager) {
        this.pager = pager;
    }

    public final void beginLoading() {
        loading = true;
        // The budget covers the current page plus the pages kept on each side, so an offscreen
        // limit of 1 gives 3.
        pendingPages = pager.getOffscreenPageLimit() * 2 + 1;
    }

    @Override
    public final int getCount() {
        return pager.pages.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager pager = (ViewPager) container;
        View emojiPage = (View) object;
        pager.removeView(emojiPage);
    }

    @Override
    public final int getItemPosition(Object object) {
        EmojiPage emojiPage = (EmojiPage) object;
        String emojiPageTag = emojiPage.getTag().toString();

        boolean isSelected = selectedTag.equals(emojiPageTag);
        // Clearing the tag makes the forced rebuild happen only once.
        if (isSelected)
            selectedTag = "";

        boolean reuse = loading || isSelected;
        // Both methods spend from the same budget. Once it reaches zero or less, loading turns off
        // and pages are kept.
        --pendingPages;
        loading = pendingPages > 0;

        // The PagerAdapter default, POSITION_UNCHANGED, keeps a page's existing view.
        return reuse ? POSITION_NONE : super.getItemPosition(object);
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        --pendingPages;
        loading = pendingPages > 0;
        EmojiPage emojiPage = new EmojiPage(this.pager, context, this.pager.pages.get(position), position);
        container.addView(emojiPage);
        return emojiPage;
    }

}
