/*
 * Fetches a page of posts for a category in the background while locking the UI and showing a
 * loading indicator. On the first load it also fetches every favourite post by id and stores it
 * locally. For the ALL_POSTS category, that first load stops there with an empty result and a
 * downloading-stop intent instead of downloading a page. In other cases it downloads the category
 * page at the given offset and saves it through CommonFunctions. onPostExecute does not use the
 * returned posts: it hides the indicator, ends the swipe refresh and unlocks the UI, matching the
 * lockUI call in onPreExecute.
 */
package com.zalverel.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import com.zalverel.config.Config;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Category;
import com.zalverel.object.Post;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.UiLocker;
import com.zalverel.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadMoreListItems extends AsyncTask<Integer, Void, List<Post>> {

    private Category mCurrentCat;
    private Context context;
    private View loadingMore;
    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private Integer offset;
    private Boolean firstLoad;
    /**
     * Set only when no category was given; onPostExecute prints it and nothing else reads it.
     */
    private Boolean refreshCategories = false;
    private UiLocker uiLocker;
    private long timeMoreListItem;

    public LoadMoreListItems(Category cat, Context context, View loadingMore, SwipeRefreshLayout layout, Boolean firstLoad, @NonNull UiLocker uiLocker) {
        this.mCurrentCat = cat;
        this.context = context;
        this.loadingMore = loadingMore;
        this.mSwipeRefreshLayout = layout;
        this.firstLoad = firstLoad;
        this.uiLocker = uiLocker;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        timeMoreListItem = System.currentTimeMillis();
        Log.d("Load_posts:", "start");
        if (loadingMore != null) {
            loadingMore.setVisibility(View.VISIBLE);
        }
        // The UI is unlocked again in onPostExecute.
        uiLocker.lockUI();
    }

    @Override
    protected void onCancelled() {
        Log.d("Load_posts:", "cancel");
        super.onCancelled();
    }

    @Override
    protected List<Post> doInBackground(Integer... params) {
        String cat_to_load = Config.ALL_POSTS;
        Log.d("AN536", "Loading category " + (mCurrentCat != null ? mCurrentCat.getName() : null));
        // params[0] is the page offset; with no params the offset stays null and is passed on as
        // null.
        if (params != null && params.length > 0) {
            offset = params[0];
        }
        List<Post> result = null;

        if (mCurrentCat != null) {
            if (firstLoad) {
                // Cache the favourite posts locally before the first page is loaded
                FavoritesTable favoritesTable;
                favoritesTable = new FavoritesTable(context);
                favoritesTable.open();
                List<Integer> favs = favoritesTable.getAllFav();
                favoritesTable.close();
                // One API request is made per favourite id, in order, and null posts are skipped
                // when inserting.
                if (favs != null) {
                    List<Post> all_fav_posts = new ArrayList<>();
                    ZalverelAPI zalverelAPI = new ZalverelAPI();
                    for (Integer id : favs) {
                        all_fav_posts.add(zalverelAPI.getPostResult(id).getPost());
                    }
                    PostsTable postsTable = new PostsTable(context);
                    postsTable.open();
                    for (Post post : all_fav_posts) {
                        if (post != null) {
                            postsTable.insertPostWithCheck(post, "");
                        }
                    }
                    postsTable.close();
                }
                firstLoad = false;
                // For the all-posts category the first load returns an empty, non-null list, so
                // the result == null check below skips the download. cat_to_load is always
                // ALL_POSTS when sent here.
                if (mCurrentCat.getSlug().equals(Config.ALL_POSTS)) {
                    result = new ArrayList<>();
                    IntentUtils.sendDownloadingStopIntent(context, cat_to_load);
                }
            }
            // Reached on later loads and on the first load of any other category; a download
            // exception is printed and leaves result null.
            if (result == null) {

                Log.d("Load_posts:", "start loading posts from category " + mCurrentCat.getSlug());
                try {
                    result = CommonFunctions.downloadPostsAndSaveToDb(context, mCurrentCat.getSlug(), offset).getPostList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // With no category nothing is downloaded and result stays null.
            refreshCategories = true;
        }

        return result;
    }

    @Override
    protected void onPostExecute(List<Post> posts) {
        super.onPostExecute(posts);
        System.out.println("TESTING: refreshCategories = " + refreshCategories.toString());
        if (loadingMore != null) {
            loadingMore.setVisibility(View.GONE);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        Log.d("Load_posts:", "finish");
        uiLocker.unlockUI();
    }
}
