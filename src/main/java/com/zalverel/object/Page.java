/*
 * Models a menu entry with an id, title, link, ml_link, image url and list type, plus child pages.
 * It is built from a database row, from JSON, or from an id, title and type. The JSON constructor
 * reads children from the object's array and keeps the array's text in children_json; the cursor
 * constructor parses that kind of text from column 6. Both build each child through the JSON
 * constructor, so nested levels parse recursively. Both skip children whose title is empty or
 * "null" and mark each kept child with list type "child".
 */
package com.zalverel.object;

import android.database.Cursor;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalverel.network.ZalverelAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model describing a Page object - used for showing menu items such as Favorites folder, Settings
 * or pages defined at app level
 */
public class Page {
	
	public static final int PAGE_ID_EMAIL = 0x7f000001;
	public static final int PAGE_ID_FACEBOOK = 0x7f000004;
	public static final int PAGE_ID_FAV = 0x7f000000;
	public static final int PAGE_ID_LOGOUT = 0x7f000003;
	public static final int PAGE_ID_SETTINGS = 0x7f000002;
	public static final int PAGE_ID_TWITTER = 0x7f000005;
	
	/**
	 * The other constructors repeat these defaults. Only the cursor and JSON constructors create
	 * list_children, so it stays null for pages built here or by the id-title-type constructor.
	 */
	public Page() {
		id = 0;
		gotCache = false;

		link = "";
		ml_link = "";

		title = "";
		ml_image_url = "";
		list_type = "";
	}

	public Page(Cursor c) {
		id = 0;
		gotCache = false;

		link = "";
		ml_link = "";

		title = "";
		ml_image_url = "";
		list_type = "";
	 	
		list_children = new ArrayList<Page>();
		
		// Columns 1 to 7 hold the id, link, ml_link, title, image url, children JSON and list
		// type; column 0 is not read.
		id = c.getInt(1);
		title = c.getString(4);
		link = c.getString(2);
		ml_link = c.getString(3);

		
		ml_image_url = c.getString(5);
		list_type = c.getString(7);
		
		children_json = c.getString(6);

		// A child that throws or has an empty title is skipped without stopping the loop. Text
		// that is not a JSON array goes to the outer catch and leaves list_children empty.
		if (null != children_json && !children_json.equals("")) {
			try {

				JSONArray children = new JSONArray(children_json);
				for (int i = 0; i < children.length(); i++) {

					Page p = null;
					try {
						p = new Page(children.getJSONObject(i));
					} catch (JSONException e) {
						Crashlytics.logException(e);
						e.printStackTrace();
						Log.e("PARSING_PAGE", "Error parsing data for page "+ e.toString());
					}

					if (null == p || null == p.getTitle() ||
							p.getTitle().equals("") ||
							p.getTitle().equals("null"))
						continue;

					p.setList_type(POST_FIELDS.LIST_TYPE_CHILD);
					list_children.add(p);

				}
			} catch (JSONException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			}
		}
		
		Log.i("PARSING_PAGE_FRM_CURSOR", "Parsing page. Title: " + title);

	}
	
	
	public Page(int pageId, String title, String list_type) {
		id = 0;
		gotCache = false;

		link = "";
		ml_link = "";

		this.title = "";
		ml_image_url = "";
		this.list_type = "";
		
		this.id = pageId;
		this.title = title;
		this.list_type = list_type;
	}
	
	
	public Page(JSONObject pageJson) throws JSONException  {
		id = 0;
		gotCache = false;

		link = "";
		ml_link = "";

		title = "";
		ml_image_url = "";
		list_type = "";
	 	
		list_children = new ArrayList<Page>();
		
		// org.json's getString gives the text "null" for a JSON null, so a null id or title leaves
		// the default 0 or "". A missing id, title, link or ml_link key throws JSONException out
		// of the constructor.
		if (!pageJson.getString(POST_FIELDS.PAGE_ID).equals("null"))
		    id = pageJson.getInt(POST_FIELDS.PAGE_ID);
		if (!pageJson.getString(POST_FIELDS.TITLE).equals("null"))
		    title = pageJson.getString(POST_FIELDS.TITLE);
		
		Log.i("PARSING PAGE", "Parsing page. Title: " + title);
		
		link = pageJson.getString(POST_FIELDS.LINK);
		if (!pageJson.has(POST_FIELDS.ML_IMAGE_URL) || pageJson.getString(POST_FIELDS.ML_IMAGE_URL).equals("null")) 
			ml_image_url = "";
		else
			ml_image_url = pageJson.getString(POST_FIELDS.ML_IMAGE_URL);
		
		list_type = "";
		
		ml_link = pageJson.getString(POST_FIELDS.ML_LINK);
		// Removes every backslash, so a stored "a\/b" becomes "a/b".
		ml_link = ml_link.replace("\\", "");

		if (pageJson.has(POST_FIELDS.CHILDREN)) {

			JSONArray children = pageJson.getJSONArray(ZalverelAPI.JSON_FIELDS.CHILDREN);
			this.children_json = children.toString();
			for (int i = 0; i < children.length(); i++) {

				Page p = null;
				try {

					// The child's own children are parsed by this same constructor. A child whose
					// JSON throws is logged and then skipped by the check below.
					p = new Page(children.getJSONObject(i));
				} catch (JSONException e) {
					Crashlytics.logException(e);
					Log.e("PARSING PAGE", "Error parsing data for page "+ e.toString());
				}

				if (null == p || null == p.getTitle() ||
						p.getTitle().equals("") ||
						p.getTitle().equals("null"))
					continue;

				// Replaces the "" that the child's constructor set as its list type.
				p.setList_type(POST_FIELDS.LIST_TYPE_CHILD);
				list_children.add(p);

			}
		} else {
			this.children_json = "";
		}
	}
	
	// Page object fields
	public static class POST_FIELDS   {
		public static String PAGE_ID = "id";
		public static String TITLE = "title";
		public static String LINK = "link";
		public static String ML_LINK = "ml_link";
		public static String ML_IMAGE_URL = "ml_image_url";
		public static String CHILDREN = "children";
		public static String LIST_TYPE_HOME = "home";
		public static String LIST_TYPE_MENU = "menu";
		public static String LIST_TYPE_CHILD = "child";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMl_link() {
		return ml_link;
	}

	public void setMl_link(String ml_link) {
		this.ml_link = ml_link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMl_image_url() {
		return ml_image_url;
	}

	public void setMl_image_url(String ml_image_url) {
		this.ml_image_url = ml_image_url;
	}

	public String getList_type() {
		return list_type;
	}

	public void setList_type(String list_type) {
		this.list_type = list_type;
	}

	public int id;
	public String link;
	public String ml_link;
	public String title;
	public String ml_image_url;
	public String list_type;
	public List<Page> list_children;

	/**
	 * Raw text of the children JSON array, or "" when the JSON had none; the cursor constructor
	 * expects this kind of text in column 6.
	 */
	public String children_json;
	public boolean gotCache = false;
	
	public String getChildren_json() {
		return children_json;
	}

	public void setChildren_json(String children_json) {
		this.children_json = children_json;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("Page ");
		sb.append("[id=" + id );
		sb.append(", link=" + link );
		sb.append(", ml_link=" + ml_link );
		sb.append(", title=" + title );
		sb.append(", ml_image_url=" + ml_image_url );
		sb.append(", list_type=" + list_type + "]" );

		
		return sb.toString();
	}
}
