/*
 * Checks three helpers. Functions.onLineList turns a server answer into PostItems and saves them
 * to DatabasePosts. getUrlType picks a media format from a URL's file extension.
 * calender.getJalaliDate converts dates to the Jalali calendar, with cases on both sides of the
 * year boundary.
 */
package com.galdavio.library;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galdavio.constant.Constant;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.PostItem;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {

    /** Posts of an answer are saved and returned in order, with thumbnail, category hashes and first title. */
    @Test
    public void onLineListParsesAndSaves() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The first post has two categories and a full-size thumbnail object. The second has one
        // category and an empty thumbnail array.
        JSONObject answer = new JSONObject("{\"status\":\"ok\",\"posts\":["
                + "{\"id\":7,\"title\":\"A\",\"content\":\"<p>a</p>\",\"date\":\"2026-01-02 10:00:00\",\"status\":\"publish\","
                + "\"comment_count\":3,\"categories\":[{\"id\":27,\"title\":\"Field Notes\"},{\"id\":22,\"title\":\"Research\"}],"
                + "\"thumbnail_images\":{\"full\":{\"url\":\"http://content.example/7.png\"}}},"
                + "{\"id\":8,\"title\":\"B\",\"content\":\"<p>b</p>\",\"date\":\"2026-01-03 10:00:00\",\"status\":\"publish\","
                + "\"comment_count\":0,\"categories\":[{\"id\":23,\"title\":\"Questions\"}],\"thumbnail_images\":[]}]}");
        List<PostItem> posts = Functions.onLineList(answer, c);
        assertEquals(2, posts.size());
        PostItem a = posts.get(0);
        assertEquals("7", a.id);
        assertEquals("http://content.example/7.png", a.thumb);
        // Category ids 27 and 22 become their hashes in the same order. getCat gives the title of
        // the first category.
        assertEquals("1605,1600", a.category);
        assertEquals("Field Notes", a.getCat());
        // The numeric comment_count is kept as a string.
        assertEquals("3", a.comment);
        // A thumbnail array with no full image gives an empty URL, not null.
        assertEquals("", posts.get(1).thumb);
        DatabasePosts db = new DatabasePosts(c);
        // Both posts were saved, one under each of categories 22 and 23, along with their
        // contents.
        assertEquals(1, db.GetPostCount(22));
        assertEquals(1, db.GetPostCount(23));
        assertEquals("<p>b</p>", db.getPost(8).content);
    }

    @Test
    public void urlTypeByFileExtension() {
        assertEquals(Constant.Format_video, Functions.getUrlType("http://content.example/up/walk.mp4"));
        // The extension check ignores case and the query string.
        assertEquals(Constant.Format_audio, Functions.getUrlType("http://content.example/up/Talk.MP3?v=2"));
        assertEquals(0, Functions.getUrlType("http://content.example/?p=131"));
        // Only the end of the path counts, so ".mp3" followed by another segment gives 0.
        assertEquals(0, Functions.getUrlType("http://content.example/a.mp3/page"));
    }

    @Test
    public void jalaliDates() {
        // Each row is a Gregorian year, month and day, matched with the expected Jalali string.
        // The same March day lands on the first day of the year in two cases and on the last day
        // in another, so the year boundary is checked from both sides.
        int[][] cases = {{2016, 3, 20}, {2024, 3, 20}, {2025, 3, 20}, {2026, 12, 18}};
        String[] expected = {"1395/01/01", "1403/01/01", "1403/12/30", "1405/09/27"};
        for (int i = 0; i < cases.length; i++) {
            Calendar cal = Calendar.getInstance();
            // Calendar months start at zero, hence the minus one; noon keeps the instant clear of
            // the day's ends.
            cal.set(cases[i][0], cases[i][1] - 1, cases[i][2], 12, 0);
            assertEquals(expected[i], calender.getJalaliDate(cal.getTime()));
        }
    }
}
