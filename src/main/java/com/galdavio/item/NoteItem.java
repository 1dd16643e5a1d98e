/*
 * Holds one note as strings: the constructor fills four fields, while id is left out and only gets
 * a value through setId.
 */
package com.galdavio.item;

public class NoteItem {
    public String Title, Post_id, Date, Content, id;

    public NoteItem(String Post_id, String Title, String Content, String Date) {

        this.Post_id = Post_id;
        this.Title = Title;
        this.Content = Content;
        this.Date = Date;

    }

    public String getTitle() {
        return Title;
    }

    public String getPost_id() {
        return Post_id;
    }

    public String getDate() {
        return Date;
    }

    public String getContent() {
        return Content;
    }

    /**
     * Returns null if setId has not been called yet.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;

    }
}
