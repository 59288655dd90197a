/*
 * A horizontally scrolling tab bar for a ViewPager. setViewPager fills tabsContainer with one
 * equally weighted tab per adapter page and installs PageChangeListener on the pager. That
 * listener writes selectedPosition, positionOffset and lastScrollX as pages move, and onDraw reads
 * them to slide the indicator between tabs before drawing an underline and dividers. Tabs are
 * image buttons when the adapter implements IconProvider and text views otherwise, and each tab
 * has a TabClickListener that selects its page. Instance-state save and restore keep only
 * selectedPosition.
 */
package com.sylato.fleksy.settings.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylato.fleksy.amazon.keyboard.R;

import java.util.Locale;

@SuppressLint("NewApi")
public class PagerTabStrip extends HorizontalScrollView {
    /**
     * obtainStyledAttributes returns values in this array's order, so index 1 is textColor.
     */
    private static final int[] TEXT_ATTRS = {android.R.attr.textSize, android.R.attr.textColor};
    /**
     * PageChangeListener reads this field on every event, so it can be set before or after
     * setViewPager.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    private final PageChangeListener internalPageListener = new PageChangeListener(this, (byte) 0);
    int tabCount;
    int selectedPosition = 0;
    float positionOffset = 0.0f;
    ViewPager viewPager;
    /**
     * The size fields below start in dp and the constructor converts them to pixels once; their
     * setters store values as given, with no conversion.
     */
    int scrollOffset = 52;
    int lastScrollX = 0;
    private int indicatorColor = -10066330;
    private int underlineColor = 436207616;
    private int dividerColor = 0;
    private boolean shouldExpand = false;
    private int indicatorHeight = 2;
    private int indicatorOffset = 0;
    private int underlineHeight = 0;
    private int dividerPadding = 0;
    private int tabPaddingLeftRight = 0;
    private int dividerWidth = 0;
    private int textColor = -1325400064;
    private Typeface typeface = null;
    private Paint rectPaint;
    private Paint dividerPaint;
    private Locale locale;
    LinearLayout tabsContainer;

    public PagerTabStrip(Context context) {
        this(context, null);
    }

