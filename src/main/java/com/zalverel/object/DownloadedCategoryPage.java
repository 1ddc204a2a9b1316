/*
 * Pairs a downloaded CategoryPage with the failed flag inherited from Failible, so callers can
 * check isFailed before using the page.
 */
package com.zalverel.object;

public class DownloadedCategoryPage extends Failible{
    private CategoryPage categoryPage;

    public DownloadedCategoryPage(CategoryPage categoryPage) {
        this.categoryPage = categoryPage;
    }

    public CategoryPage getCategoryPage() {
        return categoryPage;
    }

    public void setCategoryPage(CategoryPage categoryPage) {
        this.categoryPage = categoryPage;
    }
}
