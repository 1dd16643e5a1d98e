/*
 * Drives CategoryActivity with SiteServer. It checks paging as the list is scrolled, the error
 * card and its retry, offline paging from the database with no requests, and the no-network card.
 * It also covers the favourite star on a card, the favourites list, and the card shown when none
 * are left, which closes the screen. result, load and rview are read straight from the activity.
 */
package com.galdavio.main;

import static com.galdavio.AppSteps.app;
import static com.galdavio.AppSteps.card;
import static com.galdavio.AppSteps.cardText;
import static com.galdavio.AppSteps.clickCard;
import static com.galdavio.AppSteps.count;
import static com.galdavio.AppSteps.scrollToEnd;
import static com.galdavio.AppSteps.titlesOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galdavio.AppSteps;
import com.galdavio.Pump;
import com.galdavio.android.R;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.CategoryItem;
import com.galdavio.stub.SiteServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    private SiteServer server;

    @Before
    public void setUp() {
        server = AppSteps.server();
    }

    /**
     * A category screen takes the category id and the bar title from its intent.
     */
    private static CategoryActivity open(String id, String title) {
        Intent i = new Intent(app(), CategoryActivity.class).putExtra("id", id).putExtra("title", title);
        return Robolectric.buildActivity(CategoryActivity.class, i).setup().get();
    }

    /**
     * The favourite flag alone opens the favourites list, with no category id.
     */
    private static CategoryActivity favourites() {
        Intent i = new Intent(app(), CategoryActivity.class).putExtra("favorite", true);
        return Robolectric.buildActivity(CategoryActivity.class, i).setup().get();
    }

    /** A category page by page from the server, an error card whose retry recovers, then offline. */
    @Test
    public void categoryOnlineThenOffline() throws Exception {
        CategoryActivity c = open("22", "Research");
        assertEquals("Research", c.getSupportActionBar().getTitle());
        // The first page gives ten posts, and load must be off again before the scroll asks for
        // the next page.
        assertTrue(Pump.until(() -> c.result.size() == 10 && !c.load, 10000));
        scrollToEnd(c.rview);
        // Page 2 adds four posts for 14 in all, and exactly one request for it shows that the
        // scroll did not fetch twice.
        assertTrue(Pump.until(() -> c.result.size() == 14 && !c.load, 10000));
        assertEquals(1, count(server, "?id=22&page=2"));
        // Page 2 shows below page 1, the list staying where it was scrolled.
        assertTrue(c.layoutManager.findFirstVisibleItemPosition() > 0);
        scrollToEnd(c.rview);
        assertTrue(titlesOnScreen(c.rview).contains(c.result.get(13).title));

        // Requests for category 25 fail until the failures are cleared.
        server.fail("id=25");
        CategoryActivity failed = open("25", "News");
        assertTrue(Pump.until(() -> card(failed) != null, 10000));
        assertEquals(app().getString(R.string.error), cardText(failed));
        server.clearFailures();
        // The card's retry asks again, and now gets category 25's two posts.
        clickCard(failed);
        assertTrue(Pump.until(() -> failed.result.size() == 2, 10000));

        AppSteps.offline();
        // The category row is saved with its post count, and the offline screen pages from the
        // database.
        new DatabasePosts(app()).addCategory(new CategoryItem("22", "Research", "0", "14"));
        long before = count(server, "get_category_posts");
        CategoryActivity off = open("22", "Research");
        assertTrue(Pump.until(() -> off.result.size() == 10 && !off.load, 10000));
        scrollToEnd(off.rview);
        // The page is read in the background but joins the shown list only on the UI thread.
        assertTrue(Pump.backgroundDone());
        // Still ten: the second page has been read but not yet delivered on the looper.
        assertEquals(10, off.result.size());
        assertTrue(Pump.until(() -> off.result.size() == 14, 10000));
        assertEquals("Research", off.result.get(13).getCat());
        scrollToEnd(off.rview);
        assertTrue(titlesOnScreen(off.rview).contains(off.result.get(13).title));
        // No category request went to the server while offline.
        assertEquals(before, count(server, "get_category_posts"));

        // Category 26 has nothing saved, so offline it shows the network error card.
        CategoryActivity none = open("26", "Events");
        assertTrue(Pump.until(() -> card(none) != null, 10000));
        assertEquals(app().getString(R.string.neterror), cardText(none));
    }

    /** A card's star marks and unmarks; the favourites list; with none, a card that closes it. */
    @Test
    public void favouritesMarkListAndNone() {
        CategoryActivity c = open("23", "Questions");
        // Waits until the row at position 1 is bound, so its id and star can be read.
        assertTrue(Pump.until(() -> c.result.size() == 10 && c.rview.findViewHolderForAdapterPosition(1) != null, 10000));
        View card = c.rview.findViewHolderForAdapterPosition(1).itemView;
        String id = ((TextView) card.findViewById(R.id.ListItem_id)).getText().toString();
        View star = card.findViewById(R.id.ListItem_favorite);
        DatabasePosts db = new DatabasePosts(app());
        star.performClick();
        assertEquals(1, db.getPost(Integer.parseInt(id)).favorite);
        star.performClick();
        assertEquals(0, db.getPost(Integer.parseInt(id)).favorite);
        // The third click leaves the post marked, ready for the favourites list.
        star.performClick();

        CategoryActivity fav = favourites();
        // The single favourite gives an adapter count of two, with the post at position 1.
        assertTrue(Pump.until(() -> fav.rview.getAdapter() != null && fav.rview.getAdapter().getItemCount() == 2, 10000));
        RecyclerView.ViewHolder row = fav.rview.findViewHolderForAdapterPosition(1);
        assertEquals(id, ((TextView) row.itemView.findViewById(R.id.ListItem_id)).getText().toString());

        // Unmarking it in the favourites list leaves no favourites, so a fresh favourites screen
        // shows the not-found card.
        row.itemView.findViewById(R.id.ListItem_favorite).performClick();
        CategoryActivity none = favourites();
        assertTrue(Pump.until(() -> card(none) != null, 10000));
        assertEquals(app().getString(R.string.notFound), cardText(none));
        clickCard(none);
        // Clicking that card finishes the activity.
        assertTrue(none.isFinishing());
    }
}
