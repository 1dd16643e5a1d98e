/*
 * Keeps a local copy of posts, categories, reader settings and comments, so screens can list,
 * page, search and favorite posts from storage. The add methods check Exists first and then insert
 * or update, so feeding the same post twice updates its row instead of adding one. Category
 * filtering expects the category column to hold String hashCodes of category ids, and getAllPost,
 * GetPostCount and getPostCategory compute them the same way. Comments are put into threaded order
 * through the shared array field, which getAllcomment, getValueIndex and addPos work on in turn.
 * Settings live in a single row with id 1, which GetSetting creates with defaults.
 */
package com.galdavio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Html;
import android.util.Log;

import com.galdavio.item.CategoryItem;
import com.galdavio.item.CommentItem;
import com.galdavio.item.PostItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cache of posts, categories, settings and comments in the shared "galdavio" file. Its version is
 * 1 and onUpgrade does nothing, so schema changes need a new version and upgrade code.
 */
public class DatabasePosts extends SQLiteOpenHelper {

    Context context;
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "galdavio";
    private static final String TABLE_POSTS = "posts";
    private static final String TABLE_CATEGORIES = "categories";
    private static final String TABLE_SETTINGS = "settings";
    private static final String TABLE_COMMENTS = "comments";

    /**
     * SQLite does not enforce VARCHAR lengths, so a category list longer than 3 characters still
     * fits. addPost and updatePost never write favorite, so new rows hold NULL there, and the
     * readers' check for 1 treats NULL as not favorite.
     */
    private static final String CREATE_TABALE_POSTS = "CREATE TABLE IF NOT EXISTS " + TABLE_POSTS + "(id INTEGER PRIMARY KEY, status VARCHAR(20), title TEXT, content TEXT, date VARCHAR(40),comment_count INTEGER,thumbnail VARCHAR(255), category VARCHAR(3), favorite INTEGER );";
    private static final String CREATE_TABALE_CATEGORIES = "CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORIES + "(id INTEGER PRIMARY KEY, title VARCHAR(255), parent INTEGER, post_count INTEGER );";
    private static final String CREATE_TABALE_SETTINGS = "CREATE TABLE IF NOT EXISTS " + TABLE_SETTINGS +
            "(id INTEGER PRIMARY KEY, font INTEGER, font_size VARCHAR(20), line_height VARCHAR(20), brightness VARCHAR(20), night_mode INTEGER );";
    /**
     * parent is stored as text. getAllcomment parses it as an int, and 0 means a top-level
     * comment.
     */
    private static final String CREATE_TABALE_COMMENTS = "CREATE TABLE IF NOT EXISTS " + TABLE_COMMENTS +
            "(id INTEGER PRIMARY KEY, name VARCHAR(50), date VARCHAR(20), content TEXT, parent VARCHAR(10), post_id INTEGER );";

    public DatabasePosts(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABALE_POSTS);
        db.execSQL(CREATE_TABALE_CATEGORIES);
        db.execSQL(CREATE_TABALE_SETTINGS);
        db.execSQL(CREATE_TABALE_COMMENTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }


//    *********************************************** Post Part **************************************************

    public void addPost(PostItem FeedItem) {
        // The Exists check chooses between insert and update. On the update path the category
        // column keeps its old value, because updatePost does not write it.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", FeedItem.Getid());
        values.put("status", FeedItem.Getstatus());
        values.put("title", FeedItem.Gettitle());
        values.put("content", FeedItem.Getcontent());
        values.put("date", FeedItem.Getdate());
        values.put("comment_count", FeedItem.Getcomment());
        values.put("thumbnail", FeedItem.Getthumb());
        values.put("category", FeedItem.Getcategory());

        if (!Exists(FeedItem.Getid(), TABLE_POSTS)) {
            db.insert(TABLE_POSTS, null, values);
            db.close();
        } else {
            updatePost(FeedItem);
        }
        db.close();

    }


