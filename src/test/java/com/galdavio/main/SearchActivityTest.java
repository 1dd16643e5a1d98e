package com.galdavio.main;

import static com.galdavio.AppSteps.count;
import static com.galdavio.AppSteps.scrollToEnd;
import static com.galdavio.AppSteps.titlesOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galdavio.AppSteps;
import com.galdavio.Pump;
import com.galdavio.android.R;
import com.galdavio.database.DatabasePosts;
import com.galdavio.stub.SiteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static void search(SearchActivity s, String query) {
        s.edi.setText(query);
        s.edi.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The title of the result at that list position, bound as the list binds it. */
    private static CharSequence title(SearchActivity s, int position) {
        RecyclerView.Adapter a = s.rview.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(s.rview, a.getItemViewType(position + 1));
        a.bindViewHolder(h, position + 1);
        return ((TextView) h.itemView.findViewById(R.id.ListItem_title)).getText();
    }

    /** Results with the query marked, the next page, offline results, a blank query marked; opened from the drawer and the menu. */
    @Test
    public void searchPagesHighlightsAndWorksOffline() throws Exception {
        SiteServer server = AppSteps.server();
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(s, "  ");
        assertEquals(s.getString(R.string.NullError), s.edi.getError().toString());
        assertEquals(0, count(server, "get_search_results"));

        search(s, "garden");
        assertTrue(Pump.until(() -> s.result.size() == 10 && !s.load && s.rview.getAdapter() != null, 10000));
        assertEquals(1, count(server, "/api/get_search_results/?search=garden&page=1"));
        // "Video: a walk through the seed garden" is the fourth result.
        Spanned t = (Spanned) title(s, 3);
        ForegroundColorSpan[] marks = t.getSpans(0, t.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("garden", t.subSequence(t.getSpanStart(marks[0]), t.getSpanEnd(marks[0])).toString());

        scrollToEnd(s.rview);
        assertTrue(Pump.until(() -> s.result.size() == 12 && !s.load, 10000));
        assertEquals(1, count(server, "search=garden&page=2"));

        // Offline, the cached posts are searched page by page; a result's star marks it.
        AppSteps.offline();
        search(s, "garden");
        assertTrue(Pump.until(() -> s.result.size() == 10 && !s.load && s.pb.getVisibility() == View.GONE, 10000));
        scrollToEnd(s.rview);
        // The page is read in the background but joins the shown list only on the UI thread.
        assertTrue(Pump.backgroundDone());
        assertEquals(10, s.result.size());
        assertTrue(Pump.until(() -> s.result.size() == 12 && s.load && s.pb.getVisibility() == View.GONE, 10000));
        scrollToEnd(s.rview);
        assertTrue(titlesOnScreen(s.rview).contains(s.result.get(11).title));
        View row = s.rview.findViewHolderForAdapterPosition(12).itemView;
        row.findViewById(R.id.ListItem_favorite).performClick();
        String id = ((TextView) row.findViewById(R.id.ListItem_id)).getText().toString();
        assertEquals(1, new DatabasePosts(s).getPost(Integer.parseInt(id)).favorite);

        // Of the cached posts, only one mentions seeds.
        search(s, "seed");
        assertTrue(Pump.until(() -> s.result.size() == 1 && s.rview.getAdapter().getItemCount() == 2, 10000));
        assertEquals("Video: a walk through the seed garden", s.result.get(0).title);
        assertEquals(0, count(server, "search=seed"));
        assertEquals(1, ((Spanned) title(s, 0)).getSpans(0, 40, ForegroundColorSpan.class).length);

        // The screen is opened from drawer row 0 and from the main menu's search item.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView drawer = (RecyclerView) m.findViewById(R.id.drawerList);
        drawer.findViewHolderForAdapterPosition(0).itemView.findViewById(com.wang.avi.R.id.title).performClick();
        shadowOf(m).clickMenuItem(R.id.action_search);
        for (int i = 0; i < 2; i++) {
            assertEquals(SearchActivity.class.getName(), shadowOf(m.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
