/*
 * Checks the category screen against the test site. Once the home screen has loaded its three
 * category tabs, a category intent should open the pager on the matching tab and fill that tab's
 * list with posts. With no connection, opening the screen shows the internet error toast instead.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.zalverel.SiteTestBase;
import com.zalverel.android.amn.R;
import com.zalverel.fragment.ListPostFragment;
import com.zalverel.fragment.ListPostFragmentTest;
import com.zalverel.object.Category;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class CategoryActivityTest extends SiteTestBase {

    /**
     * Both tests use this intent. Its slug picks the tab the pager opens on and the list that gets
     * filled.
     */
    private final Intent techScience = new Intent(context(), CategoryActivity.class).putExtra(CategoryActivity.EXTRA_SLUG, "tech-science");

    @Test
    public void opensOnTheCategoryAndListsItsPosts() {
        // The home screen runs first so the categories are fetched and stored. Waiting for three
        // tabs makes sure they exist before the category screen looks up its slug.
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        waitFor(() -> ((TabLayout) home.findViewById(R.id.home_tabs)).getTabCount() == 3);

        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, techScience).setup().get();
        // Index 2 is the third tab, the position of Tech & Science among the tabs.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.homepage_pager)).getCurrentItem());
        waitFor(() -> titles(list(activity, "tech-science")).size() == 7);
        assertEquals("Citizen scientists count the harbour seals", titles(list(activity, "tech-science")).get(0));
    }

    @Test
    public void offlineShowsTheNoInternetToast() {
        goOffline();
        Robolectric.buildActivity(CategoryActivity.class, techScience).setup();
        assertEquals(context().getString(R.string.error_internet), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Scans the fragment manager for the ListPostFragment whose serialized Category argument
     * carries the slug. It returns null when no such page exists yet, so callers poll it inside
     * waitFor instead of asserting once.
     */
    private static RecyclerView list(CategoryActivity activity, String slug) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof ListPostFragment && slug.equals(((Category) page.getArguments().getSerializable(ListPostFragment.SERIALIZATION)).getSlug())) {
                return ListPostFragmentTest.list(page);
            }
        }
        return null;
    }
}
