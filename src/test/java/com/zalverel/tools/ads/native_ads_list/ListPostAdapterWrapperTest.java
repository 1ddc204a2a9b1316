/*
 * Checks native ads in the homepage article list. homeList configures a platform, a list unit, an
 * interval and the "medium" type, then loads the settings. It builds HomepageActivity and waits
 * until the pager's grid has rows, then returns that grid. tap then clicks a row and reports the
 * activity started. With Google Ad Manager and interval 5, the ad row at position 5 is hidden and
 * opens nothing. The next row still opens its own post. Another test checks which adapter class
 * each platform gets. MoPub at interval 1 and Facebook at interval 0 fall back to the plain
 * ListPostsAdapter.
 */
package com.zalverel.tools.ads.native_ads_list;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.clockbyte.admobadapter.AdmobRecyclerAdapterWrapper;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.android.amn.R;
import com.zalverel.tools.ConfiguredSiteTestBase;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookNativeRecyclerAdapterWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListPostAdapterWrapperTest extends ConfiguredSiteTestBase {

    /**
     * Set by homeList and read by tap, so tap only works after homeList has built the activity.
     */
    private HomepageActivity home;

    private RecyclerView homeList(String platform, int interval) throws Exception {
        useSiteWithConfig("advertising_platform", platform, "android_native_ad_unit_id", "list-unit",
                "android_native_ad_interval", interval, "android_native_ad_type", "medium");
        loadSettings();
        home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        ViewPager pager = home.findViewById(R.id.homepage_pager);
        // Waits for the grid to exist inside the pager and for its adapter to hold rows, since
        // posts may arrive after setup.
        waitFor(() -> pager.findViewById(R.id.gridViewArticles) != null
                && ((RecyclerView) pager.findViewById(R.id.gridViewArticles)).getAdapter().getItemCount() > 0);
        return pager.findViewById(R.id.gridViewArticles);
    }

    /**
     * A down and an up at x 10, 5 px below the row's top, give the list a tap on that row. The
     * result is the next started activity, or null when the tap opened nothing.
     */
    private Intent tap(RecyclerView list, View row) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, row.getTop() + 5, 0));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void adRowsSitAfterEveryIntervalOfPostsAndTappedRowsMapBackToTheirPosts() throws Exception {
        RecyclerView list = homeList("gdfp", 5);
        ((StaggeredGridLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(4, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View ad = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(View.GONE, ad.getVisibility());
        assertNull(tap(list, ad));

        // With interval 5, posts fill positions 0 to 4 and the ad takes 5. Position 6 minus that
        // one ad is source index 5, the sixth post, which must open article 115.
        View post = list.findViewHolderForAdapterPosition(6).itemView;
        assertEquals("A new app to report broken street lamps", ((TextView) post.findViewById(R.id.txt_title_art)).getText().toString());
        assertEquals(115, tap(list, post).getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, -1));
    }

    @Test
    public void eachPlatformGetsItsWrapperAndOtherwiseThePlainList() throws Exception {
        assertTrue(homeList("admob", 5).getAdapter() instanceof AdmobRecyclerAdapterWrapper);
        RecyclerView facebook = homeList("facebook", 5);
        assertTrue(facebook.getAdapter() instanceof FacebookNativeRecyclerAdapterWrapper);
        assertEquals(17, facebook.getAdapter().getItemCount());
        assertTrue(homeList("mopub", 5).getAdapter() instanceof MoPubRecyclerAdapter);
        // MoPub at interval 1 gets the unwrapped adapter, as Facebook does at interval 0. So these
        // settings turn list ads off for those platforms.
        assertTrue(homeList("mopub", 1).getAdapter() instanceof ListPostsAdapter);
        assertTrue(homeList("facebook", 0).getAdapter() instanceof ListPostsAdapter);
    }
}
