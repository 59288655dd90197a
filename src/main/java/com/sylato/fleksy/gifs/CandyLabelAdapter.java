/*
 * Shows a pager of three language labels, each read from the owning SettingsPager's items list and
 * drawn as a CandyLabelView. Each page's text puts a left-to-right mark and left/right triangle
 * arrows around the language label.
 */
package com.sylato.fleksy.gifs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.sylato.fleksy.ui.widgets.SlideshowPager;
import com.sylato.fleksy.utils.LocaleUtils;

final class CandyLabelAdapter extends PagerAdapter {

    final SettingsPager owner;

    
    CandyLabelAdapter(SettingsPager settingsPager) {
        this.owner = settingsPager;
    }
    
    @Override
    public final int getCount() {
        // The page count is fixed at three and does not follow owner.items. Positions 0 to 2 are
        // read from that list, so it must hold at least three entries.
        return 3;
    }
    
    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        SlideshowPager pager = (SlideshowPager)container;
        View candyLabel = (View)object;
        pager.removeView(candyLabel);
    }
    
    @Override
    public final int getItemPosition(Object object) {
        // Because this returns POSITION_NONE, every notifyDataSetChanged throws away all three
        // labels and rebuilds them, so changed items show up.
        return POSITION_NONE;
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        CandyLabelView candy = new CandyLabelView(this.owner, context, "\u200e\u25c1 " + LocaleUtils.getLanguageLabel(owner.items.get(position).languageCode, context) + " \u25b7", 0.9f);
        container.addView(candy);
        return candy;
    }
    
}
