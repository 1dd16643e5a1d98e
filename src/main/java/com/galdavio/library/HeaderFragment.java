package com.galdavio.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

/**
 * A fragment whose header and content scroll together in one vertical scroll view, with an
 * optional overlay above them. Subclasses make the three parts. The header's
 * android:id/background view can move with parallax, and listeners hear of every scroll.
 */
public abstract class HeaderFragment extends Fragment {

    public interface OnHeaderScrollChangedListener {
        /**
         * @param progress       the scroll over the header's height, 0 to 1
         * @param height         the header's height
         * @param currentScrollY the scroll view's scroll
         */
        void onHeaderScrollChanged(float progress, int height, int currentScrollY);
    }

    /**
     * 1: the header's background moves at half the scroll (parallax); otherwise with it.
     */
    private int mHeaderBackgroundScrollMode = 0;
    private OnHeaderScrollChangedListener mOnHeaderScrollChangedListener;
    private ObservableScrollViewCallbacks mOnScrollChangedListener;
    private ObservableScrollView mScrollView;
    private View mHeader;
    private View mHeaderBackground;

    public abstract View onCreateHeaderView(LayoutInflater inflater, ViewGroup container);

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * @return the view laid over the scroll view, or null for none
     */
    public abstract View onCreateContentOverlayView(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mScrollView = new ObservableScrollView(inflater.getContext());
        LinearLayout column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);

        // The content's code uses the header's views, so the header is made first.
        mHeader = onCreateHeaderView(inflater, column);
        mHeaderBackground = mHeader.findViewById(android.R.id.background);
        column.addView(mHeader);
        column.addView(onCreateContentView(inflater, column));
        mScrollView.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(mScrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        View overlay = onCreateContentOverlayView(inflater, root);
        if (overlay != null)
            root.addView(overlay);

        mScrollView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                int height = mHeader.getHeight();
                if (mHeaderBackgroundScrollMode == 1 && mHeaderBackground != null)
                    mHeaderBackground.setTranslationY(Math.min(scrollY, height) / 2f);
                if (mOnHeaderScrollChangedListener != null) {
                    float progress = height > 0 ? Math.max(0f, Math.min(1f, (float) scrollY / height)) : 0f;
                    mOnHeaderScrollChangedListener.onHeaderScrollChanged(progress, height, scrollY);
                }
                if (mOnScrollChangedListener != null)
                    mOnScrollChangedListener.onScrollChanged(scrollY, firstScroll, dragging);
            }

            @Override
            public void onDownMotionEvent() {
                if (mOnScrollChangedListener != null)
                    mOnScrollChangedListener.onDownMotionEvent();
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                if (mOnScrollChangedListener != null)
                    mOnScrollChangedListener.onUpOrCancelMotionEvent(scrollState);
            }
        });
        return root;
    }

    public void setHeaderBackgroundScrollMode(int mode) {
        mHeaderBackgroundScrollMode = mode;
    }

    public void setOnHeaderScrollChangedListener(OnHeaderScrollChangedListener listener) {
        mOnHeaderScrollChangedListener = listener;
    }

    /**
     * The scroll view's callbacks are passed on to this listener.
     */
    public void setOnscrollChangedListener(ObservableScrollViewCallbacks listener) {
        mOnScrollChangedListener = listener;
    }

    public int GetCurrentScrollPosition() {
        return mScrollView.getCurrentScrollY();
    }
}
