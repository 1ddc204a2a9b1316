/*
 * Styles a toolbar from the settings preferences: a remote logo, a settings-colored title, a
 * background color and, with dark text, a gray navigation icon. Each method reads the preferences
 * on every call and keeps no state. When a preference is empty or a view is missing from the
 * layout, that step is skipped.
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zalverel.android.amn.R;

public class ToolbarUtils {

    /**
     * Loads the image named by the navigation_bar_logo preference; an empty preference leaves the
     * logo untouched.
     */
    public static void setupActionBar(Context context, Toolbar toolbar, RequestManager rm) {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(context);
        String nbLogo = settings.getString("navigation_bar_logo", "");
        if (nbLogo.length() > 0) {
            // Site-relative paths get the root URL in front, e.g. "/img/logo.png" becomes the root
            // URL followed by "/img/logo.png".
            if (nbLogo.startsWith("/")) {
                nbLogo = SettingsUtils.getRootUrl() + nbLogo;
            }
            // Looked up from the toolbar's root view, so the logo may sit anywhere in the window,
            // not only inside the toolbar.
            ImageView logoView = (ImageView)toolbar.getRootView().findViewById(R.id.actionbar_logo);
            if (logoView != null) {
                rm.load(nbLogo).fitCenter().into(logoView);
            }
        }
    }

    public static void setTitle(Context context, Toolbar toolbar, String title) {
        TextView titleTV = ((TextView) toolbar.findViewById(R.id.toolbarTitle));
        if (titleTV != null) {
            titleTV.setText(title);
            titleTV.setTextColor(SettingsUtils.getBackgroundTextColor(context));
        }
    }

    public static void setTitle(Context context, Toolbar toolbar, @StringRes int titleId) {
        setTitle(context, toolbar, context.getString(titleId));
    }

    public static void setBackgroundColor(AppCompatActivity activity, Toolbar toolbar) {
        int bkgColor = getBackgroundColor(activity);
        // Zero means no color is configured, so the toolbar keeps its own background.
        if (bkgColor != 0) {
            toolbar.setBackgroundColor(bkgColor);
        }
        boolean isActionBarTextDark = SettingsUtils.isActionBarTextDark();
        if (isActionBarTextDark && activity != null && activity.getDrawerToggleDelegate() != null) {
            //change the color of hamburger icon
            Drawable d = activity.getDrawerToggleDelegate().getThemeUpIndicator();
            DrawableCompat.setTint(d, Color.GRAY);
            toolbar.setNavigationIcon(d);
        }
    }

    public static int getBackgroundColor(Context context) {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(context);
        String backgroundColor = settings.getString("navigation_bar_background", "");
        // Returns 0 for an unset preference; other strings go through Utils.safeParseColor with
        // Color.BLACK as its second argument.
        if (backgroundColor.length() == 0) {
            return 0;
        }
        return Utils.safeParseColor(backgroundColor, Color.BLACK);
    }
}
