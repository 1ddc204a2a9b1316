/*
 * Builds a ViewPager page, a ListPostFragment, for each category of a CategoryPage, and reverses
 * the category order when the layout is right-to-left. Each fragment gets its Category and a
 * first-load flag in its arguments, plus the one executor built in the constructor.
 * getItemPosition compares each category's stored view mode with the saved preference, so a data
 * refresh rebuilds only pages that are unloaded or whose mode changed. getPositionBySlug maps a
 * slug back to a page index.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.executor.SerialExecutor;
import com.zalverel.fragment.ListPostFragment;
import com.zalverel.interfaces.HomePageFirstLoad;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.tools.MySharedPreferences;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Shared with the caller; getItem reads its flag and then clears it.
     */
    private HomePageFirstLoad homePageFirstLoad;
    private CategoryPage cat_pages_menu;
    private SerialExecutor serialExecutor;

    public MyFragmentPagerAdapter(FragmentManager fragmentManager, CategoryPage cats_page, Boolean is_RTL, HomePageFirstLoad _homePageFirstLoad) {
        super(fragmentManager);
        this.cat_pages_menu = cats_page;
        this.homePageFirstLoad = _homePageFirstLoad;

        // Reverses the list in place and stores it back on the passed CategoryPage, so the
        // caller's object also sees the reversed order and page 0 becomes the last category.
        if(is_RTL)
        {
            List<Category> list_categories = cats_page.getList_categories();
            Collections.reverse(list_categories);

            cats_page.setList_categories(list_categories);
        }

        // One executor is made per adapter and handed to every fragment that getItem creates, so
        // all pages share it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        serialExecutor = new SerialExecutor(executor);
    }

    /**
     * Returns 0 when either the page or its category list is null, so an adapter without data
     * shows no pages.
     */
    public int getCount() {
        if (cat_pages_menu != null)
            return cat_pages_menu.getList_categories() != null ? cat_pages_menu.getList_categories().size() : 0;
        else
            return 0;
    }

    public CharSequence getPageTitle(int position) {
        Category cat = cat_pages_menu.getList_categories().get(position);
        // A category with id 0 is titled with the home string instead of its own name.
        return cat.getId() != 0 ? cat.getName() : BaseApplication.getContext().getString(R.string.action_home);
    }

    @Override
    public Fragment getItem(int position) {

        if (cat_pages_menu != null) {
            Category cat = cat_pages_menu.getList_categories().get(position);

            ListPostFragment fragment = new ListPostFragment();
            fragment.setExecutor(serialExecutor);
            Bundle args = new Bundle();

            args.putSerializable(ListPostFragment.SERIALIZATION, cat);
            // Only the first fragment created after the flag was set receives true; the flag is
            // cleared right after, so later pages get false.
            args.putSerializable(ListPostFragment.FIRST_LOAD, homePageFirstLoad.getFirstLoad());
            homePageFirstLoad.setFirstLoad(false);

            fragment.setArguments(args);

            return fragment;
        } else
            return null;
    }

    public int getItemPosition(Object object) {

        ListPostFragment f = (ListPostFragment) object;

        MySharedPreferences pref = new MySharedPreferences(BaseApplication.getContext());
        boolean extended_view = pref.getPreferencesView();

        Category cat = (Category) f.getArguments().getSerializable(ListPostFragment.SERIALIZATION);

        // A category is rebuilt if it is unloaded, or if its stored view mode differs from the
        // saved preference. In both cases the current mode is written onto the category read from
        // the arguments, and POSITION_NONE makes the ViewPager recreate the fragment.
        if (!cat.loaded) {
            Log.i("Update Cat", "Updated " + cat.name);
            cat.extended_view = extended_view;
            return POSITION_NONE;
        } else if (extended_view != cat.extended_view) {
            cat.extended_view = extended_view;
            return POSITION_NONE;
        } else
            return POSITION_UNCHANGED;
    }

    /**
     * Returns the index of the first category whose slug equals the argument. It returns -1 when
     * the slug or the list is null, or nothing matches; for example, slugs [home, sport] and
     * "sport" give 1.
     */
    int getPositionBySlug(String slug) {
        int result = -1;
        if (slug != null) {
            List<Category> categories = cat_pages_menu.getList_categories();
            if (categories != null) {
                for (Category category : categories) {
                    if (slug.equals(category.getSlug())) {
                        result = categories.indexOf(category);
                        break;
                    }
                }
            }
        }
        return result;
    }

}
