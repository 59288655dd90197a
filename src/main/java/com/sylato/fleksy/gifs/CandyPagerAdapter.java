/*
 * Backs CandyPager with one page per entry in its candies list. When a page is built, the pager's
 * expired flag decides whether it is a CandyPage or an ExpiredCandyPage.
 */
package com.sylato.fleksy.gifs;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.sylato.fleksy.amazon.keyboard.R;

final class CandyPagerAdapter extends PagerAdapter {

    
    final CandyPager pager;

    
    CandyPagerAdapter(CandyPager candyPager) {
        this.pager = candyPager;
    }
    
    @Override
    public final int getCount() {
        // The count follows candies, which is what makes candies.get(position) below valid.
        return pager.candies.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager pager = (ViewPager)container;
        View candyPage = (View)object;
        pager.removeView(candyPage);
    }
    
    @Override
    public final int getItemPosition(Object object) {
        // Every notifyDataSetChanged discards and rebuilds all pages, so new candies or a change
        // in the expired state always show.
        return POSITION_NONE;
    }
    
    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        if (this.pager.expired) {
            // expiredMsg is only the starting text. ExpiredCandyPage sets its label again on each
            // draw from the trial state.
            ExpiredCandyPage expiredPage = new ExpiredCandyPage(this, context, position,context.getString(R.string.expiredMsg));
            container.addView(expiredPage);
            return expiredPage;
        } else {
            CandyPage candyPage = new CandyPage(pager, context, position, pager.candies.get(position));
            container.addView(candyPage);
            return candyPage;
        }
    }

}
