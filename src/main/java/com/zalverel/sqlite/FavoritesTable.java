package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Table for favorites
 * 
 */

public class FavoritesTable {
	public static final String TABLE_FAVORITES = "TB_Favorite";
	
	public final static String COL_ID_FAV = "id";
	public static final int NUM_COL_ID_FAV = 0;
	public final static String COL_ID_POST = "id_post";
	public static final int NUM_COL_ID_POST = 1;

	private SQLiteDatabase sqlite_fav;
	
    private ZalverelDB FavoritesDB;
    
	private Context context;
	
	public FavoritesTable (Context context) {
		this.context = context;
	}
	
	public void open(){
		ZalverelDB.getInstance();
		sqlite_fav = ZalverelDB.openDatabase();
	}
	
	public void close(){
		ZalverelDB.getInstance();
		ZalverelDB.closeDatabase();
	}
	
	public SQLiteDatabase getDB(){
		return sqlite_fav;
	}
	
	/** 
	 * Insert a post to favorites list
	 * @param id_post
	 * @return row id of the inserted row
	 */
	public long insertFav(int id_post){
		// Nothing stops the same post from being added twice; insert returns -1 if the row cannot
		// be written.
		ContentValues values = new ContentValues();
		values.put(COL_ID_POST, id_post);
		
		return sqlite_fav.insert(TABLE_FAVORITES, null, values);
	}
	
	
	/**
	 * 
	 * @param id_post
	 * @return count of removed rows
	 */
	public int removeFav(int id_post){
		// Removes every row for this post, so duplicates are cleared too.
		return sqlite_fav.delete(TABLE_FAVORITES, COL_ID_POST + " = " + id_post, null);
	}
	
	
	/**
	 * Get favorite list
	 * @return post ids, or null if there are none
	 */
	public List<Integer> getAllFav(){
		String query = "SELECT * FROM " + TABLE_FAVORITES + ";";
		Cursor c = sqlite_fav.rawQuery(query, null);
		
		return cursorToObjets(c);
	}
	
	
	/**
	 * Cursor to List<Integer>
	 * @param cursor
	 * @return post ids, or null if the cursor is empty
	 */
	private List<Integer> cursorToObjets(Cursor cursor){
		if(cursor.getCount() == 0 ) {
			cursor.close();
			return null;
		}
		
		cursor.moveToFirst();
		
		List<Integer> list = new ArrayList<Integer>();

		while (cursor.isAfterLast() == false ){
			// Reads by position, so id_post must stay the second column.
			Integer post = cursor.getInt(NUM_COL_ID_POST);
			list.add(post);
			cursor.moveToNext();
		}
		
		cursor.close();
		return list;
	}
	
	/**
	 * Check if in the table there is the favorite post
	 * @param id_post
	 * @return true if the post is a favorite
	 */
	public boolean checkIfFavoriteInTable(Integer id_post){
		boolean flag_result = false;
		// id_post must not be null, because toString is called on it.
		String query = "SELECT * FROM " + TABLE_FAVORITES + " WHERE " + COL_ID_POST + " = " + id_post.toString() + ";";
		
        Cursor c = null;
        try {
            // A failing query is logged to Crashlytics and reported as not a favorite.
            c = sqlite_fav.rawQuery(query, null);
        } catch (Exception ignored) {
            Crashlytics.logException(ignored);
            ignored.printStackTrace();
        }
		if(c != null) {
			if(c.getCount() > 0) {
				flag_result = true;
			}
			
			c.close();
		}
		return flag_result;
	}
}
