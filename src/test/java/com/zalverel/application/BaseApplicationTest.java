/*
 * Checks that the first home tab picks up a newly published post after the app goes to the
 * background and comes back. The activity is paused and stopped, the application gets the
 * memory-trim signal for a hidden UI, and on resume the list reloads from a site that now serves
 * the extra post first.
 */
package com.zalverel.application;

import android.content.ComponentCallbacks2;

import com.zalverel.SiteTestBase;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.fragment.ListPostFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.zalverel.fragment.ListPostFragmentTest.NEW_POST;
import static com.zalverel.fragment.ListPostFragmentTest.list;

public class BaseApplicationTest extends SiteTestBase {

    @Test
    public void comingBackFromTheBackgroundRefreshesTheLists() throws Exception {
        ActivityController<HomepageActivity> home = Robolectric.buildActivity(HomepageActivity.class).setup();
        waitFor(() -> titles(list(home.get(), 0)).size() == 15);
        // The site is swapped only after the first fifteen titles have loaded, so the new post can
        // appear only through the refresh.
        ListPostFragmentTest.useSite(ListPostFragmentTest.siteWithNewPost());

        home.pause().stop();
        BaseApplication.getInstance().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        home.restart().resume();
        waitFor(() -> titles(list(home.get(), 0)).indexOf(NEW_POST) == 0);
    }
}
