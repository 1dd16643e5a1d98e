/*
 * Stores per-post user notes in a notes table and reads them back newest first. addNote and
 * updateNote write a row, getAllNotes lists the notes for one post id, and removeNote deletes a
 * note by its id. getAllNotes runs the CREATE TABLE IF NOT EXISTS statement itself, because the
 * shared file may have been created by the other helper without this table.
 */
package com.galdavio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdavio.item.NoteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the same "galdavio" file as DatabasePosts, and both helpers use version 1, so only
 * whichever helper opens the file first has its onCreate run.
 */
public class DatabaseNotes extends SQLiteOpenHelper {


    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "galdavio";
    private static final String TABLE_NOTES = "notes";

    /**
     * id is the SQLite row id and is filled in on insert, because addNote never puts a value for
     * it.
     */
    private static final String CREATE_TABALE_NOTES = "CREATE TABLE IF NOT EXISTS " + TABLE_NOTES + "(id INTEGER PRIMARY KEY, post_id INTEGER, title TEXT, content TEXT, date VARCHAR(40) );";

    public DatabaseNotes(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABALE_NOTES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void addNote(NoteItem ni) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("post_id", ni.getPost_id());
        values.put("title", ni.getTitle());
        values.put("content", ni.getContent());
        values.put("date", ni.getDate());
        db.insert(TABLE_NOTES, null, values);
        db.close();
    }

    public void updateNote(NoteItem ni) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("title", ni.getTitle());
        values.put("content", ni.getContent());
        values.put("date", ni.getDate());

        // Only title, content and date change and post_id stays as stored. A NoteItem whose id
        // matches no row updates nothing.
        db.update(TABLE_NOTES, values, "id = ?", new String[]{ni.getId()});

        db.close();
    }


    public List<NoteItem> getAllNotes(String postid) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(CREATE_TABALE_NOTES);

        List<NoteItem> List1 = new ArrayList<NoteItem>();

        // Ordering by id descending puts the highest id, normally the latest insert, first.
        String selectQuery = "SELECT  * FROM " + TABLE_NOTES + " WHERE post_id = ? order by id desc";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(postid)});


        if (cursor.moveToFirst()) {
            do {

                // Columns come back in table order: 0 id, 1 post_id, 2 title, 3 content, 4 date.
                // The constructor takes the last four, and the id is set separately.
                NoteItem item = new NoteItem(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
                item.setId(cursor.getString(0));
                List1.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return List1;
    }

    /**
     * Deletes the note with this id. An unknown id removes nothing.
     */
    public void removeNote(String id) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_NOTES, "id = ?", new String[]{String.valueOf(id)});
    }

}
