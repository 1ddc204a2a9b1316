/*
 * Stores downloaded posts in the TB_post SQLite table and reads them back as full Post objects,
 * list items or id lists. open() must run before any other call: it fetches the shared database
 * handle from ZalverelDB and reads the list format preference, and close() releases the handle.
 * Writes go through insertPostWithCheck, which replaces any existing row for the same post id
 * inside one transaction. Given a category, it also records the post under that category in
 * PostsCategoriesTable. Favorite ids become a comma list for IN and NOT IN filters, and dates are
 * kept as sortable text.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Image;
import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostsTable {

    private SQLiteDatabase sqlite_db;

    private ZalverelDB zalverelDB;

    private Context context;

    public static final String TABLE_POSTS = "TB_post";

    /**
     * Each COL_ name is paired with a NUM_COL_ constant holding that column's position index; the
     * indexes do not follow declaration order, as excerpt is 17 and post_type is 18.
     */
    public static final String COL_ID = "id";
    public static final int NUM_COL_ID = 0;

    public static final String COL_ID_POST = "id_post"; //post id
    public static final int NUM_COL_ID_POST = 1;

    public static final String COL_TITLE = "title";
    public static final int NUM_COL_TITLE = 2;

    public static final String COL_CONTENT = "content";
    public static final int NUM_COL_CONTENT = 3;

    public static final String COL_AUTHOR = "author";
    public static final int NUM_COL_AUTHOR = 4;

    public static final String COL_PERMALINK = "permalink";
    public static final int NUM_COL_PERMALINK = 5;

    public static final String COL_DATE = "date";
    public static final int NUM_COL_DATE = 6;

    public static final String COL_EXCERPT = "excerpt";
    public static final int NUM_COL_EXCERPT = 17;

    public static final String COL_IMAGES = "images";
    public static final int NUM_COL_IMAGES = 7;

    public static final String COL_IMAGES_WIDTH = "imagesWidth";
    public static final int NUM_COL_IMAGES_WIDTH = 8;

    public static final String COL_IMAGES_HEIGHT = "imagesHeight";
    public static final int NUM_COL_IMAGES_HEIGHT = 9;

    public static final String COL_STICKY = "sticky";
    public static final int NUM_COL_STICKY = 10;

    public static final String COL_VIDEOS = "videos";
    public static final int NUM_COL_VIDEOS = 11;

    public static final String COL_POST_DESCRIPTION = "post_description";
    public static final int NUM_COL_POST_DESCRIPTION = 12;

    public static final String COL_CATEGORIES = "categories";
    public static final int NUM_COL_CATEGORIES = 13;

    public static final String COL_COMMENTS_COUNT = "comments_count";
    public static final int NUM_COL_COMMENTS_COUNT = 14;

    public static final String COL_LAZY = "lazy"; //lazy
    public static final int NUM_COL_LAZY = 15;

    public static final String COL_CUSTOM1 = "custom1"; //custom1
    public static final int NUM_COL_CUSTOM1 = 16;

    public static final String COL_POST_TYPE = "post_type"; //post type
    public static final int NUM_COL_TYPE = 18;

    /**
     * Set in open() from the list_format preference: true when the stored value is extended, which
     * is also the default when nothing is stored.
     */
    private boolean showExtended = false;


    public PostsTable(Context context){
        this.context = context;
    }

    public void open(){
        //on ouvre la BDD
        ZalverelDB.getInstance();
        // sqlite_db stays null until this runs, so every other method needs open() first.
        sqlite_db = ZalverelDB.openDatabase();
        showExtended = BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE).getString("list_format", "extended").equals("extended");
    }

    public void close(){
        //on ferme l'accès à la BDD
        ZalverelDB.getInstance();
        ZalverelDB.closeDatabase();
    }

    public SQLiteDatabase getDB(){
        return sqlite_db;
    }

    public synchronized void insertPostWithCheck(Post post, String fromCategory){
        // one step, so that a list read meanwhile on another thread never misses the post
        sqlite_db.beginTransaction();
        try {
            // The match is on id_post only, so a newer copy of a post replaces the older row
            // instead of adding a second one.
            if(this.checkIfInTable(post)) // if the post is already stored, replace it
                this.removePost(post.getId());
            this.insertPost(post, fromCategory);
            // If removePost or insertPost throws, this is skipped and endTransaction rolls the
            // delete back.
            sqlite_db.setTransactionSuccessful();
        } finally {
            sqlite_db.endTransaction();
        }
    }

    /**
     * Builds one PostListItem per row from the first row on; returns null, not an empty list, when
     * there are no rows. The cursor is closed on both returns, so callers must not reuse it.
     */
    List<PostListItem> createPostListItem(Cursor curs){

        if(curs.getCount()==0) {
            curs.close();
            return null;
        }
        curs.moveToFirst();
        List<PostListItem> posts = new ArrayList<>();
        while(!curs.isAfterLast()){
            posts.add(new PostListItem(curs));
            curs.moveToNext();
        }
        curs.close();
        return posts;
    }

    /**
     * Collects column 0 of each row as an int, so a cursor over ids 12 and 40 gives [12, 40]; null
     * when there are no rows.
     */
    List<Integer> cursorToInts(Cursor curs){
        if(curs.getCount()==0) {
            curs.close();
            return null;
        }
        curs.moveToFirst();
        List<Integer> posts = new ArrayList<>();
        while(!curs.isAfterLast()){
            posts.add(curs.getInt(0));
            curs.moveToNext();
        }
        curs.close();
        return posts;
    }

    /**
     * Same pattern as createPostListItem, but builds full Post objects and passes the given
     * context to each.
     */
    List<Post> cursorToObjets(Cursor curs, Context context){
        if(curs.getCount()==0) {
            curs.close();
            return null;
        }
        curs.moveToFirst();
        List<Post> posts = new ArrayList<>();
        while(!curs.isAfterLast()){
            posts.add(new Post(curs, context));
            curs.moveToNext();
        }
        curs.close();
        return posts;
    }

    /**
     * Returns list items for the favorite ids, newest first, or null when nothing matches or the
     * query throws. For listFav [3, 7] the filter becomes IN (3, 7). GROUP BY keeps one row per
     * post id. DESC on the yyyy-MM-dd HH:mm:ss text puts the newest dates first and empty dates
     * last.
     */
    public List<PostListItem> getFavoritePosts(List<Integer> listFav){
        String str_ids = removeBrackets(listFav.toString());
        String query = "SELECT " + COL_ID_POST + ", " + COL_TITLE + ", " + COL_COMMENTS_COUNT + ",  "+ COL_CUSTOM1 + ", " + COL_EXCERPT + ", " + COL_DATE + ", " + COL_IMAGES + ", " + COL_IMAGES_WIDTH + ", " + COL_IMAGES_HEIGHT + ", " + COL_STICKY + " FROM " + TABLE_POSTS + " WHERE " + COL_ID_POST + " IN ("+str_ids+")" + " GROUP BY " + COL_ID_POST + " ORDER BY " + COL_DATE + " DESC;";
        Cursor curs = null;
        List<PostListItem> posts = null;
        try {
            curs = sqlite_db.rawQuery(query, null);
            posts = createPostListItem(curs);
        }
        catch(Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        finally {
            // createPostListItem closes the cursor itself; this covers the path where an exception
            // left it open.
            if(curs!=null) {
                curs.close();
                curs = null;
            }
        }
        return posts;
    }

    /**
     * Builds one Post from the first row for this id; returns null if the query or the Post
     * constructor throws.
     */
    public Post getPostsById(int id){
        String query = "SELECT * FROM " + TABLE_POSTS + " WHERE " + COL_ID_POST + " = "+ id+";";
        Cursor curs = null;
        try {
            curs = sqlite_db.rawQuery(query, null);
            curs.moveToFirst();
            return new Post(curs,context );
        }
        catch(Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        finally {
            if(curs!=null) {
                curs.close();
            }
        }
        return null;
    }

    public void clearTable(){
        sqlite_db.delete(TABLE_POSTS, null, null);
    }

    /**
     * Deletes every post whose id is not in listFav, so [3, 7] keeps only rows with id_post 3 or
     * 7.
     */
    public void clearExceptFavorites(List<Integer> listFav){
        String str_ids = removeBrackets(listFav.toString());
        sqlite_db.delete(TABLE_POSTS,COL_ID_POST + " NOT IN ("+str_ids+") ", null);
    }

    /**
     * Writes the width and height onto every row for this post id; the id is bound as a string
     * argument.
     */
    public void updateImageSize(int postId, int iwidth, int iheight){
        ContentValues values = new ContentValues();
        values.put(COL_IMAGES_HEIGHT, iheight);
        values.put(COL_IMAGES_WIDTH, iwidth);
        sqlite_db.update(TABLE_POSTS, values, COL_ID_POST+"=?", new String[]{Integer.toString(postId)});
    }

    /**
     * True when at least one row has this post id; a failed query is logged and counted as not
     * present.
     */
    public boolean checkIfInTable(Post p){
        String query = "SELECT * FROM " + TABLE_POSTS + " WHERE "+COL_ID_POST + " = "+ p.getId() +";";
        Cursor curs = null;
        boolean exists = false;
        try {
            curs = sqlite_db.rawQuery(query, null);
        }
        catch(Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        if(curs!=null && curs.getCount()>0)
            exists =  true;
        try{
            curs.close();
        }
        catch (Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Maps a Post to one row. Videos and categories are stored empty, and only the first image is
     * kept, preferring its medium-large size and falling back to the largest thumbnail; if neither
     * exists, the image columns are left unset.
     */
    private void insertPost(Post p, String fromCategory){
        ContentValues values = new ContentValues();
        values.put(COL_ID_POST, p.getId());
        values.put(COL_TITLE, p.getTitle());
        values.put(COL_CONTENT, p.getContent());
        values.put(COL_AUTHOR, p.getAuthor().toString());
        values.put(COL_PERMALINK, p.getURL());
        values.put(COL_VIDEOS, "");
        values.put(COL_CATEGORIES, "");
        values.put(COL_COMMENTS_COUNT, p.getComments_count());
        values.put(COL_CUSTOM1, p.getCustom1());
        values.put(COL_EXCERPT, p.getExcerpt());
        values.put(COL_STICKY, p.sticky);
        values.put(COL_POST_TYPE, p.type);
        List<Image> list = p.getList_images();
        if(list!=null && !list.isEmpty()){
            Image i = list.get(0);
            if(i!=null){
                Image.ImageStructure is;
                if (showExtended)
                    is = i.getMediumLarge();
                else
                    is = i.getMediumLarge();
                if (is == null)
                    is = i.getLargestThumb();
                if (is!=null) {
                    values.put(COL_IMAGES, is.url);
                    values.put(COL_IMAGES_HEIGHT, is.height);
                    values.put(COL_IMAGES_WIDTH, is.width);
                }
            }
        }
        // A missing date is stored as an empty string; other dates as yyyy-MM-dd HH:mm:ss so that
        // text order matches time order.
        Date date = p.getDate();
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put(COL_DATE, date!=null ? df.format(date) : "");
        // The category link is written through its own PostsCategoriesTable open and close, before
        // and apart from the posts row insert below.
        if (fromCategory!=null) {
            PostsCategoriesTable pct = new PostsCategoriesTable(context);
            pct.open();
            pct.insertItem(fromCategory, p.getId());
            pct.close();
        }
        try{
            // Insert failures are logged and not rethrown, so the caller's transaction still
            // commits.
            sqlite_db.insert(TABLE_POSTS, null, values);
        }
        catch(Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns how many rows were deleted; 0 if none matched or the delete threw.
     */
    public int removePost(int post_id){
        int toreturn = 0;
        try{
            toreturn = sqlite_db.delete(TABLE_POSTS, COL_ID_POST + " = " + post_id, null);
        }
        catch(Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return toreturn;
    }

    /**
     * Drops the first and last characters of a List.toString result, turning [1, 2] into 1, 2 for
     * an SQL IN list.
     */
    private String removeBrackets(String str){
        return str.substring(1,str.length()-1);
    }
}
