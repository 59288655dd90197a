/*
 * A CandyPage variant shown while its CandyPager is expired. On each draw it picks the expired
 * message or the warning from the trial manager's state. It draws nothing once the pager's expired
 * flag is cleared.
 */
package com.sylato.fleksy.gifs;

import android.content.Context;
import android.graphics.Canvas;

import com.sylato.fleksy.amazon.keyboard.R;

final class ExpiredCandyPage extends CandyPage {

    final CandyPagerAdapter adapter;

    ExpiredCandyPage(CandyPagerAdapter candyPagerAdapter, Context context,
            int index, String value) {
        super(candyPagerAdapter.pager, context, index, value);
        this.adapter = candyPagerAdapter;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if (adapter.pager.expired) {
            text.setFillColor(adapter.pager.themeManager
                    .getThemeColor(R.string.theme_candy));
            // The label is set again on every draw, so a change in trial state shows on the next
            // redraw.
            text.setLabel(getContext().getString(
                    adapter.pager.licenseManager.isTrialExpired() ? R.string.expiredMsg
                            : R.string.expiredWarn));
            text.draw(canvas);
        }

    }

    @Override
    protected final void onSizeChanged(int width, int height, int oldWidth,
            int oldHeight) {
        // The drawable's bounds follow the view size so the message fills the page.
        text.setBounds(0, 0, width, height);
    }

}