    /**
     * Returns null when no post has this id. The PostItem constructor takes columns in the order
     * id, title, thumbnail, comment_count, status, content, date, category, which differs from the
     * table order.
     */
    public PostItem getPost(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        PostItem item = null;

        Cursor cursor = db.query(TABLE_POSTS, new String[]{"id", "status",
                        "title", "content", "date", "comment_count", "thumbnail", "category", "favorite"}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            item = new PostItem(cursor.getString(0),
                    cursor.getString(2), cursor.getString(6),
                    cursor.getString(5), cursor.getString(1),
                    cursor.getString(3), cursor.getString(4),
                    cursor.getString(7));
            if (cursor.getInt(8) == 1) {
                item.setFavorite(1);
            }
        }
        cursor.close();

        return item;
    }


    public List<PostItem> getAllPost(int category, int page) {
        String basecat = "";
        SQLiteDatabase db = this.getWritableDatabase();

        // A non-zero category has to exist in the categories table, because getCategory reads its
        // row without a check. Its title becomes the cat label on every returned post.
        if (category != 0) {
            CategoryItem cc = getCategory(Integer.toString(category));
            basecat = cc.Gettitle();
        }
        // Pages are 1-based with 10 rows each: page 3 gives start 20, so LIMIT 20, 10 returns rows
        // 21 to 30.
        int start = (page - 1) * 10;
        int limit = 10;

        String s = Integer.toString(start);
        String l = Integer.toString(limit);


        List<PostItem> List1 = new ArrayList<PostItem>();

        Cursor cursor;

        // With category 0 every post is returned in date order, and page is not applied.
        if (category == 0) {
            String selectQuery = "SELECT  * FROM " + TABLE_POSTS + " order by date desc";
            cursor = db.rawQuery(selectQuery, null);
        } else {
            // Matches the String hashCode of the decimal id as a substring; for "22" the pattern
            // is %1600%. As a substring match it can also match a longer stored value that
            // contains it.
            String selectQuery = "SELECT  * FROM " + TABLE_POSTS + " WHERE category like '%" + (Integer.toString(category)).hashCode()+ "%' order by date desc LIMIT " + s + ", " + l;
            cursor = db.rawQuery(selectQuery, null);
        }


        if (cursor.moveToFirst()) {
            do {

                PostItem item = new PostItem(cursor.getString(0),
                        cursor.getString(2), cursor.getString(6),
                        cursor.getString(5), cursor.getString(1),
                        cursor.getString(3), cursor.getString(4),
                        cursor.getString(7));
                item.setCat(basecat);

                if (cursor.getInt(8) == 1) {
                    item.setFavorite(1);
                }

                List1.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return List1;
    }

    /**
     * Any matching row makes this true. The id is bound as a parameter, but the table name is
     * concatenated, so table has to be one of this class's table constants.
     */
    public boolean Exists(String id, String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        Boolean b = false;
        Cursor cursor = db.rawQuery("select * from " + table + " where id = ?", new String[]{id});
        if (cursor.getCount() > 0)
            b = true;
        cursor.close();

        return b;
    }


    /**
     * Leaves id, category and favorite untouched, so a refreshed post keeps its favorite mark.
     * Returns the number of rows changed, which is 0 when the id is not stored.
     */
    public int updatePost(PostItem FeedItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("status", FeedItem.Getstatus());
        values.put("title", FeedItem.Gettitle());
        values.put("content", FeedItem.Getcontent());
        values.put("date", FeedItem.Getdate());
        values.put("comment_count", FeedItem.Getcomment());
        values.put("thumbnail", FeedItem.Getthumb());

        // updating row
        return db.update(TABLE_POSTS, values, "id = ?",
                new String[]{FeedItem.Getid()});
    }

    /**
     * Uses the same hash substring match as getAllPost but without paging, so it counts across all
     * pages. For category 0 the pattern is %48%, the hashCode of "0".
     */
    public int GetPostCount(int category) {

        String selectQuery = "SELECT  * FROM " + TABLE_POSTS + " WHERE category like '%" + (Integer.toString(category)).hashCode() + "%'";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();

        Log.e("POST COUNT", Integer.toString(cursor.getCount()));

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the post body as plain text converted by Html.fromHtml, or an empty string when no
     * post has this id.
     */
    public String getPostContent(String id) {

        SQLiteDatabase db = this.getReadableDatabase();
        String s = "";

        Cursor cursor = db.query(TABLE_POSTS, new String[]{"id", "status",
                        "title", "content", "date", "comment_count", "thumbnail", "category", "favorite"}, "id=?",
                new String[]{id}, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            s = Html.fromHtml(cursor.getString(3)).toString();
        }
        cursor.close();

        return s;
    }

    //    *********************************************** Category Part **************************************************


    public void addCategory(CategoryItem catItem) {
        // Inserts a new category, or when the id is already stored, overwrites its title, parent
        // and post_count through updateCategory.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("id", catItem.Getid());
        values.put("title", catItem.Gettitle());
        values.put("parent", catItem.Getparent());
        values.put("post_count", catItem.GetpostCount());

        if (!Exists(catItem.Getid(), TABLE_CATEGORIES)) {
            db.insert(TABLE_CATEGORIES, null, values);
            db.close();
        } else {
            updateCategory(catItem);
        }

    }


    public int updateCategory(CategoryItem catItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", catItem.Getid());
        values.put("title", catItem.Gettitle());
        values.put("parent", catItem.Getparent());
        values.put("post_count", catItem.GetpostCount());


        // updating row
        return db.update(TABLE_CATEGORIES, values, "id = ?", new String[]{catItem.Getid()});
    }


    /**
     * Lists categories by id descending. getPostCategory scans this whole list to find a matching
     * hash.
     */
    public List<CategoryItem> getAllCategory() {

        List<CategoryItem> List1 = new ArrayList<CategoryItem>();
        String selectQuery = "SELECT  * FROM " + TABLE_CATEGORIES + " order by id desc";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                CategoryItem item = new CategoryItem(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3));
                List1.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return List1;
    }

    /**
     * Expects the id to exist. With no match the cursor has no row, and reading column 0 throws.
     */
    public CategoryItem getCategory(String id) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_CATEGORIES, new String[]{"id",
                        "title", "parent", "post_count"}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        CategoryItem item = new CategoryItem(cursor.getString(0),
                cursor.getString(1), cursor.getString(2), cursor.getString(3));
        cursor.close();

        return item;
    }

    /**
     * Closes the helper's database when the garbage collector finalizes this object.
     */
    @Override
    protected void finalize() throws Throwable {
        this.close();
        super.finalize();
    }


    //    *********************************************** Setting Part **************************************************

    public void SetSetting(ContentValues values) {
        // Writes only the row with id 1. Before GetSetting has inserted that row, the update
        // changes nothing, so GetSetting has to run first. Keys in values have to be settings
        // column names.
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_SETTINGS, values, "id = ?", new String[]{"1"});
    }

