/*
 * Checks subscription login in a build where R.bool.subscriptions is forced true by a Resources
 * shadow. A successful login saves the username and password, and the next posts request sends
 * them in its body, as recorded in site.postsLogins. Logging out from the drawer clears both, and
 * later requests send an empty pair. Each check also fails if a logged outgoing request URL
 * contains password=.
 */
package com.zalverel.tools;

import android.content.Intent;
import android.content.res.Resources;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.zalverel.SiteTestBase;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.android.amn.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@Config(shadows = SubscriptionLoginTest.SubscriptionsBuild.class)
public class SubscriptionLoginTest extends SiteTestBase {

    /** The app built with R.bool.subscriptions set. */
    @Implements(Resources.class)
    public static class SubscriptionsBuild extends ShadowResources {
        /**
         * Robolectric fills this with the Resources instance being shadowed.
         */
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // Only the subscriptions id is forced true. Other ids go through the @Direct reflector
            // to the real method, which skips this shadow and would otherwise call back into it.
            return id == R.bool.subscriptions || reflector(ResourcesReflector.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface ResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }

    @Test
    public void loginSavesCredentialsThatPostRequestsCarryUntilDrawerLogout() {
        // True means the site accepted this username and password.
        assertTrue(CommonFunctions.subscriptionLogin("reader", "harbour-2026"));
        MySharedPreferences prefs = new MySharedPreferences(context());
        assertEquals("reader", prefs.getSubscriptionUsername());
        assertEquals("harbour-2026", prefs.getSubscriptionPassword());

        // without a restart, the next post request carries the new login
        ActivityController<HomepageActivity> controller = Robolectric.buildActivity(HomepageActivity.class).setup();
        HomepageActivity activity = controller.get();
        // postsLogins holds the "user:password" pairs sent with posts requests; the new login must
        // appear without a restart.
        waitFor(() -> postRequestWith("reader:harbour-2026"));

        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        // The logout item is added to the drawer menu only after the screen has loaded, so the
        // test waits for it.
        waitFor(() -> item(drawer, activity.getString(R.string.action_logout)) != null);
        ((MenuBuilder) drawer).performItemAction(item(drawer, activity.getString(R.string.action_logout)), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Logout starts the home screen again; delivering that intent to the same controller lets
        // the existing screen handle it.
        controller.newIntent(intent);

        assertEquals(activity.getString(R.string.logged_out), ShadowToast.getTextOfLatestToast());
        // Logout leaves empty strings, not removed keys.
        assertEquals("", prefs.getSubscriptionUsername());
        assertEquals("", prefs.getSubscriptionPassword());
        // Clearing the logs and recorded logins means the wait below sees only requests made after
        // logout.
        ShadowLog.clear();
        site.postsLogins.clear();
        ((SearchView) activity.findViewById(R.id.home_search)).setQuery("harbour", true);
        // ":" is the empty username and password joined the same way as a login.
        waitFor(() -> postRequestWith(":"));
    }

    @Test
    public void wrongPasswordAnswerHasNoCapabilitiesSoLoginFailsAndSavesNothing() {
        // Wrong credentials make the call return false, and no username is stored.
        assertFalse(CommonFunctions.subscriptionLogin("reader", "wrong"));
        assertEquals("", new MySharedPreferences(context()).getSubscriptionUsername());
    }

    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // String.valueOf turns a null title into "null", so an untitled item never causes an
            // exception.
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /** The login went in the body of a request for posts, and no request URL carries the password. */
    private static boolean postRequestWith(String login) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoggingInterceptor")) {
            // Every poll checks every logged outgoing request, and the message names the request
            // that carried password=.
            assertFalse(item.msg, item.msg.startsWith("Sending") && item.msg.contains("password="));
        }
        return site.postsLogins.contains(login);
    }
}
