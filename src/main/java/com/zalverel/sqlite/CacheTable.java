package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;

/**
 * Cache rows are keyed by the pair (type, id_cache), and content holds a JSON string.
 */
public class CacheTable {

	public static final String TABLE_CACHE = "TB_Cache";
	
	public static final String COL_ID = "id";
	/**
	 * The NUM_COL_* constants are column positions and assume the table's columns are in this
	 * order.
	 */
	public static final int NUM_COL_ID = 0;
	public static final String COL_ID_CACHE = "id_cache";
	public static final int NUM_COL_ID_CACHE = 1;
	public static final String COL_CONTENT = "content";
	public static final int NUM_COL_CONTENT = 2;
	public static final String COL_TYPE = "type";
	public static final int NUM_COL_TYPE = 3;
	
	//Type
	public static final int HomepageType = 0;
	public static final int PageType = 1;
	public static final int PostType = 2;


	private SQLiteDatabase sqlite_db;

   private ZalverelDB zalverelDB;

	private Context context;
	
	public CacheTable(Context context) {
		this.context = context;
	}

	/**
	 * Must be called before any other method; until then sqlite_db is null.
	 */
	public void open() {
		ZalverelDB.getInstance();
		sqlite_db = ZalverelDB.openDatabase();
	}
	public void close() {
		ZalverelDB.getInstance();
		ZalverelDB.closeDatabase();
	}
	
	public SQLiteDatabase getDB() {
		return sqlite_db;
	}

	/**
	 * Add a content to the table (Cache)
	 * @param type
	 * 		one of these values: HomepageType, PageType or PostType
	 * @param id_c
	 * 		id element
	 * @param content
	 * 		content json
	 */
	public void insertItem(int type, int id_c, String content){
		ContentValues values = new ContentValues();
		values.put(COL_ID_CACHE, id_c);
		values.put(COL_CONTENT, content);
		values.put(COL_TYPE, type);

		// No duplicate check here; use insertItemWithCheck to keep one row per (type, id). The row
		// id returned by insert (-1 on failure) is discarded.
		sqlite_db.insert(TABLE_CACHE, null, values);	
	}
	
	
	/**
	 * Add a content to the table, replacing an existing entry
	 * @param type
	 * 		one of these values: HomepageType, PageType or PostType
	 * @param id_c
	 * 		id element
	 * @param content
	 * 		content json
	 */
	public void insertItemWithCheck(int type, int id_c, String content){
		// removeItem deletes every matching row, so duplicates collapse to the single new row.
		if ( checkIfInTable(type, id_c) ) {
			removeItem(type, id_c);
		} 
		insertItem(type, id_c, content);	
	}
	
	
	/**
	 * 
	 * @param type
	 * 		type
	 * @param id_c
	 * 		id element
	 * @return count of removed rows
	 */
	public int removeItem( int type, int id_c) {
		return sqlite_db.delete(TABLE_CACHE, COL_TYPE + " = '" + type + "' AND " + COL_ID_CACHE + " = '" + id_c + "'", null);
	}

	
	/**
	 * Check if there is the context in the table
	 * @param type
	 * 		one of these values: HomepageType, PageType or PostType
	 * @param id_c
	 * 		id element
	 * @return true if the content is in the table
	 */
	public boolean checkIfInTable(int type, int id_c) {
		boolean flag_result = false;
		String query = "SELECT * FROM " + TABLE_CACHE + " WHERE " + COL_TYPE + " = '" + type + "' AND " + COL_ID_CACHE + " = '" + id_c + "';";
		
        Cursor c = null;
        try {
            // A failing query is logged to Crashlytics and treated as not found.
            c = sqlite_db.rawQuery(query, null);
        } catch (Exception ignored) {
            Crashlytics.logException(ignored);
            ignored.printStackTrace();
        }
		if(c!=null) {
			if(c.getCount() > 0) {
				flag_result = true;
			}
			c.close();
		}
		return flag_result;
	}
	
	
	/**
	 * Get content from table by type and id
	 * @param type
	 * @param id
	 * @return
	 */
	public String getContent(int type, int id) {
		String result = null;
		String query = "SELECT * FROM " + TABLE_CACHE + " WHERE " + COL_TYPE + " = '" + type + "' AND " + COL_ID_CACHE + " = '" + id + "';";
		
		Cursor c = null;
        try {
            c = sqlite_db.rawQuery(query, null);
		} catch (Exception ignored) {
            Crashlytics.logException(ignored);
            ignored.printStackTrace();
		}
		if(c!=null){
			// Only the first matching row is read. The result is null when nothing matches or the
			// query fails.
			if(c.moveToFirst()) {
				result = c.getString(c.getColumnIndex(COL_CONTENT));
			}
			c.close();
		}
		return result;
	}
	
	public void clearTable(){
		sqlite_db.delete(TABLE_CACHE, null, null);
	}
}