    public ContentValues GetSetting() {

        ContentValues cv = new ContentValues();
        SQLiteDatabase db = this.getReadableDatabase();

        // Seeding the row here makes GetSetting work on a fresh database and gives SetSetting a
        // row to update.
        if (!Exists("1", TABLE_SETTINGS)) {
            Log.e("DATABASE" , "Insert");
            ContentValues values = new ContentValues();
            values.put("id", "1");
            values.put("font", 3);
            values.put("font_size", "26");
            values.put("brightness", "2000");
            values.put("line_height", "56");
            values.put("night_mode", 0);
            db.insert(TABLE_SETTINGS, null, values);
        }


        Cursor cursor = db.query(TABLE_SETTINGS, new String[]{"font",
                        "font_size", "line_height", "brightness", "night_mode"}, "id=?",
                new String[]{"1"}, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        // font and the two sizes are returned as strings, while night_mode and brightness are read
        // with getInt, so brightness stored as the text "2000" comes back as the integer 2000.
        cv.put("font", cursor.getString(0));
        cv.put("font_size", cursor.getString(1));
        cv.put("line_height", cursor.getString(2));
        cv.put("night_mode", cursor.getInt(4));
        cv.put("brightness", cursor.getInt(3));
        cursor.close();

        return cv;
    }

    /**
     * Marks a post as favorite, and an id that is not stored changes nothing. getFavoritePosts and
     * getFavoritCount read this flag, and SetPostUnFavorite clears it back to 0.
     */
    public void SetPostFavorite(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("favorite", 1);
        db.update(TABLE_POSTS, values, "id = ?", new String[]{id});
    }

    public void SetPostUnFavorite(String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("favorite", 0);

        db.update(TABLE_POSTS, values, "id = ?", new String[]{id});
    }


    public String getPostCategory(String id) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_POSTS, new String[]{"category"}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        // category holds the hashes of the post's category ids; the first one names it. An
        // unknown post, or a category not stored, gives null.
        String first = cursor.moveToFirst() ? cursor.getString(0).split(",")[0] : null;
        cursor.close();

        for (CategoryItem ci : getAllCategory())
            if (String.valueOf(ci.id.hashCode()).equals(first))
                return ci.title;
        return null;
    }

