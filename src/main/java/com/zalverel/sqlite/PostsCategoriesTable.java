/*
 * Maintains the link table between category slugs and post ids, and joins it with TB_post to list,
 * page and count posts per category. The same open()/close() pairing as the other tables applies,
 * because sqlite_db is only set by open(). Turning post rows into objects is handed to a new
 * PostsTable built from the stored context. Most methods catch any exception, report it to
 * Crashlytics and return null, false or 0 instead of throwing. A null or empty category makes the
 * post queries cover every post.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalverel.object.Post;
import com.zalverel.object.PostCategory;
import com.zalverel.object.PostListItem;

import java.util.ArrayList;
import java.util.List;

public class PostsCategoriesTable {
	
	public static final String TABLE_POSTS_CATEGORIES = "TB_Post_Category";
	public static final String TABLE_CATEGORY = "TB_Category";
	
	/**
	 * NUM_ indexes follow the column order of this table's CREATE TABLE in ZalverelDB.
	 */
	public static final String COL_ID = "_id";
	public static final int NUM_ID = 0;
	public static final String COL_CATEGORY_SLUG = "category_slug";
	public static final int NUM_CATEGORY_SLUG = 1;
	public static final String COL_POST_ID = "post_id";
	public static final int NUM_POST_ID = 2;
	
	
	private SQLiteDatabase sqlite_db;
	private Context context;

	public PostsCategoriesTable (Context ctx) {  
		context = ctx;
	}
	
	public void open(){
		ZalverelDB.getInstance();
		sqlite_db = ZalverelDB.openDatabase();
	}
	
	public void close(){
		ZalverelDB.getInstance();
		ZalverelDB.closeDatabase();
	}
	
	/**
	 * The lookup keeps each slug/post pair stored once, since the table itself has no unique
	 * constraint; an insert failure is reported and swallowed.
	 */
	public void insertItem(String category_slug, int post_id){
		
		if (!checkIfInTable(category_slug, post_id)){
			ContentValues values = new ContentValues();
			values.put(COL_CATEGORY_SLUG,category_slug);
			values.put(COL_POST_ID, post_id);

			try {
				sqlite_db.insert(TABLE_POSTS_CATEGORIES, null, values);
				Log.i("PostCategory", category_slug);
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The post id is an int concatenated into the SQL while the slug is bound. A failed query
	 * leaves the cursor null and yields false, so insertItem then tries to insert.
	 */
	public boolean checkIfInTable(String category_slug, int post_id){
		String query = "SELECT * FROM " + TABLE_POSTS_CATEGORIES + " WHERE " + COL_POST_ID 
				+ " = " + post_id + " AND " + COL_CATEGORY_SLUG + " = ?" + ";";
		Cursor cursor = null;
		try {
			cursor = sqlite_db.rawQuery(query, new String[] { String.valueOf(category_slug) });
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}

		boolean exist = false;
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					exist = true;
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}

		return exist;
	}
	
	/**
	 * Returns null both when the post has no categories and when the query fails.
	 */
	public List<PostCategory> getForPostId(int post_id){
		
		String query = "SELECT * FROM " + TABLE_POSTS_CATEGORIES + " WHERE "
				+ COL_POST_ID + " = " + post_id + ";";
		Cursor cursor = null;

		try {

			cursor = sqlite_db.rawQuery(query, null);
			return cursorToObjets(cursor);

		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
		
	}
	
	/**
	 * pageIndex is used directly as a row offset, not multiplied by the page size: with pageIndex
	 * 30 the first 30 matching rows are skipped and at most the next 15 are returned; null means
	 * 0. TB_Post and TB_post name the same table because SQLite table names ignore case.
	 */
	public List<Post> getPostsForCategorySlug(String category, Integer pageIndex){
		
		PostsTable tablePosts = new PostsTable(context);
		Cursor cursor = null;

		try {

			int offset = 0;
			
			if (pageIndex != null) {
				offset = pageIndex.intValue();
			}

			String query;
			String[] args = null;
			// DISTINCT collapses a post row that the join repeats; without a category, all posts
			// are paged by their row id.
			if (category != null && !category.isEmpty()){
				query = "SELECT DISTINCT TB_Post.* FROM " + TABLE_POSTS_CATEGORIES
						+ " INNER JOIN TB_post ON TB_post.id_post"
						+ " = " + TABLE_POSTS_CATEGORIES + "." + COL_POST_ID
						+ " WHERE " + TABLE_POSTS_CATEGORIES + "." + COL_CATEGORY_SLUG
						+ " = ?";
				args = new String[] { category };
				query += " ORDER BY TB_post.id ASC LIMIT 15 OFFSET " + offset;
			} else {
				query = "SELECT DISTINCT * FROM TB_post ORDER BY id"
						+ " ASC LIMIT 15 OFFSET " + offset;
			}

			cursor = sqlite_db.rawQuery(query, args);
			return tablePosts.cursorToObjets(cursor, context);

		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
		
	}
	
	/**
	 * Counts the distinct post ids in the 15-row window at the given offset, so the result lies
	 * between 0 and 15: with 40 matching posts and pageIndex 30 it gives 10. The unqualified id
	 * resolves to TB_post.id because the link table's key is _id.
	 */
	public long getNoPostsForCategorySlug(String category, Integer pageIndex){
		
		SQLiteStatement statement = null;
		try {
			int offset = 0;
			
			if (pageIndex != null) {
				offset = pageIndex.intValue();
			}

			String query;
			String[] args = null;
			if (category != null && !category.isEmpty()){

				query = "SELECT COUNT(*) FROM (SELECT DISTINCT id_post FROM " + TABLE_POSTS_CATEGORIES 
						+ " INNER JOIN TB_post ON TB_post.id_post"
						+ " = " + TABLE_POSTS_CATEGORIES + "." + COL_POST_ID 
						+ " WHERE " + TABLE_POSTS_CATEGORIES + "." + COL_CATEGORY_SLUG
						+ " = ?";
				args = new String[] { category };
				query += " ORDER BY id ASC LIMIT 15 OFFSET " + offset + ")";

				
			}else {
				query = "SELECT COUNT(*) FROM (SELECT DISTINCT id_post FROM TB_post" +
						" ORDER BY id" 
						+ " ASC LIMIT 15 OFFSET " + offset + ")";
			} 
			statement = sqlite_db.compileStatement(query);
			// bindAllArgsAsStrings accepts the null args of the all-posts branch and then binds
			// nothing.
			statement.bindAllArgsAsStrings(args);
			return statement.simpleQueryForLong();

		} catch (Exception e) {
			// SQLiteDoneException, which simpleQueryForLong throws when no row comes back, is only
			// printed, not reported; every failure returns 0.
			if (!(e instanceof SQLiteDoneException)){
				Crashlytics.logException(e);
			}
			e.printStackTrace();
		} finally {
			if (statement != null) {
				statement.close();
			}
		}
		
		return 0;
		
	}
	
	/**
	 * With a category, ids are ordered with sticky posts first and then by date descending; date
	 * is TEXT, so that order is textual. Without a category, ids come by descending row id.
	 */
	public List<Integer> getPostIdsForCategorySlug(String category){
		
		PostsTable tablePosts = new PostsTable(context);
		Cursor cursor = null;

		try {

			String query;
			String[] args = null;
			if (category != null && !category.isEmpty()){
				query = "SELECT DISTINCT TB_Post.id_post FROM " + TABLE_POSTS_CATEGORIES 
						+ " INNER JOIN TB_post ON TB_post.id_post = " + TABLE_POSTS_CATEGORIES + "." + COL_POST_ID 
						+ " WHERE " + TABLE_POSTS_CATEGORIES + "." + COL_CATEGORY_SLUG + " = ?";
				args = new String[] { category };
				query += " ORDER BY sticky DESC, TB_post.date DESC";

			}else {
				query = "SELECT DISTINCT id_post FROM TB_post ORDER BY id DESC";

			}

			cursor = sqlite_db.rawQuery(query, args);
			return tablePosts.cursorToInts(cursor);

		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
		
	}

	
	/**
	 * Selects only the columns a list entry needs, with both branches ordering sticky posts first
	 * and then by date descending, and hands the cursor to PostsTable.createPostListItem.
	 */
	public List<PostListItem> getPostsForFragmentCategorySlug(String category){
		
		PostsTable tablePosts = new PostsTable(context);
		Cursor cursor = null;

		try {

			String query;
			String[] args = null;
			if (category != null && !category.isEmpty()){
				query = "SELECT DISTINCT id_post, title, comments_count,  custom1, excerpt, date, " 
						+ "images, imagesWidth, imagesHeight, sticky FROM " + TABLE_POSTS_CATEGORIES 
						+ " INNER JOIN TB_post ON TB_post.id_post = " + TABLE_POSTS_CATEGORIES + "." + COL_POST_ID 
						+ " WHERE " + TABLE_POSTS_CATEGORIES + "." + COL_CATEGORY_SLUG + " = ?";
				args = new String[] { category };
				query += " ORDER BY sticky DESC, TB_post.date DESC";

			}else {
				query = "SELECT DISTINCT id_post, title, comments_count,  custom1, excerpt, date, " 
						+ "images, imagesWidth, imagesHeight, sticky FROM TB_post ORDER BY sticky DESC, date DESC";

			}

			cursor = sqlite_db.rawQuery(query, args);
			return tablePosts.createPostListItem(cursor);

		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
		
	}

	
	/**
	 * Returns null instead of an empty list when there are no rows, and closes the cursor either
	 * way.
	 */
	private List<PostCategory> cursorToObjets(Cursor cursor) {
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();

		List<PostCategory> items = new ArrayList<PostCategory>();
		while (!cursor.isAfterLast()) {
			items.add(new PostCategory(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return items;
	}
	
	/**
	 * Deletes every link row but keeps the table.
	 */
	public void clearTable() {

		sqlite_db.delete(TABLE_POSTS_CATEGORIES, null, null);
	}
}
