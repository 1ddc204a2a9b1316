package com.zalverel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.sqlite.ZalverelDB;
import com.zalverel.utils.SettingsUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import site.SiteServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the site stand-in once and points the app at it through its own preferences, as demo mode does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTestBase {

    /**
     * Static, so it starts once and is shared by every test class in the run.
     */
    protected static SiteServer site;

    @BeforeClass
    public static void startSite() throws Exception {
        if (site == null) {
            // Port 0 lets the system pick a free port.
            site = SiteServer.start(0, "stubs/site-data.json");
        }
    }

    @Before
    public void pointAppAtSite() throws Exception {
        // an empty database, as on a first start: the database helper is static and outlives each test's app
        for (String name : new String[] {"sInstance", "mDatabase", "mOpenCounter"}) {
            Field field = ZalverelDB.class.getDeclaredField(name);
            field.setAccessible(true);
            // A fresh open counter and no instance or handle, so the next use opens the database
            // anew.
            field.set(null, name.equals("mOpenCounter") ? new AtomicInteger() : null);
        }
        // commit, not apply, so the addresses are stored before the test starts.
        SettingsUtils.getSettingsPreference(context()).edit()
                .putString(SettingsUtils.ROOT_URL, site.url())
                .putString(SettingsUtils.PLUGIN_URL, site.url() + "/ml-api/v1")
                .commit();
    }

    protected static Context context() {
        return BaseApplication.getContext();
    }

    /** Takes the device off the network, as the app sees it. */
    protected static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper while background work goes on, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs the main-thread tasks that have been posted, such as handler posts and
            // callbacks from background work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short pause lets background threads progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** The titles of a post list, each row bound through the list's own adapter. */
    protected static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        RecyclerView.Adapter adapter = list == null ? null : list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Each row gets a fresh holder of its own view type under a throwaway parent, so rows
            // need not be on screen.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(list.getContext()), adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.txt_title_art);
            // Rows without a title view are skipped.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
