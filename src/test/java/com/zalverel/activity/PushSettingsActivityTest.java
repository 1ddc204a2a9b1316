/*
 * Tests the push topic screen reached through the drawer's Settings item. Topics come from the
 * stored categories, and the list stays disabled while the all-topics switch is on. Ticking a
 * topic stores the ticked and unticked tag ids in the ZalverelPreferences file and sends the
 * ticked ones to PushBots. Without a stored menu the screen sends the user home and finishes.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.widget.GridView;
import android.widget.Switch;

import com.pushbots.push.Pushbots;
import com.zalverel.SiteTestBase;
import com.zalverel.android.amn.R;
import com.zalverel.push.NotificationManagerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushSettingsActivityTest extends SiteTestBase {

    @Test
    public void drawerSettingsStoresTheTickedTopicsAndSendsThemToThePushService() throws Exception {
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
        final TabLayout tabs = home.findViewById(R.id.home_tabs);
        waitFor(() -> tabs.getTabCount() > 0);
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals is used because a menu title is a CharSequence, not necessarily a
            // String.
            if ("Settings".contentEquals(menu.getItem(i).getTitle())) {
                ((MenuBuilder) menu).performItemAction(menu.getItem(i), 0);
            }
        }
        PushSettingsActivity activity = Robolectric.buildActivity(PushSettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GridView list = activity.findViewById(R.id.tag_list);
        Switch all = activity.findViewById(R.id.btn_all);
        assertEquals(Arrays.asList("News", "Tech & Science"), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        // A disabled list means every topic is followed through the all-topics mode.
        assertFalse(list.isEnabled());

        // The first click turns the all-topics mode off, which enables choosing single topics.
        all.performClick();
        assertTrue(list.isEnabled());
        shadowOf(list).performItemClick(0);
        SharedPreferences prefs = context().getSharedPreferences("ZalverelPreferences", 0);
        // The ticked first topic's id goes under TAGS and the other topic's id under UNUSED_TAGS.
        assertEquals(Collections.singleton("3"), prefs.getStringSet(PushSettingsActivity.TAGS, null));
        assertEquals(Collections.singleton("5"), prefs.getStringSet(PushSettingsActivity.UNUSED_TAGS, null));
        assertTrue(sentTags().contains("3"));
        // Only the ticked topic is sent to PushBots; neither the unused one nor "all" is.
        assertFalse(sentTags().contains("5") || sentTags().contains("all"));

        // The second click restores the all-topics mode: "all" is sent and the single topic tag is
        // dropped.
        all.performClick();
        assertFalse(list.isEnabled());
        assertTrue(sentTags().contains("all"));
        assertFalse(sentTags().contains("3"));
    }

    @Test
    public void withNoStoredMenuSendsTheUserHomeAndCloses() {
        // No home screen runs first, so no menu is stored.
        PushSettingsActivity activity = Robolectric.buildActivity(PushSettingsActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The tags sent to PushBots, the push service used when no OneSignal app id is set. */
    private static Set<?> sentTags() throws Exception {
        // Reads the PushBots instance's tags field through NotificationManagerTest.field and
        // copies it into a new set.
        return new HashSet<>((Set<?>) NotificationManagerTest.field(Pushbots.sharedInstance(), "tags"));
    }
}
