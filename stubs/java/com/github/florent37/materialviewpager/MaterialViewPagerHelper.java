// Stand-in for MaterialViewPagerHelper of the com.github.florent37 material view pager library;
// own code written from the tabs' calls: it ties a tab's list to the activity's MaterialViewPager.
package com.github.florent37.materialviewpager;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MaterialViewPagerHelper {

    /**
     * Makes the list's scrolling slide the header of the activity's MaterialViewPager up (see
     * MaterialViewPager.onListScrolled). Every caller passes a null scroll listener.
     */
    public static void registerRecyclerView(final Activity activity, RecyclerView recyclerView, RecyclerView.OnScrollListener onScrollListener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private MaterialViewPager pager;

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (pager == null) pager = find(activity.getWindow().getDecorView());
                if (pager != null && rv.isShown()) pager.onListScrolled(rv.computeVerticalScrollOffset());
            }
        });
    }

    private static MaterialViewPager find(View v) {
        if (v instanceof MaterialViewPager) return (MaterialViewPager) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                MaterialViewPager found = find(g.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