    /**
     * Unlike getAllPost, this returns every favorite without paging and leaves the category label
     * unset.
     */
    public List<PostItem> getFavoritePosts() {
        SQLiteDatabase db = this.getWritableDatabase();

        List<PostItem> List1 = new ArrayList<PostItem>();

        String selectQuery = "SELECT  * FROM " + TABLE_POSTS + " where favorite = 1 order by date desc";

        Cursor cursor = db.rawQuery(selectQuery, null);


        if (cursor.moveToFirst()) {
            do {

                PostItem item = new PostItem(cursor.getString(0),
                        cursor.getString(2), cursor.getString(6),
                        cursor.getString(5), cursor.getString(1),
                        cursor.getString(3), cursor.getString(4),
                        cursor.getString(7));

                if (cursor.getInt(8) == 1) {
                    item.setFavorite(1);
                }

                List1.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return List1;


    }

    /**
     * Counts every post whose favorite flag is 1. Rows still holding NULL are not counted.
     */
    public int getFavoritCount() {


        String selectQuery = "SELECT  * FROM " + TABLE_POSTS + " WHERE favorite = 1";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();

        int count = cursor.getCount();
        cursor.close();
        return count;
    }


    //    *********************************************** Search Part **************************************************


    public List<PostItem> getSearchResult(String key, int page) {

        // Paging works as in getAllPost, so page 1 gives LIMIT 0, 10. key is bound as a parameter,
        // but a % or _ inside it still acts as a LIKE wildcard. Matching runs on the stored HTML
        // content, so markup text can match too.
        SQLiteDatabase db = this.getWritableDatabase();

        int start = (page - 1) * 10;
        int limit = 10;

        String s = Integer.toString(start);
        String l = Integer.toString(limit);

        List<PostItem> List1 = new ArrayList<PostItem>();

        String selectQuery = "SELECT  * FROM " + TABLE_POSTS + " where title like ? or content like ? order by date desc" + " LIMIT " + s + ", " + l;
        String pattern = "%" + key + "%";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{pattern, pattern});


        if (cursor.moveToFirst()) {
            do {

                PostItem item = new PostItem(cursor.getString(0),
                        cursor.getString(2), cursor.getString(6),
                        cursor.getString(5), cursor.getString(1),
                        cursor.getString(3), cursor.getString(4),
                        cursor.getString(7));

                if (cursor.getInt(8) == 1) {
                    item.setFavorite(1);
                }

                List1.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return List1;
    }


    //                                      ********************** Comment Part *******************************

    public void addComment(CommentItem Item) {
        // Comments are insert-only: a comment whose id is already stored is left unchanged.
        // post_id is parsed to an int, so a non-numeric id throws NumberFormatException before any
        // write.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", Item.getId());
        values.put("name", Item.getName());
        values.put("date", Item.getDate());
        values.put("content", Item.getContent());
        values.put("parent", Item.getParent());
        values.put("post_id", Integer.parseInt(Item.getPost_id()));

        if (!Exists(Item.getId(), TABLE_COMMENTS)) {
            db.insert(TABLE_COMMENTS, null, values);
            db.close();
        }
    }

    /**
     * Fills the shared array field, sized to the row count. Rows come in id order, so a parent
     * normally comes before its replies. Trace: rows A(id 1, parent 0), B(id 2, parent 1) and C(id
     * 3, parent 0) give [A,null,null], then B goes into slot 1 giving [A,B,null], then C fills
     * slot 2, ending with [A,B,C].
     */
    public List<CommentItem> getAllcomment(String post_id) {

        List<CommentItem> List1 = new ArrayList<CommentItem>();

        String selectQuery = "SELECT  * FROM " + TABLE_COMMENTS + " WHERE post_id = ? order by id";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(post_id)});
        cursor.moveToFirst();

        array = new CommentItem[cursor.getCount()];
        int i = 0;
        if (cursor.moveToFirst()) {


            for (int t = 0; t < cursor.getCount(); t++) {

            /*
* Top-level comments keep their row slot; replies are inserted right after their parent
*  */
                CommentItem item = new CommentItem();
                item.setId(cursor.getString(0));
                item.setName(cursor.getString(1));
                item.setDate(cursor.getString(2));
                item.setContent(cursor.getString(3));
                item.setParent(cursor.getString(4));
                item.setPost_id(post_id);

                // A parent of "0" marks a top-level comment. Parsing throws on a non-numeric
                // parent.
                if (Integer.parseInt(cursor.getString(4)) == 0) {
                    array[t] = item;
                    ++i;
                } else {

                    int indx = getValueIndex(Integer.parseInt(cursor.getString(4)));
                    addPos(indx, item);

                }
                cursor.moveToNext();
            }
        }

        cursor.close();

        // Arrays.asList wraps the array as a fixed-size list, so callers cannot add to it or
        // remove from it.
        return Arrays.asList(array);
    }

    /**
     * Counts every cached comment of the post, replies included.
     */
    public int getCommentCount(String post_id) {
        String selectQuery = "SELECT  * FROM " + TABLE_COMMENTS + " WHERE post_id = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(post_id)});

        cursor.moveToFirst();

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Working buffer for getAllcomment, addPos and getValueIndex. Each getAllcomment call replaces
     * it, and it keeps the last result afterwards.
     */
    public CommentItem[] array;

    /**
     * Builds a copy of the same length with num at pos and later entries shifted right by one, so
     * the last entry drops off. With [A,null,null] and pos 1 the result is [A,B,null], because the
     * dropped slot is an unfilled null.
     */
    public void addPos(int pos, CommentItem num) {

        CommentItem[] result = new CommentItem[array.length];

        for (int i = 0; i < pos; i++)
            result[i] = array[i];

        result[pos] = num;

        for (int i = pos + 1; i < array.length; i++)
            result[i] = array[i - 1];

        array = result;

    }


    /**
     * Returns the slot just after the entry whose id equals value, or 0 when none does, which puts
     * a reply with no stored parent first. Null slots throw on getId and the catch skips them, and
     * it skips ids that are not numbers in the same way.
     */
    public int getValueIndex(int value) {
        for (int i = 0; i < array.length; i++)
            try {
                if (Integer.parseInt(array[i].getId()) == value)
                    return i + 1;
            } catch (Exception e) {
            }
        return 0;
    }

    /**
     * Removes every cached comment that belongs to the given post id.
     */
    public void deletePostComment(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_COMMENTS, "post_id=?", new String[]{String.valueOf(id)});
    }

}
