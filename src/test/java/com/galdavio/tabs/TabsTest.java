/*
 * Robolectric tests that drive the main screen's post and category tabs against a SiteServer that
 * setUp takes fresh from AppSteps for each test. Each test starts MainActivity, picks a tab with
 * AppSteps.tab, then polls with Pump.until on the tab's load flag, refresh spinner, result list
 * and the server's request counts. Server failures, offline mode and a prefilled DatabasePosts
 * cache decide whether pages come from the site or the cache. One test also holds back AsyncTask
 * work to run it after the screen is destroyed and checks that no thread throws.
 */
package com.galdavio.tabs;

import static com.galdavio.AppSteps.app;
import static com.galdavio.AppSteps.count;
import static com.galdavio.AppSteps.list;
import static com.galdavio.AppSteps.scrollToEnd;
import static com.galdavio.AppSteps.startMain;
import static com.galdavio.AppSteps.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavio.AppSteps;
import com.galdavio.Pump;
import com.galdavio.android.R;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.CategoryItem;
import com.galdavio.item.PostItem;
import com.galdavio.main.CategoryActivity;
import com.galdavio.main.MainActivity;
import com.galdavio.stub.SiteServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Replaced before every test, so request counts and failures set in one test do not leak into
     * the next.
     */
    private SiteServer server;

    @Before
    public void setUp() {
        server = AppSteps.server();
    }

    /** tab4 (category 22): cached page 1 stays when the server refresh fails, next page, end, pull. */
    @Test
    public void postTabPagesFromCacheAndServer() throws Exception {
        // Page 1 of category 22 fails on the server, so the tab can show only what the cache
        // already holds.
        server.fail("id=22&page=1");
        tab4 t = tab(startMain(), tab4.class);
        // Waits for exactly one failed request, a stopped spinner, no load running and count at 2;
        // the ten cached posts must still be shown.
        assertTrue(Pump.until(() -> count(server, "id=22&page=1") == 1 && !t.layout.isRefreshing() && !t.load && t.count == 2, 10000));
        assertEquals(10, t.result.size());
        // The first card's star marks its post.
        assertTrue(Pump.until(() -> list(t).findViewHolderForAdapterPosition(1) != null, 5000));
        list(t).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ListItem_favorite).performClick();

        // Page 2 adds four posts, so the list grows from 10 to 14 after a single request.
        scrollToEnd(list(t));
        assertTrue(Pump.until(() -> t.result.size() == 14 && !t.load, 10000));
        assertEquals(1, count(server, "id=22&page=2"));

        scrollToEnd(list(t));
        // Page 3 has nothing more, so the tab shows the endlist toast instead of adding rows.
        assertTrue(Pump.until(() -> count(server, "id=22&page=3") == 1 && !t.load, 10000));
        assertEquals(app().getString(R.string.endlist), ShadowToast.getTextOfLatestToast());

        // With failures cleared, the pull's page 1 request succeeds, making it the second page 1
        // request; the list keeps its 14 posts and the server's first post leads it.
        server.clearFailures();
        pull(t.layout);
        assertTrue(Pump.until(() -> !t.layout.isRefreshing(), 10000));
        assertEquals(2, count(server, "id=22&page=1"));
        assertEquals(14, t.result.size());
        assertEquals("Mapping the old orchard", t.result.get(0).title);
        // On the refreshed page from the server the star is still on, so one tap turns it off.
        list(t).scrollToPosition(0);
        assertTrue(Pump.until(() -> list(t).findViewHolderForAdapterPosition(1) != null, 5000));
        // The star's drawable resource shows the mark set before the refresh, and one click
        // switches it to the unmarked resource.
        ImageView star = list(t).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ListItem_favorite);
        assertEquals(R.drawable.ic_action_important, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        assertEquals(R.drawable.ic_action_not_important, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    /** Pulls the list down, as the user does. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // reaches the tab's callback just as a drag would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The spinner is turned on first, like a real pull, so the later isRefreshing waits in the
        // tests see the tab turn it off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** The next page comes from the cache when it holds it (tab1, category 24, offline). */
    @Test
    public void postTabPagesThroughTheCacheOffline() throws Exception {
        DatabasePosts db = new DatabasePosts(app());
        // Categories 22, 23 and 24 are cached before the screen starts, so tab1 has its category
        // offline.
        for (String id : new String[]{"22", "23", "24"}) {
            db.addCategory(new CategoryItem(id, "C" + id, "0", "0"));
        }
        // Twenty-five posts whose timestamps rise with i; their last field joins the hash codes of
        // "24" and "22".
        for (int i = 1; i <= 25; i++) {
            db.addPost(new PostItem(String.valueOf(i), "Post " + i, "", "0", "publish", "<p>text</p>",
                    String.format("2026-01-%02d 10:00:00", i), "24".hashCode() + "," + "22".hashCode()));
        }
        AppSteps.offline();
        tab1 t = tab(startMain(), tab1.class);
        assertTrue(Pump.until(() -> !t.load && t.result.size() == 10, 10000));
        // Pages of ten give 10, then 20, then the last 5 for 25 in all; post 1, the oldest, ends
        // up at index 24.
        for (int size : new int[]{20, 25}) {
            int shown = t.result.size();
            scrollToEnd(list(t));
            // The page is read in the background but joins the shown list only on the UI thread.
            assertTrue(Pump.backgroundDone());
            // The background read has finished but the shown size is still the old one until the
            // UI thread runs its part.
            assertEquals(shown, t.result.size());
            assertTrue(Pump.until(() -> !t.load && t.result.size() == size, 10000));
        }
        assertEquals("Post 1", t.result.get(24).title);
        // Every page came from the cache, so the server never saw a category request.
        assertEquals(0, count(server, "get_category_posts"));

        // Online again, a pull puts the site's page 1 in place of the cached one: the first card,
        // marked offline and without an image, is rebound to the site's unmarked post with an image.
        list(t).scrollToPosition(0);
        assertTrue(Pump.until(() -> list(t).findViewHolderForAdapterPosition(1) != null, 5000));
        // The first card is marked while offline; the site's post 142 that replaces it after the
        // pull must show unmarked and with its image area visible.
        list(t).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ListItem_favorite).performClick();
        AppSteps.online();
        pull(t.layout);
        assertTrue(Pump.until(() -> !t.layout.isRefreshing() && t.result.get(0).id.equals("142"), 10000));
        View card = list(t).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(R.drawable.ic_action_not_important, shadowOf(((ImageView) card.findViewById(R.id.ListItem_favorite)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ListItem_image_layout).getVisibility());
    }

    /** Leaving the main screen while the tabs still load: a next page that fails, then first loads that run after it. */
    @Test
    public void leavingWhileTabsLoadCrashesNothing() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception on any thread is collected instead of ending the run, so the test
        // can assert none occurred; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        List<Runnable> held = new CopyOnWriteArrayList<>();
        try {
            server.fail("id=22&page=2");
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(Pump.until(() -> c.get().findViewById(R.id.Splash_layout).getVisibility() == View.GONE, 30000));
            tab4 t = tab(c.get(), tab4.class);
            assertTrue(Pump.until(() -> !t.load && !t.layout.isRefreshing(), 10000));
            scrollToEnd(list(t));
            // The activity is destroyed while the failing page 2 request is still outstanding.
            c.pause().stop().destroy();
            assertTrue(Pump.until(() -> count(server, "id=22&page=2") == 1, 10000));
            // The condition is never true, so this only pumps the loopers for 500 ms to let late
            // callbacks run.
            Pump.until(() -> false, 500);

            // The main screen's own two loads run; the tabs' first loads wait until it is gone.
            ShadowPausedAsyncTask.overrideExecutor(held::add);
            // Every AsyncTask the new screen starts is parked in held instead of running.
            ActivityController<MainActivity> d = Robolectric.buildActivity(MainActivity.class).setup();
            // The first two parked tasks, the main screen's own loads, are run now.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(held.remove(0));
            AsyncTask.THREAD_POOL_EXECUTOR.execute(held.remove(0));
            // The four tasks parked after them are the tabs' first loads; they run only after the
            // screen is destroyed.
            assertTrue(Pump.until(() -> held.size() == 4, 10000));
            d.pause().stop().destroy();
            held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
            Pump.until(() -> false, 1000);
            assertEquals(List.of(), crashes);
        } finally {
            // Turns off the executor override so later tests run AsyncTasks normally.
            ShadowPausedAsyncTask.overrideExecutor(null);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /** The categories tab lists the cached categories; a tap opens that category. */
    @Test
    public void categoriesTabOpensCategory() {
        MainActivity a = startMain();
        RecyclerView rv = list(tab(a, tab3.class));
        // The adapter must report eight rows and row 1 must be laid out before it can be read and
        // clicked.
        assertTrue(Pump.until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 8
                && rv.findViewHolderForAdapterPosition(1) != null, 5000));
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(1);
        assertEquals("Reviews", ((TextView) row.itemView.findViewById(R.id.ListItem_cat_Title)).getText().toString());
        row.itemView.findViewById(R.id.ListItem_cat_Layout).performClick();
        // Pumps for a second so the click's handling can start the next activity.
        Pump.idleFor(1000);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), i.getComponent().getClassName());
        // The intent carries the tapped category's id and title, and the main screen stays open
        // under it.
        assertEquals("28", i.getStringExtra("id"));
        assertEquals("Reviews", i.getStringExtra("title"));
        assertFalse(a.isFinishing());
    }
}
