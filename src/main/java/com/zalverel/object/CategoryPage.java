/*
 * Groups lists of categories, pages and URLs. The no-argument constructor starts all three lists
 * empty, while the other constructor keeps the lists it is given.
 */
package com.zalverel.object;

import java.util.ArrayList;
import java.util.List;

public class CategoryPage   {
	public List<Category> list_categories;
	public List<Page> list_pages;
	public List<URL> list_urls;
	
	public CategoryPage()    {
		list_categories = new ArrayList<Category>();
		list_pages = new ArrayList<Page>();
		list_urls = new ArrayList<URL>();
	}
	
	
	public CategoryPage(List<Category> list_categories, List<Page> list_pages, List<URL> list_urls)    {
		super();
		this.list_categories = list_categories;
		this.list_pages = list_pages;
		this.list_urls = list_urls;
	}

	public List<Category> getList_categories() {
		return list_categories;
	}


	/**
	 * Compares the text forms of the ids, so "7" matches a category with id 7 but "07" does not.
	 * Returns the first match in list order, or null when nothing matches.
	 */
	public Category filterById(String catId)  {
		for (int i=0; i<list_categories.size(); i++)  {
			if (("" + list_categories.get(i).getId()).equals(""+catId))
				return list_categories.get(i);
		}
		return null;
	}

	
	public void setList_categories(List<Category> list_categories) {
		this.list_categories = list_categories;
	}

	public List<Page> getList_pages() {
		return list_pages;
	}

	public void setList_pages(List<Page> list_pages) {
		this.list_pages = list_pages;
	}

	public String toString() {
		return "CategoryPage [list_categories=" + list_categories
				+ ", list_pages=" + list_pages + ", list_urls=" + list_urls
				+ "]";
	}

	public List<URL> getList_urls() {
		return list_urls;
	}

	public void setList_urls(List<URL> list_urls) {
		this.list_urls = list_urls;
	}
	
	
}
