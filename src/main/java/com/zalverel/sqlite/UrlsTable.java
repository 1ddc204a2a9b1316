/*
 * Keeps URLs with their titles in the TB_Url table on the shared ZalverelDB handle, which open()
 * must fetch before any other call. insertUrl checks hasUrl first, so each URL text is stored only
 * once. Reads return null rather than an empty list when the table has no rows.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.crashlytics.android.Crashlytics;
import com.zalverel.object.URL;

import java.util.ArrayList;
import java.util.List;

public class UrlsTable {

    private SQLiteDatabase sqlite_url;

    private Context context;

    public static final String TABLE_URLS = "TB_Url";

    public static final String COL_URL = "url";
    public static final int NUM_COL_URL = 0;

    public static final String COL_URL_TITLE = "title";
    public static final int NUM_COL_URL_TITLE = 1;

    public UrlsTable(Context context){
        this.context = context;
    }

    public void open(){
        //on ouvre la BDD
        ZalverelDB zalverelDB = ZalverelDB.getInstance();
        sqlite_url = zalverelDB.openDatabase();
    }

    public void close(){
        //on ferme l'accès à la BDD
        ZalverelDB zalverelDB = ZalverelDB.getInstance();
        zalverelDB.closeDatabase();
    }

    /**
     * Binds the url as a query argument and returns true only if the first matching row's url
     * column equals it exactly; a null cursor or no rows gives false.
     */
    public boolean hasUrl(String url){
        String query = "SELECT * FROM "+TABLE_URLS + " WHERE " + COL_URL + " = ?;";
        Cursor curs = sqlite_url.rawQuery(query, new String[]{String.valueOf(url)});
        if(curs== null)
            return false;
        else if (curs.moveToFirst())
        {
            if(curs.getCount()>0){
                if(curs.getString(NUM_COL_URL).equals(url)) {
                    curs.close();
                    return true;
                }
            }
        }
        curs.close();
        return false;
    }

    /**
     * Returns the new row id, or -1 when the URL is already stored or SQLite throws, so -1 alone
     * does not tell the two cases apart.
     */
    public long insertUrl(String url, String title){
        try {
            if (hasUrl(url))
                return -1;
            else {
                ContentValues values = new ContentValues();
                values.put(COL_URL, url);
                values.put(COL_URL_TITLE, title);
                return sqlite_url.insert(TABLE_URLS, null, values);
            }
        }
        catch (SQLiteException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return -1;
        }
    }

    public List<URL> getAllUrl(){
        return cursorToObjets(sqlite_url.rawQuery("SELECT * FROM "+TABLE_URLS +";", null));
    }

    /**
     * Reads column 0 as the URL and column 1 as its title, relying on SELECT * returning url and
     * then title.
     */
    private List<URL> cursorToObjets(Cursor curs){
        if(curs.getCount()==0) {
            curs.close();
            return null;
        }
        curs.moveToFirst();
        List<URL> urls = new ArrayList<>();
        while(!curs.isAfterLast()){
            urls.add( new URL(curs.getString(NUM_COL_URL), curs.getString(NUM_COL_URL_TITLE)));
            curs.moveToNext();
        }
        curs.close();
        return urls;
    }

    /**
     * Returns the row count rather than a boolean; 0 means the table is empty.
     */
    public int checkIfHasData(){
        String query = "SELECT COUNT(*) FROM " + TABLE_URLS + ";";
        Cursor cursor = sqlite_url.rawQuery(query, null);
        cursor.moveToFirst();
        int checkCount = cursor.getInt(0);
        cursor.close();
        return checkCount;
    }

    public void clearTable(){
        sqlite_url.delete(TABLE_URLS, null, null);
    }

}
