/*
 * Holds one post as strings plus an int favorite value; the constructor sets eight fields, and
 * favorite and cat are only set through their setters.
 */
package com.galdavio.item;

public class PostItem {
    public String id, cat, title, thumb, comment, status, content, date, category;
    /**
     * Defaults to 0 until setFavorite is called.
     */
    public int favorite;

    /**
     * All arguments are positional strings, so swapping two of them still compiles.
     */
    public PostItem(String id, String title,String thumb, String comment,
                    String status, String content,  String date, String category) {

        this.id = id;
        this.title = title;
        this.thumb = thumb;
        this.comment = comment;
        this.status = status;
        this.content = content;
        this.date = date;
        this.category = category;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String Getid() {
        return this.id;
    }

    public String Gettitle() {
        return this.title;
    }

    public String Getthumb() {
        return this.thumb;
    }

    public String Getcomment() {
        return this.comment;
    }

    public String Getstatus() {
        return this.status;
    }

    public String Getcontent() {
        return this.content;
    }

    public String Getdate() {
        return this.date;
    }

    public String Getcategory() {
        return this.category;
    }

    /**
     * cat is a field apart from category: it stays null unless setCat assigns it, and the
     * constructor never touches it.
     */
    public String getCat() {
        return cat;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }
}
