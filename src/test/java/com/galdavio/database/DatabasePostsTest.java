/*
 * Checks DatabasePosts against a Robolectric application database. Posts are paged by category,
 * counted, marked as favourites and searched. Comments are threaded per post and deleted. Posts
 * are saved through a helper whose day of the month is the post id, so the id order is also the
 * age order.
 */
package com.galdavio.database;

import static org.junit.Assert.assertEquals;

import com.galdavio.item.CategoryItem;
import com.galdavio.item.CommentItem;
import com.galdavio.item.PostItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabasePostsTest {

    /**
     * Each test method gets a new test instance and so a new DatabasePosts on that run's
     * application.
     */
    private final DatabasePosts db = new DatabasePosts(RuntimeEnvironment.getApplication());

    private static List<String> ids(List<PostItem> posts) {
        List<String> ids = new ArrayList<>();
        for (PostItem p : posts) {
            ids.add(p.id);
        }
        return ids;
    }

    /**
     * The id becomes the day of the month in the date, so a higher id is a newer post and
     * newest-first means highest id first.
     */
    private void post(int id, String title, String category) {
        db.addPost(new PostItem(String.valueOf(id), title, "", "0", "publish", "<p>body " + title + "</p>",
                String.format("2026-02-%02d 10:00:00", id), category));
    }

    /** Pages of ten, newest first, matched by the hash of the category id; favourites survive re-saving. */
    @Test
    public void postPagesByCategoryHash() {
        db.addCategory(new CategoryItem("22", "Research", "0", "12"));
        for (int i = 1; i <= 12; i++) {
            // Even ids carry a second hash besides "1600", and odd ids only "1600".
            post(i, "P" + i, i % 2 == 0 ? "1605,1600" : "1600");
        }
        // Post 13 has a different hash, so it must stay out of category 22's count of 12.
        post(13, "Q", "1601");
        assertEquals(12, db.GetPostCount(22));
        List<PostItem> page1 = db.getAllPost(22, 1);
        // Newest first means ids 12 down to 3 fill the first ten rows.
        assertEquals(List.of("12", "11", "10", "9", "8", "7", "6", "5", "4", "3"), ids(page1));
        assertEquals("Research", page1.get(0).getCat());
        assertEquals(List.of("2", "1"), ids(db.getAllPost(22, 2)));
        // Past the last page the result is an empty list, not an error.
        assertEquals(List.of(), ids(db.getAllPost(22, 3)));
        // Category 27 counts only the six even posts, the ones with the second hash.
        assertEquals(6, db.GetPostCount(27));
        // Category 0 takes in all 13 posts regardless of hash, and its page 2 holds all 13.
        assertEquals(13, db.getAllPost(0, 2).size());

        db.SetPostFavorite("5");
        // Saving id 5 again replaces its title but keeps its favourite flag and its first
        // category, even though the new row names "1601".
        post(5, "P5 again", "1601");
        PostItem p = db.getPost(5);
        assertEquals(1, p.favorite);
        assertEquals("P5 again", p.title);
        assertEquals("1600", p.category);
        // A post that was never saved has a null category name.
        assertEquals(Arrays.asList("Research", null), Arrays.asList(db.getPostCategory("5"), db.getPostCategory("99")));
        assertEquals(List.of("5"), ids(db.getFavoritePosts()));
    }

    /** Replies follow their parent, the newest reply first, at any depth; other posts' comments stay out. */
    @Test
    public void commentsAreThreaded() {
        // Each pair is an id and a parent id, with parent "0" for a top-level comment. Id 6 goes
        // to post 8 and the rest to post 7.
        String[][] rows = {{"1", "0"}, {"2", "0"}, {"3", "1"}, {"4", "3"}, {"5", "1"}, {"6", "2"}};
        for (String[] r : rows) {
            CommentItem c = new CommentItem();
            c.setId(r[0]);
            c.setParent(r[1]);
            c.setName("n" + r[0]);
            c.setDate("2026-03-0" + r[0]);
            c.setContent("c" + r[0]);
            c.setPost_id(r[0].equals("6") ? "8" : "7");
            db.addComment(c);
        }
        List<String> order = new ArrayList<>();
        for (CommentItem c : db.getAllcomment("7")) {
            order.add(c.getId());
        }
        // Roots 1 and 2 keep their order. Under 1, the newer reply 5 comes before 3, and 3's reply
        // 4 follows 3 before the list goes back up to 2. Id 6 belongs to another post.
        assertEquals(List.of("1", "5", "3", "4", "2"), order);
        assertEquals(5, db.getCommentCount("7"));
        db.deletePostComment("7");
        assertEquals(0, db.getCommentCount("7"));
        // Deleting post 7's comments leaves post 8's single comment.
        assertEquals(1, db.getCommentCount("8"));
    }

    /** Search matches title or content, ten to a page, newest first. */
    @Test
    public void searchPages() {
        for (int i = 1; i <= 12; i++) {
            // Ids 3, 6, 9 and 12 get "Roses" titles and the others "Tulips".
            post(i, i % 3 == 0 ? "Roses " + i : "Tulips " + i, "1600");
        }
        // The lowercase "rose" finds the "Roses" titles, so matching ignores case and takes part
        // of a word.
        assertEquals(List.of("12", "9", "6", "3"), ids(db.getSearchResult("rose", 1)));
        // Every content holds "body", so all 12 match, split into ten and two.
        List<PostItem> body = db.getSearchResult("body", 1);
        assertEquals(10, body.size());
        assertEquals(List.of("2", "1"), ids(db.getSearchResult("body", 2)));
    }
}
