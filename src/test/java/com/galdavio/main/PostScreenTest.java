/*
 * Tests PostActivity and the category list that leads to it, with SiteServer reset before each
 * test. Posts reach the local database in two ways. cache fetches a category's first page over
 * HTTP and stores it with Functions.onLineList, as the lists do; DatabasePosts.addPost stores one
 * directly. open then starts PostActivity and waits until a title shows. The body is checked
 * through the HTML last loaded into the WebView, or through the plain TextView when simple text is
 * on. Reading settings are checked to be saved on leaving a post and applied to the next post
 * opened.
 */
package com.galdavio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.galdavio.Pump;
import com.galdavio.android.R;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.PostItem;
import com.galdavio.library.Functions;
import com.galdavio.stub.SiteServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/** The post screen (PostActivity with PostFragment): reading, settings, media, sharing, favourite, shared links. */
@RunWith(RobolectricTestRunner.class)
public class PostScreenTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SiteServer.get().reset();
    }

    /** Caches page 1 of a category the way the lists do. */
    private void cache(int category) throws Exception {
        // Reads the category's JSON through a plain URL stream, so the request goes to the stub
        // site like any other, then hands it to the storing code the lists use.
        try (InputStream in = new URL("http://app-site.example/api/get_category_posts/?id=" + category).openStream()) {
            Functions.onLineList(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), app);
        }
    }

    private static Intent post(String id) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class);
        in.putExtra("id", id);
        in.putExtra("title", "Research");
        return in;
    }

    /**
     * A non-empty title shows the post was read; the extra 100 ms lets work posted after that run.
     */
    private static PostActivity open(Intent in) {
        PostActivity a = Robolectric.buildActivity(PostActivity.class, in).setup().get();
        assertTrue(Pump.until(() -> text(a, R.id.title).length() > 0, 5000));
        Pump.idleFor(100);
        return a;
    }

    private static String text(PostActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest loadDataWithBaseURL call is kept, so this reflects the settings in force at
     * the last reload.
     */
    private static String page(PostActivity a) {
        return shadowOf((android.webkit.WebView) a.findViewById(R.id.PostContent)).getLastLoadDataWithBaseURL().data;
    }

    /** The list's card of the post, scrolled into view. */
    private static View card(CategoryActivity c, String id) {
        RecyclerView list = (RecyclerView) c.findViewById(R.id.recyclerView_category);
        // At least four items must be present before searching.
        assertTrue(Pump.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3, 5000));
        // Scrolls position by position and searches the laid-out children, since only visible rows
        // have views; throws if no row shows the id.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Pump.idleFor(50);
            for (int k = 0; k < list.getChildCount(); k++) {
                View v = list.getChildAt(k);
                TextView t = v.findViewById(R.id.ListItem_id);
                if (t != null && id.equals(t.getText().toString())) return v;
            }
        }
        throw new AssertionError("no card " + id);
    }

    private static CategoryActivity research() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class);
        in.putExtra("id", "22");
        in.putExtra("title", "Research");
        return Robolectric.buildActivity(CategoryActivity.class, in).setup().get();
    }

    @Test
    public void cardOpensCachedPostWithHeaderContentAndImage() {
        CategoryActivity list = research();
        card(list, "140").findViewById(R.id.ListItem_Linear).performClick();
        // Waits for the tap to start an activity, then checks that it is PostActivity.
        assertTrue(Pump.until(() -> shadowOf(app).peekNextStartedActivity() != null, 3000));
        Intent in = shadowOf(app).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), in.getComponent().getClassName());

        PostActivity a = open(in);
        assertEquals("Research", a.getSupportActionBar().getTitle());
        assertEquals("Compost temperature over a month", text(a, R.id.title));
        assertEquals("2026/11/14", text(a, R.id.PostDate));
        assertTrue(page(a).contains("<p>The heap peaked at 62 degrees on day five and cooled slowly after turning.</p>"));
        assertEquals("The heap peaked at 62 degrees on day five and cooled slowly after turning.",
                text(a, R.id.PostContentText).trim());
        // The header image is the background view inside post_container. Its bitmap must load, and
        // its request must reach the server.
        ImageView image = a.findViewById(R.id.post_container).findViewById(android.R.id.background);
        assertTrue(Pump.until(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap() != null, 5000));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(SiteServer.get().requests().contains("/wp-content/uploads/140.png"));
    }

    @Test
    public void readingSettingsSearchAndBackCarryToTheNextPost() throws Exception {
        cache(22);
        PostActivity a = open(post("140"));
        ((SeekBar) a.findViewById(R.id.seekBarFontSize)).setProgress(10);
        ((SeekBar) a.findViewById(R.id.seekBarLineHeight)).setProgress(4);
        ((SeekBar) a.findViewById(R.id.seekBarBrightness)).setProgress(40);
        ((Spinner) a.findViewById(R.id.spinnerFont)).setSelection(4);
        ((Switch) a.findViewById(R.id.switch_nightmode)).setChecked(true);
        // The HTML must then carry the styles. Font size progress 10 shows as 36px and line height
        // progress 4 as 60px; night mode gives white on black; spinner position 4 picks the Tahoma
        // font file.
        Pump.idleFor(200);
        String html = page(a);
        assertTrue(html, html.contains("font-size: 36px;line-height: 60px;color: white;background-color: black;")
                && html.contains("font/Tahoma.TTF"));
        // Brightness progress 40 becomes 0.4 in the window's screenBrightness.
        assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 0.001);

        ((Switch) a.findViewById(R.id.switch_SimpleText)).setChecked(true);
        // Simple text hides the WebView and shows the TextView in the same white and the same 36
        // sp.
        TextView plain = (TextView) a.findViewById(R.id.PostContentText);
        assertEquals(View.GONE, a.findViewById(R.id.PostContent).getVisibility());
        assertEquals(View.VISIBLE, plain.getVisibility());
        assertEquals(Color.WHITE, plain.getCurrentTextColor());
        assertEquals(36f, plain.getTextSize() / a.getResources().getDisplayMetrics().scaledDensity, 0.01);

        String shown = plain.getText().toString();
        ((EditText) a.findViewById(R.id.editTextSearch)).setText("ed");
        // Searching "ed" counts 2 matches and marks each with a ForegroundColorSpan, leaving the
        // text itself unchanged. Clearing the search sets the count back to 0.
        assertEquals("2", text(a, R.id.textSearchCount));
        assertEquals(2, ((Spanned) plain.getText()).getSpans(0, shown.length(), ForegroundColorSpan.class).length);
        assertEquals(shown, plain.getText().toString());
        ((EditText) a.findViewById(R.id.editTextSearch)).setText("");
        assertEquals("0", text(a, R.id.textSearchCount));
        assertEquals(shown, plain.getText().toString());

        // Back finishes the screen and saves the settings: font size and line height as their
        // pixel values, font and brightness as the raw positions.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        ContentValues saved = new DatabasePosts(app).GetSetting();
        assertEquals("36", saved.getAsString("font_size"));
        assertEquals("60", saved.getAsString("line_height"));
        assertEquals(4, (int) saved.getAsInteger("font"));
        assertEquals(40, (int) saved.getAsInteger("brightness"));
        assertTrue(saved.getAsBoolean("night_mode"));

        // A different post opened next starts from the saved settings, including the seek bar and
        // spinner positions.
        PostActivity next = open(post("138"));
        assertEquals(10, ((SeekBar) next.findViewById(R.id.seekBarFontSize)).getProgress());
        assertEquals(4, ((Spinner) next.findViewById(R.id.spinnerFont)).getSelectedItemPosition());
        assertTrue(((Switch) next.findViewById(R.id.switch_nightmode)).isChecked());
        assertTrue(page(next).contains("font-size: 36px;line-height: 60px;color: white;background-color: black;"));
        assertEquals(0.4f, next.getWindow().getAttributes().screenBrightness, 0.001);
    }

    @Test
    public void mediaLinksGetPlayersAndVideoGoesFullScreen() throws Exception {
        cache(24);
        PostActivity audio = open(post("142"));
        // Media links in the content become audio or video players at full width: an mp3 in 142,
        // an mp4 in 131.
        assertTrue(page(audio).contains("<audio width='100%' controls><source src='http://content.example/wp-content/uploads/talk.mp3' type='audio/mpeg'></audio>"));

        PostActivity a = open(post("131"));
        assertTrue(page(a).contains("<video width='100%' controls><source src='http://content.example/wp-content/uploads/clip.mp4' type='video/mp4'></video>"));

        // A post with two video tags: both must be converted, not only the first.
        String clip = "<video><source src=\"http://content.example/wp-content/uploads/%s.mp4\"></video>";
        new DatabasePosts(app).addPost(new PostItem("150", "Two clips", "", "0", "publish",
                String.format(clip, "a") + String.format(clip, "b"), "2026-11-20", "24"));
        String two = page(open(post("150")));
        assertTrue(two, two.contains("src='http://content.example/wp-content/uploads/a.mp4' type='video/mp4'")
                && two.contains("src='http://content.example/wp-content/uploads/b.mp4' type='video/mp4'"));

        // Enters full screen by calling the WebView's chrome client directly, with a plain View as
        // the video.
        WebChromeClient client = shadowOf((android.webkit.WebView) a.findViewById(R.id.PostContent)).getWebChromeClient();
        ViewGroup videoLayout = (ViewGroup) a.findViewById(R.id.videoLayout);
        View nonVideo = a.findViewById(R.id.nonVideoLayout);
        View video = new View(a);
        boolean[] hidden = {false};
        client.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(video, videoLayout.getChildAt(0));
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertEquals(View.INVISIBLE, nonVideo.getVisibility());
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(a.getSupportActionBar().isShowing());

        // In full screen, back leaves full screen instead of the screen. The hide callback runs,
        // the video layout is emptied and the full-screen flag is cleared. The action bar returns
        // only after a delay, hence the 500 ms idle; a second back then finishes.
        a.onBackPressed();
        assertTrue(hidden[0]);
        assertFalse(a.isFinishing());
        assertEquals(0, videoLayout.getChildCount());
        assertEquals(View.VISIBLE, nonVideo.getVisibility());
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Pump.idleFor(500);
        assertTrue(a.getSupportActionBar().isShowing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void scrollFadesTheBarInOverTheHeaderAndHidesItBelow() throws Exception {
        cache(22);
        PostActivity a = open(post("140"));
        a.findViewById(R.id.PostContent).setMinimumHeight(5000); // a long post
        Pump.idleFor(100);
        View image = a.findViewById(R.id.post_container).findViewById(android.R.id.background);
        View header = (View) image.getParent();
        ScrollView scroll = (ScrollView) header.getParent().getParent();
        // The action bar container's background drawable is read from its mBackground field by
        // reflection, since its alpha is what fades.
        Drawable bar = ReflectionHelpers.getField(a.findViewById(R.id.action_bar_container), "mBackground");
        int h = header.getHeight();
        assertTrue(h > 100);
        // At the top the bar is fully transparent.
        assertEquals(0, bar.getAlpha());

        // 80 px short of the header's bottom, the bar is fully opaque and hidden.
        scroll.scrollTo(0, h - 80);
        assertEquals(255, bar.getAlpha());
        assertFalse(a.getSupportActionBar().isShowing());

        // Back near the top the alpha falls below 20, and the bar shows again after a delay.
        scroll.scrollTo(0, 20);
        assertTrue(bar.getAlpha() < 20);
        Pump.idleFor(500);
        assertTrue(a.getSupportActionBar().isShowing());
    }

    /**
     * Unwraps a share chooser: the inner Intent must be ACTION_SEND with plain text, and that text
     * is returned.
     */
    private static String shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareFromCardAndFromPostScreen() {
        CategoryActivity list = research();
        card(list, "140").findViewById(R.id.ListItem_share).performClick();
        String text = shared(shadowOf(list).getNextStartedActivity());
        // The card's share text holds the title, the post link ending in /?p=140 followed by a
        // newline, and the start of the content.
        assertTrue(text, text.contains("Compost temperature over a month") && text.contains("/?p=140\n")
                && text.contains("The heap peaked at 62 degrees"));

        PostActivity a = open(post("140"));
        a.findViewById(R.id.action_share).performClick();
        text = shared(shadowOf(a).getNextStartedActivity());
        assertTrue(text, text.contains("Compost temperature over a month")
                && text.contains("http://www.postsite.example/?p=140\nThe heap peaked"));
    }

    @Test
    public void favouriteItemMarksAndUnmarksThePost() throws Exception {
        cache(22);
        // A tap before the post has been read in the background does nothing.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        try {
            PostActivity early = Robolectric.buildActivity(PostActivity.class, post("140")).setup().get();
            Pump.idleFor(100);
            early.findViewById(R.id.action_favorite).performClick();
        } finally {
            hold.countDown();
        }
        assertEquals(0, new DatabasePosts(app).getPost(140).favorite);

        PostActivity a = open(post("140"));
        View star = a.findViewById(R.id.action_favorite);
        // Each tap flips favorite between 1 and 0 in the database and swaps the star icon to
        // match.
        star.performClick();
        assertEquals(1, new DatabasePosts(app).getPost(140).favorite);
        assertEquals(R.drawable.abc_btn_rating_star_on_mtrl_alpha, icon(a));
        star.performClick();
        assertEquals(0, new DatabasePosts(app).getPost(140).favorite);
        assertEquals(R.drawable.abc_btn_rating_star_off_mtrl_alpha, icon(a));

        // Opened again, a favourite shows its star on.
        star.performClick();
        assertEquals(R.drawable.abc_btn_rating_star_on_mtrl_alpha, icon(open(post("140"))));
    }

    /**
     * The resource id the icon was created from, read through the menu item view's shadow
     * drawable.
     */
    private static int icon(PostActivity a) {
        android.support.v7.view.menu.ActionMenuItemView v = (android.support.v7.view.menu.ActionMenuItemView) a.findViewById(R.id.action_favorite);
        return shadowOf(v.getItemData().getIcon()).getCreatedFromResId();
    }

    @Test
    public void sharedLinkOpensTheCachedPost() throws Exception {
        cache(22);
        // The post's shared link must resolve to PostActivity through the package manager, and
        // opening it shows post 138 from the cache.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.postsite.example/?p=138"));
        assertEquals(PostActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        PostActivity a = open(link);
        assertEquals("Seed viability after five years", text(a, R.id.title));
        assertTrue(page(a).contains("Old tomato seed still sprouted at 70 percent"));
    }
}
