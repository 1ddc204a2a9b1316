/*
 * Defines the schema of the app's seven SQLite tables and shares one database handle among the
 * table classes. A single helper instance is created lazily from the application context, and
 * openDatabase() must follow getInstance() because it reads that instance. A counter makes the
 * first openDatabase() open the handle, later calls reuse it, and the closeDatabase() that brings
 * the count back to zero closes it. onCreate builds every table, onUpgrade adds the post_type
 * column for older installs, and clearDB drops and rebuilds all tables.
 */
package com.zalverel.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalverel.application.BaseApplication;

import java.util.concurrent.atomic.AtomicInteger;

public class ZalverelDB extends SQLiteOpenHelper {
	
	private static volatile ZalverelDB sInstance;
	private static SQLiteDatabase mDatabase;
	/**
	 * Counts openDatabase() calls not yet matched by closeDatabase().
	 */
	private static AtomicInteger mOpenCounter = new AtomicInteger();
	
	/**
	 * Raising this makes Android call onUpgrade on existing databases; 14 matches the check in
	 * onUpgrade.
	 */
	private static final int DB_VERSION = 14;
	private static final String DB_NAME = "zalverel.db";
	
	/**
	 * The link table has no unique constraint on slug and post id; duplicates are kept out only by
	 * PostsCategoriesTable.insertItem.
	 */
	private static final String CREATE_TABLE_POST_CATEGORIES = "CREATE TABLE "
			+ PostsCategoriesTable.TABLE_POSTS_CATEGORIES + " ("
			+ PostsCategoriesTable.COL_ID 			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ PostsCategoriesTable.COL_CATEGORY_SLUG 	+ " TEXT, "
			+ PostsCategoriesTable.COL_POST_ID + " INTEGER); ";
	
	
	private static final String CREATE_TABLE_CATEGORIES = "CREATE TABLE "
			+ "TB_Category" + " ("
			+ "id" 			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "id_category" 	+ " INTEGER, " 
			+ "name" + " TEXT NOT NULL, " 
			+ "slug" + " TEXT, " 
			+ "image_url" + " TEXT, "
			+ "list_type" + " TEXT);";
	
	
	private static final String CREATE_TABLE_PAGES = "CREATE TABLE "
			+ PagesTable.TABLE_PAGES + " ("
			+ PagesTable.COL_ID 			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ PagesTable.COL_ID_PAGE 		+ " INTEGER, " 
			+ PagesTable.COL_LINK 			+ " TEXT, " 
			+ PagesTable.COL_ML_LINK 		+ " TEXT, " 
			+ PagesTable.COL_TITLE 			+ " TEXT NOT NULL, " 
			+ PagesTable.COL_ML_IMAGE_URL 	+ " TEXT,"
			+ PagesTable.COL_CHILDREN + " TEXT,"
			+ PagesTable.COL_LIST_TYPE + " TEXT); ";
	
	private static final String CREATE_TABLE_URLS = "CREATE TABLE "
			+ "TB_Url" + " ("
			+ "url" 			+ " TEXT PRIMARY KEY, " 
			+ "title" 			+ " TEXT);";
	
	private static final String CREATE_TABLE_CACHE = "CREATE TABLE "
			+ "TB_Cache" + " ("
			+ "id" 			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "id_cache" 			+ " INTEGER, " 
			+ "content" 			+ " TEXT, " 
			+ "type" 				+ " INTEGER );";
	
