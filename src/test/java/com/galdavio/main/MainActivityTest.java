/*
 * Tests the main screen's start-up loads and its exit paths against SiteServer. On start
 * MainActivity asks for the category index and the posts of categories 22, 23 and 24. The tests
 * fail some of these, press Retry, and compare the requests made since a chosen point through
 * startRequests. The flags getResearch, getQuestion, getMedia and getCat are read straight from
 * the activity to tell which loads succeeded. Other tests cover the header images, taken first
 * from get_posts and then from Volley's cache, and the two ways the process is ended.
 */
package com.galdavio.main;

import static com.galdavio.AppSteps.count;
import static com.galdavio.AppSteps.list;
import static com.galdavio.AppSteps.offline;
import static com.galdavio.AppSteps.startMain;
import static com.galdavio.AppSteps.tab;
import static com.galdavio.AppSteps.titlesOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.galdavio.AppSteps;
import com.galdavio.Pump;
import com.galdavio.android.R;
import com.galdavio.library.AppController;
import com.galdavio.stub.SiteServer;
import com.galdavio.tabs.tab4;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set anew in setUp, so each test starts with its own SiteServer from AppSteps.
     */
    private SiteServer server;

    @Before
    public void setUp() {
        server = AppSteps.server();
    }

    /**
     * Keeps only start-up requests made at index from or later, sorted so the comparisons don't
     * depend on the order the loads finished. Other paths such as get_posts or images don't match
     * the pattern. For example, with from set to the request count taken just before a Retry, only
     * that Retry's requests remain.
     */
    private List<String> startRequests(int from) {
        return server.requests().subList(from, server.requests().size()).stream()
                .filter(r -> r.matches("/api/get_category_(index/|posts/\\?id=\\d+)")).sorted().collect(Collectors.toList());
    }

    /** Offline without a cache, a failure, Retry asking only for what failed, offline with a cache. */
    @Test
    public void startLoadsFourListsAndRetryRecovers() {
        // Offline with nothing stored: the error panel shows over the splash, and no start-up
        // request reaches the server.
        offline();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        assertTrue(Pump.until(() -> a.error.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.VISIBLE, a.Splash.getVisibility());
        assertEquals(List.of(), startRequests(0));
        // Retry while still offline: the panel, with its button, comes back.
        a.BtnRetry.performClick();
        Pump.idleFor(2500);
        assertEquals(View.VISIBLE, a.error.getVisibility());

        // Online with the posts of 22 failing: the other three succeed; a second retry sends only 22,
        // which fails again after those successes.
        AppSteps.online();
        // Only addresses containing ?id=22 fail, so the index and categories 23 and 24 succeed.
        server.fail("?id=22");
        // Two presses. The list below has 22 twice and the others once, so the second Retry asked
        // only for the load that had failed.
        for (int round = 0; round < 2; round++) {
            a.BtnRetry.performClick();
            Pump.idleFor(1000);
            assertTrue(Pump.until(() -> a.error.getVisibility() == View.VISIBLE && a.getQuestion && a.getMedia && a.getCat, 20000));
        }
        assertFalse(a.getResearch);
        // Sorting puts the index request first, then the category requests by id.
        assertEquals(List.of("/api/get_category_index/", "/api/get_category_posts/?id=22", "/api/get_category_posts/?id=22",
                "/api/get_category_posts/?id=23", "/api/get_category_posts/?id=24"), startRequests(0));

        // With failures cleared, the third Retry sends only the request for 22, and the splash
        // going away marks the start as complete.
        server.clearFailures();
        int before = server.requests().size();
        a.BtnRetry.performClick();
        assertTrue(Pump.until(() -> a.Splash.getVisibility() == View.GONE, 20000));
        assertEquals(List.of("/api/get_category_posts/?id=22"), startRequests(before));
        // After a full start the pager shows page 2.
        assertEquals(2, a.getMaterialViewPager().getViewPager().getCurrentItem());
        String[] labels = a.getResources().getStringArray(R.array.tab_labels);
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], ((TextView) a.getTabs().getTabAt(i)).getText().toString());
        }

        // The first activity is destroyed before going offline. The next start must then work from
        // what the earlier loads stored: no start-up request, and still page 2.
        c.pause().stop().destroy();
        offline();
        before = server.requests().size();
        MainActivity b = startMain();
        assertEquals(2, b.getMaterialViewPager().getViewPager().getCurrentItem());
        assertEquals(List.of(), startRequests(before));
    }

    /** Retry after the index and 23 failed while 22 was cached asks for those two, then shows the lists. */
    @Test
    public void retryAfterIndexFailedWith22Cached() {
        // The index and category 23 fail from the first start, while 22 and 24 load.
        server.fail("get_category_index");
        server.fail("?id=23");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Pump.until(() -> a.error.getVisibility() == View.VISIBLE && a.getResearch && a.getMedia, 20000));
        server.clearFailures();
        int before = server.requests().size();
        a.BtnRetry.performClick();
        assertTrue(Pump.until(() -> a.Splash.getVisibility() == View.GONE, 20000));
        // Retry asks only for the two failed loads; 22 and 24 are not requested again.
        assertEquals(List.of("/api/get_category_index/", "/api/get_category_posts/?id=23"), startRequests(before));
        RecyclerView list = list(tab(a, tab4.class));
        // More than one title on screen in the tab4 list shows that the lists were filled after
        // the retry.
        assertTrue(Pump.until(() -> titlesOnScreen(list).size() > 1, 10000));
    }

    /** After a start whose index failed, the cache is not used without it: offline the error panel, online the four loads. */
    @Test
    public void startAfterIndexFailedLoadsTheIndexFirst() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected instead of ending the run, so a crash
        // in a background load fails the final check. The earlier handler is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            server.fail("get_category_index");
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity a = c.get();
            assertTrue(Pump.until(() -> a.error.getVisibility() == View.VISIBLE && a.getResearch && a.getQuestion && a.getMedia, 20000));
            c.pause().stop().destroy();
            server.clearFailures();

            // Offline after a start whose index failed: the stored lists are not used, and the
            // error panel shows over the splash.
            offline();
            MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(Pump.until(() -> b.error.getVisibility() == View.VISIBLE, 5000));
            assertEquals(View.VISIBLE, b.Splash.getVisibility());

            AppSteps.online();
            int before = server.requests().size();
            MainActivity d = startMain();
            // Back online, all four loads are sent again.
            assertEquals(List.of("/api/get_category_index/", "/api/get_category_posts/?id=22",
                    "/api/get_category_posts/?id=23", "/api/get_category_posts/?id=24"), startRequests(before));
            RecyclerView list = list(tab(d, tab4.class));
            assertTrue(Pump.until(() -> titlesOnScreen(list).size() > 1, 10000));
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    /** Header images from get_posts/?count=8, then from the cached posts' images. */
    @Test
    public void headerImagesFromServerThenFromCache() {
        MainActivity a = startMain();
        // Exactly one get_posts request with count=8 at start; slider holds the header image
        // addresses by page.
        assertEquals(1, count(server, "/api/get_posts/?count=8"));
        assertTrue(Pump.until(() -> a.slider[2] != null, 5000));
        // The newest eight posts hold four images; page 2 shows the third.
        assertEquals("http://content.example/wp-content/uploads/140.png", a.slider[2]);
        // The header ImageView is the first child of the pager view's second child.
        ImageView header = (ImageView) ((ViewGroup) a.getMaterialViewPager().getChildAt(1)).getChildAt(0);
        assertTrue(Pump.until(() -> header.getDrawable() != null, 10000));

        // The lists put the images they show in Volley's cache; do that for the newest ones.
        RequestQueue q = AppController.getInstance().getRequestQueue();
        AtomicInteger done = new AtomicInteger();
        for (String id : new String[]{"144", "142", "140", "138", "136"}) {
            q.add(new ImageRequest("http://content.example/wp-content/uploads/" + id + ".png",
                    bitmap -> done.incrementAndGet(), 0, 0, null, null, e -> fail(e.toString())));
        }
        // The second start must build its header from the cache: d3 gets a bitmap, page 2 keeps
        // the same address, and the get_posts count stays at 1.
        assertTrue(Pump.until(() -> done.get() == 5, 10000));
        MainActivity b = startMain();
        assertTrue(Pump.until(() -> b.d3 != null, 5000));
        assertNotNull(((BitmapDrawable) b.d3).getBitmap());
        assertEquals("http://content.example/wp-content/uploads/140.png", b.slider[2]);
        assertEquals(1, count(server, "/api/get_posts/?count=8"));
    }

    /** Drawer row 5, and back pressed twice within 3 s, end the process. */
    @Test
    public void exitFromDrawerAndDoubleBack() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView drawer = (RecyclerView) a.findViewById(R.id.drawerList);
        // Drawer row 5 is the exit row.
        View exitRow = drawer.findViewHolderForAdapterPosition(5).itemView;
        assertExitAsked(() -> exitRow.findViewById(com.wang.avi.R.id.title).performClick());
        // Clears the record of killed processes, so the back-press check below can't pass on the
        // drawer's kill.
        ShadowProcess.clearKilledProcesses();

        // The first back press only shows the exit toast.
        a.onBackPressed();
        assertEquals(a.getString(R.string.exitSHow), ShadowToast.getTextOfLatestToast());
        // 3100 ms is past the 3 s window, so the next press counts as a first press again and does
        // not finish the activity.
        Pump.idleFor(3100);
        a.onBackPressed();
        assertFalse(a.isFinishing());
        // This press follows the previous one at once, inside the window, so it exits.
        assertExitAsked(a::onBackPressed);
        assertTrue(a.isFinishing());
    }

    /** Runs the action with System.exit refused, and checks that it killed the process and asked to exit. */
    private static void assertExitAsked(Runnable action) {
        // Installs a SecurityManager that allows every permission except exit, which turns
        // System.exit into a SecurityException carrying its status. The earlier manager is put
        // back in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // Reached only if the action returned without calling System.exit.
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals("exit 1", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The process must also have been killed, as recorded by ShadowProcess.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
