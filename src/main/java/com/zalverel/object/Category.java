/*
 * Holds one content category, built from a database row, a JSON object or plain values, plus an
 * optional in-memory list of its posts. Every constructor fills the same public fields; the JSON
 * path decodes HTML in the name and puts empty strings where optional keys are missing. The post
 * list is transient, so Java serialization does not carry it.
 */
package com.zalverel.object;

import android.database.Cursor;
import android.text.Html;
import android.util.Log;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Serializable {
	private static final long serialVersionUID = -1001017399191169282L;

	/**
	 * Same value as the id that the no-argument and four-argument constructors assign.
	 */
	public static final int HOME_PAGE_ID = 0;
	
	public Category() {
		id = 0;
		loaded = false;
	}
	
	/**
	 * Reads columns 1 to 5 of the cursor's current row, so the cursor must already sit on a row;
	 * column 0 is not read. On an empty cursor the fields keep their initial values: id 0 and null
	 * strings.
	 */
	public Category(Cursor c) {
		if (c.getCount() > 0)   {
			id = c.getInt(1);
			name = c.getString(2);
			slug = c.getString(3);
			image_url = c.getString(4);
			list_type = c.getString(5);
			Log.i("PARSING_CAT_FROM_CURSOR", "Parsing category. Name: " + name);
		}
	}
	
	public Category(String name, String slug, String image_url, String list_type) {
		this.id = 0;
		this.name = name;    
		this.slug = slug;
		this.image_url = image_url;
		this.list_type = list_type;
	}
	
	
	public Category(JSONObject categoryJson) throws JSONException {
		id = 0;
		try   {
			// Prefers the "id" key and falls back to "cat_id"; if neither exists, getInt throws
			// JSONException out of the constructor.
			if (categoryJson.has(CATEGORY_FIELDS.CATID))
				id = categoryJson.getInt(CATEGORY_FIELDS.CATID);
			else
				id = categoryJson.getInt(CATEGORY_FIELDS.CAT_ID);
		} catch (NumberFormatException e)   { 
			id = 0;
		}
		String nameTemp = categoryJson.getString(CATEGORY_FIELDS.NAME);
        if (nameTemp != null) {
            // Decodes HTML markup and entities, so "A &amp; B" becomes "A & B".
            name = Html.fromHtml(nameTemp).toString();
        }
		Log.i("PARSING_CATEGORY", "Parsing category. Name: " + name);
		slug = categoryJson.getString(CATEGORY_FIELDS.SLUG);
		if (categoryJson.has(CATEGORY_FIELDS.IMAGE_URL))   {
			image_url = categoryJson.getString(CATEGORY_FIELDS.IMAGE_URL);
		}
		else   {
			image_url = "";
		}
		list_type = "";
	}
	
	public Post getArticleByPostID(int articleID) {
		// Linear scan that returns the first post with a matching id, or null when none matches.
		for (Post a : list_articles)  {
			if (a.id == articleID)
				return a;
		}
		return null;
	}
	
	// Category object fields
	public static class CATEGORY_FIELDS  {
		public static String CATID = "id";
		public static String CAT_ID = "cat_id";
		public static String NAME = "name";
		public static String SLUG = "slug";
		public static String IMAGE_URL = "image_url";
		
		public static String LIST_TYPE_HOME = "home";
		public static String LIST_TYPE_MENU = "menu";
	}

	
	public int getId()  {
		return id;
	}
	
	

	public void setId(int id)   {
		this.id = id;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public List<Post> getList_articles() {
		return list_articles;
	}


	public void setList_articles(List<Post> list_articles) {
		this.list_articles = list_articles;
	}
	
	public Integer id = 0;
	public String name;
	public String slug;

	public String image_url;

	public String list_type;
	
	public boolean extended_view;
	public transient List<Post> list_articles;
	
	public boolean loaded = false;

	public String getSlug() {
		return slug;
	}



	public void setSlug(String slug) {
		this.slug = slug;
	}



	public String getImage_url() {
		return image_url;
	}



	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}



	public String getList_type() {
		return list_type;
	}



	public void setList_type(String list_type) {
		this.list_type = list_type;
	}



	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("Category ");
		sb.append("[id=" + id );
		sb.append(", name=" + name );
		sb.append(", slug=" + slug );
		sb.append(", image_url=" + image_url );
		sb.append(", list_type=" + list_type + "]" );

		
		return sb.toString();
	}
}