	/**
	 * post_type comes from colPostTypeSQL, the same definition upgradeVersion14 adds to older
	 * databases, so fresh and upgraded schemas match.
	 */
	private static final String CREATE_TABLE_POSTS = "CREATE TABLE "
			+ "TB_post" + " ("
			+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ "id_post" + " INTEGER, " 
			+ "title" + " TEXT NOT NULL, " 
			+ "content" + " TEXT NOT NULL, " 
			+ "author" + " TEXT, " 
			+ "permalink" + " TEXT, "
			+ "date" + " TEXT, "
			+ "images" + " TEXT, "
			+ "imagesWidth" + " INTEGER, "
			+ "imagesHeight" + " INTEGER, "
			+ "sticky" + " INTEGER, "
			+ "videos" + " TEXT, "
			+ "post_description" + " TEXT, "
			+ "categories" + " TEXT, "
			+ "comments_count" + " INTEGER, "
			+ "lazy" + " TEXT, "
			+ "custom1" + " TEXT, "
			+ "excerpt" + " TEXT, "
			+ colPostTypeSQL() +");";
	
	

	
	private static final String CREATE_TABLE_FAVORITES = "CREATE TABLE "
			+ "TB_Favorite" + " ("
			+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "id_post" + " INTEGER NOT NULL);";

	
	public static synchronized ZalverelDB getInstance() {
		if (sInstance == null) {
			sInstance = new ZalverelDB(BaseApplication.getContext());
		} 
		return sInstance;
	}
	/**
	 * Example: two tables open, giving counts 1 then 2, and only the first call opens the handle;
	 * after one close the count is 1 and the handle stays open, and the second close closes it.
	 */
	public static synchronized SQLiteDatabase openDatabase() {
		  if(mOpenCounter.incrementAndGet() == 1) {
		    // Opening new database
		    mDatabase = sInstance.getWritableDatabase();
		  }
		  return mDatabase;
		}
	
	public static synchronized void closeDatabase() {
	  if(mOpenCounter.decrementAndGet() == 0) {
	    // Closing database
	    mDatabase.close();

	  }
	}
	
	
	private ZalverelDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}
	 

	/**
	 * Each statement goes through safeExec, so if one CREATE fails it is reported and the rest
	 * still run.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		safeExec(db, CREATE_TABLE_FAVORITES);
		safeExec(db, CREATE_TABLE_POSTS);
		safeExec(db, CREATE_TABLE_CATEGORIES);
		safeExec(db, CREATE_TABLE_PAGES);
		safeExec(db, CREATE_TABLE_CACHE);
		safeExec(db, CREATE_TABLE_URLS);
		safeExec(db, CREATE_TABLE_POST_CATEGORIES);

		Log.i("SQLite", "Tables created");
	}
	
	/**
	 * IF EXISTS makes dropping a table that is not there a no-op.
	 */
	public void removeTable(SQLiteDatabase db, String table) {
		safeExec(db, "DROP TABLE  IF EXISTS "
    		    + table + ";");
	}
	
	public void safeExec(SQLiteDatabase db, String sql) {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * A database at any version below 14 gets post_type; unlike onCreate, this path calls execSQL
	 * directly, so a failure escapes and getWritableDatabase fails.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oVersion, int nVersion) {
		if (oVersion < 14)
			upgradeVersion14(db);
	}
	
	
	/**
	 * Drops all seven tables and recreates them empty, so the schema matches a fresh install;
	 * dropping comes first because CREATE TABLE fails on an existing table.
	 */
	public void clearDB() {
		SQLiteDatabase db = ZalverelDB.openDatabase();
		removeTable(db, "TB_Favorite");
		removeTable(db, "TB_post");
		removeTable(db, "TB_Category");
		removeTable(db, PagesTable.TABLE_PAGES);
		removeTable(db, "TB_Cache");
		removeTable(db, "TB_Url");
		removeTable(db, PostsCategoriesTable.TABLE_POSTS_CATEGORIES);
		
		safeExec(db, CREATE_TABLE_FAVORITES);
		safeExec(db, CREATE_TABLE_POSTS);
		safeExec(db, CREATE_TABLE_CATEGORIES);
		safeExec(db, CREATE_TABLE_PAGES);
		safeExec(db, CREATE_TABLE_CACHE);
		safeExec(db, CREATE_TABLE_URLS);
		safeExec(db, CREATE_TABLE_POST_CATEGORIES);

	}
	
	private void upgradeVersion14(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE " + "TB_post" + " ADD COLUMN "
				+ colPostTypeSQL());
	}
	
	private static String colPostTypeSQL() {
		return "post_type" + " TEXT ";
	}
}
