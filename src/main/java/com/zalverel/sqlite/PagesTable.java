/*
 * Stores and reads page records in the TB_Page SQLite table, using the shared connection that
 * ZalverelDB hands out. Callers must call open() before any insert or query, because sqlite_db is
 * only set there. Each open() must be paired with close() so the shared open count stays balanced.
 * Rows become Page objects through the Page(Cursor) constructor, and the list queries return null
 * rather than an empty list when nothing matches.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.object.Page;

import java.util.ArrayList;
import java.util.List;

public class PagesTable {
	public static final String TABLE_PAGES = "TB_Page";

	/**
	 * Each NUM_COL_ index is the position of its column in the CREATE TABLE order in ZalverelDB,
	 * so it is valid for SELECT * cursors; reordering that table's columns would break these
	 * indexes.
	 */
	public static final String COL_ID = "id";
	public static final int NUM_COL_ID = 0;
	public static final String COL_ID_PAGE = "id_page";
	public static final int NUM_COL_ID_PAGE = 1;
	public static final String COL_LINK = "link";
	public static final int NUM_COL_LINK = 2;
	public static final String COL_ML_LINK = "ml_link";
	public static final int NUM_COL_ML_LINK = 3;
	public static final String COL_TITLE = "title";
	public static final int NUM_COL_TITLE = 4;
	public static final String COL_ML_IMAGE_URL = "ml_image_url";
	public static final int NUM_COL_ML_IMAGE_URL = 5;
	public static final String COL_CHILDREN = "children";
	public static final int NUM_COL_CHILDREN = 6;
	public static final String COL_LIST_TYPE = "list_type";
	public static final int NUM_COL_LIST_TYPE = 7;

	private SQLiteDatabase sqlite_db;
	private Context context;

	public PagesTable(Context context) {
		this.context = context;
	}

	/**
	 * getInstance() runs first because openDatabase() reads the singleton it creates; every open()
	 * adds one to the shared open count.
	 */
	public void open() {
		ZalverelDB.getInstance();
		sqlite_db = ZalverelDB.openDatabase();
	}

	public void close() {
		ZalverelDB.getInstance();
		ZalverelDB.closeDatabase();
	}

	/**
	 * The id column is left out so SQLite assigns it; the page's own id goes into id_page.
	 */
	public void insertItem(Page page) {
		ContentValues values = new ContentValues();
		values.put(COL_ID_PAGE, page.getId());
		values.put(COL_LINK, page.getLink());
		values.put(COL_ML_LINK, page.getMl_link());
		values.put(COL_TITLE, page.getTitle());
		values.put(COL_ML_IMAGE_URL, page.getMl_image_url());
		values.put(COL_LIST_TYPE, page.getList_type());
		values.put(COL_CHILDREN, page.getChildren_json());

		sqlite_db.insert(TABLE_PAGES, null, values);
	}

	/**
	 * String.valueOf turns a null type into the text "null", so a null argument never matches a
	 * NULL list_type.
	 */
	public List<Page> getByType(String type) {
		String query = "SELECT * FROM " + TABLE_PAGES + " WHERE "
				+ COL_LIST_TYPE + " = ?" + ";";
		Cursor cursor = sqlite_db.rawQuery(query, new String[] { String.valueOf(type) });

		return cursorToObjets(cursor);
	}

	public List<Page> getAll() {
		String query = "SELECT * FROM " + TABLE_PAGES + ";";
		Cursor cursor = sqlite_db.rawQuery(query, null);

		return cursorToObjets(cursor);
	}

	/**
	 * Looks up by id_page, not by the row id; the quoted number still matches because SQLite
	 * converts it to the INTEGER column's affinity. Returns the first row if several share the id,
	 * or null if none.
	 */
	public Page getById(int id) {
		String query = "SELECT * FROM " + TABLE_PAGES + " WHERE " + COL_ID_PAGE
				+ " = " + "'" + id + "'" + ";";
		Cursor cursor = sqlite_db.rawQuery(query, null);
		if (cursor == null)
			return null;

		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();
		Page page = new Page(cursor);

		cursor.close();

		return page;
	}

	/**
	 * Closes the cursor on both paths, so callers must not read it afterwards.
	 */
	private List<Page> cursorToObjets(Cursor cursor) {
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		cursor.moveToFirst();

		List<Page> items = new ArrayList<Page>();
		while (!cursor.isAfterLast()) {
			items.add(new Page(cursor));
			cursor.moveToNext();
		}

		cursor.close();

		return items;
	}

	/**
	 * Returns how many rows carry the given list type, 0 when there are none.
	 */
	public int checkIfHasData(String type) {
		String query = "SELECT COUNT(*) FROM " + TABLE_PAGES + " WHERE "
				+ COL_LIST_TYPE + " = ?" + ";";
		Cursor cursor = sqlite_db.rawQuery(query, new String[] { String.valueOf(type) });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;

	}

	public void clearTable() {

		sqlite_db.delete(TABLE_PAGES, null, null);
	}
}
