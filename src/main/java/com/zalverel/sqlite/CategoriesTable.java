package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.zalverel.object.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Table for categories
 */

public class CategoriesTable {
	public static final String TABLE_CATEGORIES = "TB_Category";


	public static final String COL_ID = "id";
	public static final int NUM_COL_ID = 0;
	public static final String COL_ID_CATEGORY = "id_category";
	public static final int NUM_COL_ID_CATEGORY = 1;
	public static final String COL_NAME = "name";
	public static final int NUM_COL_NAME = 2;
	public static final String COL_SLUG = "slug";
	public static final int NUM_COL_SLUG = 3;
	public static final String COL_IMAGE_URL = "image_url";
	public static final int NUM_COL_IMAGE_URL = 4;
	public static final String COL_LIST_TYPE = "list_type";
	public static final int NUM_COL_LIST_TYPE = 5;
	private SQLiteDatabase sqlite_db;
	private Context context;

	public CategoriesTable(Context context) {
		this.context = context;
	}

	/**
	 * sqlEscapeString returns the value already wrapped in single quotes, with embedded quotes
	 * doubled, so callers add no quotes. For example, O'Brien becomes 'O''Brien'.
	 */
	private static String sanitize(String input) {
		return DatabaseUtils.sqlEscapeString(input);
	}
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
	 * Add a category to table if it is not there yet
	 *
	 * @param category
	 *            input category
	 */
	public void insertItem(Category category) {
		// Existence is judged by category id only; an existing row is kept unchanged, not updated.
		if (!checkIfInTable(category)) {
			ContentValues values = new ContentValues();
			values.put(COL_ID_CATEGORY, category.getId());
			values.put(COL_NAME, category.getName());
			values.put(COL_SLUG, category.getSlug());
			values.put(COL_IMAGE_URL, category.getImage_url());
			values.put(COL_LIST_TYPE, category.getList_type());
			sqlite_db.insert(TABLE_CATEGORIES, null, values);
		}
	}

	/**
	 * Check if there is the category in table
	 *
	 * @param category
	 *            category to look up by id
	 * @return true if there is the category id in the table
	 */
	public boolean checkIfInTable(Category category) {
		boolean flag_result = false;
		String query = "SELECT * FROM " + TABLE_CATEGORIES + " WHERE " + COL_ID_CATEGORY + " = '" + category.getId() + "';";

		Cursor c = null;
		try {
			c = sqlite_db.rawQuery(query, null);
		} catch (Exception ignored) {
			Crashlytics.logException(ignored);
			ignored.printStackTrace();
		}
		// If reading the count fails, this returns false, and insertItem then adds the row.
		if (c != null) {
			try {
				if (c.getCount() > 0) {
					flag_result = true;
				}
				c.close();
			} catch (Exception ignored) {
				Crashlytics.logException(ignored);
				ignored.printStackTrace();
				return false;
			}
		}

		return flag_result;
	}

	/**
	 * Get categories of the given list type from table
	 *
	 * @return list of categories with that list type
	 */
	public List<Category> getWithType(String type) {
		String query = "SELECT * FROM " + TABLE_CATEGORIES + " WHERE " +
				COL_LIST_TYPE + " = " + sanitize(type) +";";
		Cursor c = sqlite_db.rawQuery(query, null);

		// Returns null, not an empty list, when no category has this list type.
		return cursorToObjets(c);
	}

	/**
	 * Get categories from table
	 *
	 * @return list of all categories
	 */
	public List<Category> getAll() {
		String query = "SELECT * FROM " + TABLE_CATEGORIES + ";";
		Cursor c = sqlite_db.rawQuery(query, null);

		return cursorToObjets(c);
	}

	/**
	 * Get category description
	 *
	 * @param slug
	 *            category slug
	 * @return array of info abaout category
	 */
	public Category getCategoryBySlug(String slug) {
		// LIKE compares case-insensitively for ASCII, and % or _ in the slug act as wildcards. A
		// null slug becomes the text "null".
		String query = "SELECT * FROM " + TABLE_CATEGORIES + " WHERE " + COL_SLUG + " like " + sanitize(String.valueOf(slug)) + ";";
		Cursor c = sqlite_db.rawQuery(query, null);
		Category category = new Category();
		if (c != null) {

			c.moveToFirst();
			category = new Category(c);

			c.close();
		}

		return category;

	}

	/**
	 * Get category description
	 *
	 * @param id
	 *            category id
	 * @return array of info abaout category
	 */
	public Category getCategoryById(int id) {
		String query = "SELECT * FROM " + TABLE_CATEGORIES + " WHERE " + COL_ID_CATEGORY + " = '" + id + "';";
		Cursor c = sqlite_db.rawQuery(query, null);
		c.moveToFirst();
		Category category = new Category(c);

		c.close();
		return category;
	}

	private List<Category> cursorToObjets(Cursor cursor) {
		// An empty result returns null, so callers must null-check; the cursor is closed on both
		// paths.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();

		List<Category> dataList = new ArrayList<>();

		while (cursor.isAfterLast() == false) {
			Category category = new Category(cursor);
			dataList.add(category);
			cursor.moveToNext();
		}
		cursor.close();
		return dataList;
	}

	/**
	 * Returns the number of rows with this list type, 0 when there are none.
	 */
	public int checkIfHasData(String listType){
		String query = "SELECT COUNT(*) FROM " + TABLE_CATEGORIES + " WHERE " +
				COL_LIST_TYPE + " = " + sanitize(listType) + ";";
		Cursor c = sqlite_db.rawQuery(query, null);
		c.moveToFirst();
		int iRowCount = c.getInt(0);
		c.close();
		return iRowCount;
	}

		public void clearTable(){
		sqlite_db.delete(TABLE_CATEGORIES, null, null);
	}
}
