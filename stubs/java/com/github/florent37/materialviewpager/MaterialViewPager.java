// Stand-in for the MaterialViewPager view of the com.github.florent37 material view pager library;
// own code written from this app's callers (MainActivity, tab2): a header picture area, a toolbar,
// a SmartTabLayout and a ViewPager, with the header showing the current page's HeaderDesign.
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.florent37.materialviewpager.header.HeaderDesign;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MaterialViewPager extends FrameLayout {

    /** Height of the header area; lists put a placeholder row this high above their rows. */
    public static final int HEADER_HEIGHT_DP = 200;
    static final int TOOLBAR_DP = 56, TABS_DP = 48;

    public interface Listener {
        HeaderDesign getHeaderDesign(int page);
    }

    private final ViewPager viewPager;
    private final FrameLayout header;
    private final ImageView headerImage;
    private final SmartTabLayout tabs;
    private final Toolbar toolbar;
    private Listener listener;
    private boolean notifying;

    public MaterialViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pager fills the view; the header lies over its top and the lists start below it.
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        header = new FrameLayout(context);
        headerImage = new ImageView(context);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(headerImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabs = new SmartTabLayout(context);
        tabs.setDefaultTabTextColor(Color.WHITE);
        tabs.setSelectedIndicatorColors(Color.WHITE);
        header.addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, dp(TABS_DP), Gravity.BOTTOM));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, dp(HEADER_HEIGHT_DP), Gravity.TOP));

        toolbar = new Toolbar(context);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(TOOLBAR_DP), Gravity.TOP));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                notifyHeaderChanged();
            }
        });
    }

    int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public SmartTabLayout getPagerTitleStrip() {
        return tabs;
    }

    /** Selecting the page already shown changes nothing (tab2 calls this on every scroll). */
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    public void setMaterialViewPagerListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Asks the listener for the current page's design and shows it. A call made from inside the
     * listener (MainActivity does so) returns at once instead of recursing.
     */
    public void notifyHeaderChanged() {
        if (listener == null || notifying) return;
        HeaderDesign design;
        notifying = true;
        try {
            design = listener.getHeaderDesign(viewPager.getCurrentItem());
        } finally {
            notifying = false;
        }
        if (design != null) design.showIn(headerImage);
    }

    /** Called by MaterialViewPagerHelper: slides the header up with a list, keeping toolbar and tabs shown. */
    void onListScrolled(int scrollY) {
        int max = dp(HEADER_HEIGHT_DP - TOOLBAR_DP - TABS_DP);
        header.setTranslationY(-Math.min(Math.max(scrollY, 0), max));
    }
}
