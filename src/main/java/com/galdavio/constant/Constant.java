/*
 * Holds the fixed values the app shares: endpoint URLs built on one base address, category ids,
 * JSON key names, settings column names and attachment format codes. Each URL constant is the base
 * plus a path, so changing URL_Domain moves every endpoint at once.
 */
package com.galdavio.constant;

public class Constant {

    public final static String URL_Domain = "http://app-site.example/";
    
    /**
     * Each endpoint is concatenated from URL_Domain when the class loads. Those ending in '=' or
     * '?' expect the caller to append a value, so URL_Post + "42" gives the get_post address with
     * id=42.
     */
    public final static String URL_Category = URL_Domain + "api/get_category_index/";
    public final static String URL_Posts = URL_Domain + "api/get_posts/";
    public final static String URL_RecentPost = URL_Domain + "api/get_recent_posts/";
    public final static String URL_Post = URL_Domain + "api/get_post/?id=";
    public final static String URL_SearchResult = URL_Domain + "api/get_search_results/?search=";
    public final static String URL_Submit_Comment = URL_Domain + "api/respond/submit_comment/?";
    public final static String URL_CategoryPosts = URL_Domain + "api/get_category_posts/?id=";
    /**
     * These three URLs hardcode the same ids as CAT_Research, CAT_Question and CAT_Media below, so
     * a changed category id has to be edited in both places.
     */
    public final static String URL_Research = URL_Domain + "api/get_category_posts/?id=22";
    public final static String URL_Question = URL_Domain + "api/get_category_posts/?id=23";
    public final static String URL_Media = URL_Domain + "api/get_category_posts/?id=24";
    public final static String URL_About = URL_Domain + "api/get_page/?id=17";
    
    public final static int CAT_Research = 22;
    public final static int CAT_Question = 23;
    public final static int CAT_Media = 24;
    
    

    public final static Integer Number_Of_Tabs = 4;


    /**
     * Key names for the JSON the API returns. Several are spelled the same as column names that
     * the database helpers write as literals, such as title, content, date and comment_count, so a
     * rename has to be made in both.
     */
    public static final String Tag_Id = "id";
    public static final String Tag_Title = "title";
    public static final String Tag_Content = "content";
    public static final String Tag_Date = "date";
    public static final String Tag_Post = "post";
    public static final String Tag_Posts = "posts";
    public static final String Tag_Categories = "categories";
    public static final String Tag_Category = "category";
    public static final String Tag_Name = "name";
    public static final String Tag_Url = "url";
    public static final String Tag_Description = "description";
    public static final String Tag_Thumbnail = "thumbnail";
    public static final String Tag_Page = "page";
    public static final String Tag_Count = "count";
    public static final String Tag_Comment_count = "comment_count";
    public static final String Tag_Images = "images";
    public static final String Tag_Full = "full";
    public static final String Tag_tie_large = "tie-large";
    public static final String Tag_Thumbnail_Image = "thumbnail_images";
    /**
     * Tag_Status names a key, while Publish, Ok and Pending are values rather than key names.
     */
    public final static String Tag_Status = "status";
    public final static String Publish = "publish";
    public final static String Ok = "ok";
    public final static String Pending = "pending";
    public final static String Tag_Comments = "comments";
    public final static String Tag_First_Name = "first_name";
    public final static String Tag_Last_Name = "last_name";
    public final static String Tag_Nickname = "nickname";
    public final static String Tag_Parent = "parent";
    public final static String Tag_Post_Id = "post_id";
    public final static String Tag_Tags = "tags";
    public final static String Tag_Custom_fields = "custom_fields";
    public final static String Tag_Attachments = "attachments";
    public final static String Tag_Author = "author";
    public final static String Tag_Research = "research";
    public final static String Tag_Question = "question";

    // Settings
    public final static String Tag_Font = "font";
    /**
     * Tag_Font, Tag_Font_Size, Tag_Line_Height, Tag_Brightness and Tag_Night_Mode spell the same
     * names as the settings columns that DatabasePosts.GetSetting reads and fills.
     */
    public final static String Tag_Font_Size = "font_size";
    public final static String Tag_Line_Height = "line_height";
    public final static String Tag_Favorite = "favorite";
    public final static String Tag_Brightness = "brightness";
    public final static String Tag_Night_Mode = "night_mode";
    public final static String Tag_Tie_Below = "tie_banner_below";
    public final static String Tag_Post_Count = "post_count";
    public final static String Tag_Scroll_Position = "scroll_position";
    
    //Attachment formats
    public final static int Format_video = 1;
    /**
     * Attachment format codes, with video as 1 and audio as 2.
     */
    public final static int Format_audio = 2;
}
