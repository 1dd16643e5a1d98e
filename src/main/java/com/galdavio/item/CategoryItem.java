/*
 * Holds a category record as four strings, all set by the constructor and returned unchanged by
 * the getters.
 */
package com.galdavio.item;

public class CategoryItem {
    /**
     * The post count is kept as a string, not a number.
     */
    public String id, title, parent, postCount;

    public CategoryItem(String id, String title, String parent, String postcount) {
        this.id = id;
        this.title = title;
        this.parent = parent;
        this.postCount = postcount;
    }

    public String Getid() {
        return id;
    }

    public String Gettitle() {
        return title;
    }

    public String Getparent() {
        return parent;
    }

    public String GetpostCount() {
        return postCount;
    }
}
