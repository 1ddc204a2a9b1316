/*
 * Checks the home screen after the site's categories arrive as tabs and the first tab's list holds
 * 15 posts. It compares the tab titles, checks that category and page items reach the drawer, and
 * prints the drawer, the tabs and the first tab's post titles to standard output.
 */
package com.zalverel.activity;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import com.zalverel.SiteTestBase;
import com.zalverel.android.amn.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomepageActivityTest extends SiteTestBase {

    @Test
    public void homeShowsTheSiteCategoriesAsTabsAndTheFirstTabListsItsPosts() {
        HomepageActivity activity = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        final TabLayout tabs = activity.findViewById(R.id.home_tabs);
        final ViewPager pager = activity.findViewById(R.id.homepage_pager);
        // Both conditions are polled together, so the reads below see settled tabs and a full
        // first list.
        waitFor(() -> tabs.getTabCount() > 0 && titles(currentList(pager)).size() == 15);

        List<String> tabNames = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabNames.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        List<String> drawer = new ArrayList<>();
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            drawer.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        List<String> posts = titles(currentList(pager));
        System.out.println("Drawer: " + drawer);
        System.out.println("Tabs: " + tabNames);
        System.out.println("First tab (" + tabNames.get(0) + "):");
        for (String title : posts) {
            System.out.println("  " + title);
        }

        assertEquals(Arrays.asList("Home", "News", "Tech & Science"), tabNames);
        // containsAll is used rather than equality because the drawer holds more items than these.
        assertTrue(drawer.containsAll(Arrays.asList("News", "Tech & Science", "About us")));
        assertEquals(15, posts.size());
    }

    private static RecyclerView currentList(ViewPager pager) {
        // findViewById on the pager returns the first matching list in view order, which the test
        // treats as the first tab's list.
        return pager.findViewById(R.id.gridViewArticles);
    }
}