    public PagerTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill-viewport stretches tabsContainer to the strip's width when the tabs are narrower,
        // so the weighted tabs fill it.
        setFillViewport(true);
        // ViewGroups skip onDraw by default; this lets the indicator, underline and dividers be
        // drawn.
        setWillNotDraw(false);
        this.tabsContainer = new LinearLayout(context);
        this.tabsContainer.setWeightSum(1.0f);
        this.tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        this.tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(this.tabsContainer);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: at density 2.0 the 52 dp scrollOffset becomes 104 px; the int cast drops any
        // fraction.
        this.scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.scrollOffset, dm);
        this.indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.indicatorHeight, dm);
        this.underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.underlineHeight, dm);
        this.dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.dividerPadding, dm);
        this.tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.tabPaddingLeftRight, dm);
        this.dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) this.dividerWidth, dm);
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        // Falls back to the field's initial textColor when attrs has no textColor.
        this.textColor = a.getColor(1, this.textColor);
        a.recycle();
        this.rectPaint = new Paint();
        this.rectPaint.setAntiAlias(true);
        this.rectPaint.setStyle(Paint.Style.FILL);
        this.dividerPaint = new Paint();
        this.dividerPaint.setAntiAlias(true);
        this.dividerPaint.setStrokeWidth((float) this.dividerWidth);
        if (this.locale == null) {
            this.locale = getResources().getConfiguration().locale;
        }
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // The adapter must be set before this call, because populateTabStrip reads its page count
        // and titles.
        if (this.viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // This replaces whatever listener the pager had, so outside code must use this strip's
        // setOnPageChangeListener to keep receiving page events.
        this.viewPager.setOnPageChangeListener(this.internalPageListener);
        populateTabStrip();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    private void populateTabStrip() {
        // Clearing first lets setViewPager be called again without duplicating tabs.
        this.tabsContainer.removeAllViews();
        this.tabCount = this.viewPager.getAdapter().getCount();
        for (int i = 0; i < this.tabCount; i++) {
            if (this.viewPager.getAdapter() instanceof IconProvider) {
                int resId = ((IconProvider) this.viewPager.getAdapter()).getIconResId();
                ImageButton iconView = new ImageButton(getContext());
                iconView.setImageResource(resId);
                addTab(i, iconView);
            } else {
                // For an adapter that does not implement IconProvider, getPageTitle must return
                // non-null for every page, since toString is called on it.
                String title = this.viewPager.getAdapter().getPageTitle(i).toString();
                TextView textView = new TextView(getContext());
                textView.setText(title);
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine();
                addTab(i, textView);
            }
        }
        updateTabStyles();
        getViewTreeObserver().addOnGlobalLayoutListener(new TabLayoutListener(this));
    }

    private void addTab(int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new TabClickListener(this, position));
        tab.setPadding(this.tabPaddingLeftRight, 0, this.tabPaddingLeftRight, 0);
        // The weight is 1 / page count against the container's weight sum of 1: with 4 pages each
        // tab gets 0.25 of the width.
        this.tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f / ((float) this.viewPager.getAdapter().getCount())));
    }

    private void updateTabStyles() {
        for (int i = 0; i < this.tabCount; i++) {
            View v = this.tabsContainer.getChildAt(i);
            v.setPadding(this.tabPaddingLeftRight, 0, this.tabPaddingLeftRight, 0);
            // ImageButton tabs are not TextViews, so they only get padding.
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                // The text appearance goes first so that the typeface and textColor set after it
                // win over whatever the style sets.
                tab.setTextAppearance(getContext(), R.style.Base_TextAppearance_AppCompat_Medium);
                tab.setTypeface(this.typeface);
                tab.setTextColor(this.textColor);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In edit mode, or with no tabs, nothing is drawn beyond the scroll view itself.
        if (!isInEditMode() && this.tabCount != 0) {
            int height = getHeight();
            // The indicator is painted in textColor.
            this.rectPaint.setColor(this.textColor);
            View currentTab = this.tabsContainer.getChildAt(this.selectedPosition);
            float lineLeft = currentTab.getLeft();
            float lineRight = currentTab.getRight();
            // Interpolation runs only when a next tab exists, so the last tab never reads past the
            // end.
            if (this.positionOffset > 0.0f && this.selectedPosition < this.tabCount - 1) {
                View nextTab = this.tabsContainer.getChildAt(this.selectedPosition + 1);
                float nextLeft = nextTab.getLeft();
                float nextRight = nextTab.getRight();
                // Move the indicator between the current and the next tab while scrolling
                lineLeft = lineLeft * (1.0f - this.positionOffset) + nextLeft * this.positionOffset;
                lineRight = nextRight * this.positionOffset + (1.0f - this.positionOffset) * lineRight;
            }
            // The indicator is indicatorHeight tall and ends indicatorOffset above the bottom
            // edge.
            canvas.drawRect(lineLeft, (float) ((height - this.indicatorHeight) - this.indicatorOffset), lineRight, (float) (height - this.indicatorOffset), this.rectPaint);
            this.rectPaint.setColor(this.underlineColor);
            // The underline covers the bottom underlineHeight pixels across the full tabsContainer
            // width, which can be wider than the visible strip.
            canvas.drawRect(0.0f, (float) (height - this.underlineHeight), (float) this.tabsContainer.getWidth(), (float) height, this.rectPaint);
            this.dividerPaint.setColor(this.dividerColor);
            // Draws tabCount - 1 dividers, each at a tab's right edge and inset by dividerPadding
            // at top and bottom, with none after the last tab.
            for (int i = 0; i < this.tabCount - 1; i++) {
                View tab = this.tabsContainer.getChildAt(i);
                canvas.drawLine((float) tab.getRight(), (float) this.dividerPadding, (float) tab.getRight(), (float) (height - this.dividerPadding), this.dividerPaint);
            }
        }
    }

    public void setIndicatorColor(int i) {
        this.indicatorColor = i;
        invalidate();
    }

    public void setIndicatorColorResource(int i) {
        this.indicatorColor = getResources().getColor(i);
        invalidate();
    }

    public int getIndicatorColor() {
        return this.indicatorColor;
    }

    public void setIndicatorHeight(int i) {
        this.indicatorHeight = i;
        invalidate();
    }

    public int getIndicatorHeight() {
        return this.indicatorHeight;
    }

    public void setUnderlineColor(int i) {
        this.underlineColor = i;
        invalidate();
    }

    public void setIndicatorOffset(int i) {
        this.indicatorOffset = i;
        invalidate();
    }

    public int getIndicatorOffset() {
        return this.indicatorOffset;
    }

    public void setUnderlineColorResource(int i) {
        this.underlineColor = getResources().getColor(i);
        invalidate();
    }

    public int getUnderlineColor() {
        return this.underlineColor;
    }

    public void setDividerColor(int i) {
        this.dividerColor = i;
        invalidate();
    }

    public void setDividerColorResource(int i) {
        this.dividerColor = getResources().getColor(i);
        invalidate();
    }

    public int getDividerColor() {
        return this.dividerColor;
    }

    public void setUnderlineHeight(int i) {
        this.underlineHeight = i;
        invalidate();
    }

    public int getUnderlineHeight() {
        return this.underlineHeight;
    }

    public void setDividerPadding(int i) {
        this.dividerPadding = i;
        invalidate();
    }

    public int getDividerPadding() {
        return this.dividerPadding;
    }

    public void setScrollOffset(int i) {
        this.scrollOffset = i;
        invalidate();
    }

    public int getScrollOffset() {
        return this.scrollOffset;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public boolean getShouldExpand() {
        return this.shouldExpand;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // The text setters restyle existing tabs at once; tabs created later get the same styles
        // from populateTabStrip.
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        this.textColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public int getTextColor() {
        return this.textColor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        updateTabStyles();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }

    public int getTabPaddingLeftRight() {
        return this.tabPaddingLeftRight;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState below.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.selectedPosition = savedState.position;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        // Only selectedPosition is stored; positionOffset and lastScrollX are not saved.
        savedState.position = this.selectedPosition;
        return savedState;
    }

    static class SavedState extends View.BaseSavedState {
        /**
         * Parcelable requires this static CREATOR; SavedStateCreator rebuilds a SavedState from a
         * Parcel through the package-visible constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        int position;

        SavedState(Parcel in, byte b) {
            this(in);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // position is read after the superclass fields, the same order in which writeToParcel
            // writes them; changing one order without the other misreads the parcel.
            this.position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.position);
        }
    }
}
