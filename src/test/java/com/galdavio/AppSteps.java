/*
 * Helpers the Robolectric tests call around SiteServer and the app under test. They switch the
 * shadow ConnectivityManager between a Wi-Fi connection and none. They count recorded requests,
 * and reach the main screen, its tab fragments and post lists. They scroll a list to its end as a
 * user would and read or click the card toast. Waiting is done through Pump, which runs the main
 * looper where Volley and AsyncTask deliver.
 */
package com.galdavio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdavio.android.R;
import com.galdavio.main.MainActivity;
import com.galdavio.stub.SiteServer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Steps the data-layer tests share: the stand-in server, the network state, lists and cards. */
public final class AppSteps {

    private AppSteps() {
    }

    public static SiteServer server() {
        // The shared server is reset each time a test takes it, before the test uses it.
        SiteServer s = SiteServer.get();
        s.reset();
        return s;
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void offline() {
        // A null active network is what the app's online checks see as having no connection.
        network(null);
    }

    public static void online() {
        // A connected, available Wi-Fi network; the trailing flags are isAvailable and
        // isConnected.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    private static void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    public static long count(SiteServer s, String part) {
        // Matches by substring, so a part such as "?id=22&page=2" counts every request whose
        // recorded text contains it.
        return s.requests().stream().filter(r -> r.contains(part)).count();
    }

    /** The main screen once its splash has gone. */
    public static MainActivity startMain() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 30 s of pumping; the assertion fails if the splash has not gone by then.
        assertTrue(Pump.until(() -> a.findViewById(R.id.Splash_layout).getVisibility() == View.GONE, 30000));
        return a;
    }

    /** The main screen's tab fragment of that class. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(MainActivity a, Class<T> type) {
        // Returns the first fragment of the class in the manager's list, and fails the test if
        // there is none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** A post tab's list. */
    public static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.recyclerView);
    }

    /** Scrolls down, as a finger does, until the last row is in view, and ends the scroll there (one scroll state change). */
    public static void scrollToEnd(RecyclerView rv) throws Exception {
        // With an empty adapter, last is -1, which equals the layout manager's no-position value,
        // so the wait ends at once.
        int last = rv.getAdapter().getItemCount() - 1;
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        assertTrue(Pump.until(() -> {
            // Each round scrolls by one list height and lets Pump run the looper before the check.
            rv.scrollBy(0, rv.getHeight());
            return lm.findLastCompletelyVisibleItemPosition() == last;
        }, 5000));
        // scrollBy alone does not change the scroll state, so the package-private dispatcher is
        // called through reflection to deliver a single IDLE change to the scroll listeners.
        Method end = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        end.setAccessible(true);
        end.invoke(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    /** The titles of the post rows the list shows now. */
    public static List<String> titlesOnScreen(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        // Only children attached to the list are read, so rows scrolled out of view are left out,
        // and rows without a title view are skipped.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.ListItem_title);
            if (t != null) {
                titles.add(t.getText().toString());
            }
        }
        return titles;
    }

    /** The card toast the activity shows (SuperCardToast in @id/card_container), or null. */
    public static View card(Activity a) {
        ViewGroup box = a.findViewById(R.id.card_container);
        // The last child is the card added most recently.
        return box.getChildCount() == 0 ? null : box.getChildAt(box.getChildCount() - 1);
    }

    public static String cardText(Activity a) {
        // The card's views carry the SuperToasts library's ids, not the app's.
        return ((TextView) card(a).findViewById(com.github.johnpersano.supertoasts.R.id.message_textview)).getText().toString();
    }

    public static void clickCard(Activity a) {
        card(a).findViewById(com.github.johnpersano.supertoasts.R.id.button).performClick();
    }
}
