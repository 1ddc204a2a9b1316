/*
 * Shows the posts of one category in a RecyclerView, wrapped in an adapter that mixes native ads
 * into the list. onCreate reads the category and first-load flag from the arguments and builds the
 * post adapter over list_posts. onCreateView sets up the layout manager, the tap handling and the
 * ad wrapper, then either reloads all posts from storage or starts a paged load for the category.
 * Broadcasts on "downloading-posts" for this category's slug show the spinner or trigger a reload.
 * Billing results decide whether ads are allowed and rebuild the wrapper. list_posts is handed to
 * the adapter, the loader task and the search scroll listener, so it is changed in place and never
 * replaced.
 */
package com.zalverel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.interfaces.AllDataLoadingCallback;
import com.zalverel.listener.ListPostRecyclerScrollListener;
import com.zalverel.listener.OnPostSelectedListener;
import com.zalverel.listener.SearchPostRecyclerScrollListener;
import com.zalverel.object.Category;
import com.zalverel.object.PostListItem;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tasks.DataLoadingTask;
import com.zalverel.tasks.ListPostLoaderTask;
import com.zalverel.tasks.LoadMoreListItems;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.UiLocker;
import com.zalverel.tools.ads.native_ads_list.ListPostAdapterWrapper;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.views.CustomStaggeredGridLayoutManager;
import com.zalverel.views.ListPostItemTouchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ListPostFragment extends Fragment implements UiLocker, BillingManager.BillingUpdatesListener {

    /**
     * Current paged load for the category. It is cancelled on refresh, when the view or fragment
     * is destroyed, and when search results arrive, so only the latest task is kept here.
     */
    private LoadMoreListItems loadMoreItemsThread;

    private RecyclerView mRecyclerView;
    private ListPostsAdapter mAdapter;
    private LinearLayout layout_loading;
    private SwipeRefreshLayout swipe_to_refresh;
    /**
     * Backing list shared by reference with the adapter and the loading tasks. Replacing the
     * object would detach them, so code only clears and refills it.
     */
    private List<PostListItem> list_posts = new ArrayList<>();
    private BroadcastReceiver loadingPostsReceiver;

    /**
     * Cap passed to the ad wrapper factory on every rebuild.
     */
    private int admobNativeAdsLimit =100;
 

    private Category clicked_cat;
    private ProgressBar loading_more;
    private TextView txt_nothing;
    private String text_nothing;

    private StaggeredGridLayoutManager mLayoutManager;

    private final int DIVIDER_SIZE_IN_DP = 1;
    private Parcelable recyclerViewState;
    private ListPostItemTouchListener mRecyclerTouchListener;
    /**
     * Taken from the FIRST_LOAD argument and passed to the first load. onRefresh and onCreateView
     * reset it to false, so only the first load sees true.
     */
    private Boolean firstPost = false;
    public static String FIRST_LOAD = "FIRST_LOAD";
    public static String SERIALIZATION = "CATEGORY";
    SearchPostRecyclerScrollListener scrollListener;
    private String searchTerm;

    /**
     * Cleared by lockUI and set again by unlockUI. While false, taps on posts do not open an
     * article.
     */
    private boolean canOpen = true;
    /**
     * Ad settings used for the last wrapper build. Each starts null, so the first
     * refreshAdsAdapter call always builds a wrapper.
     */
    private String platform = null;
    private String nativeAdId;
    private String nativeType;
    private Integer adsRepeat;
    private Integer nativeHeight;
    private Boolean isLandscape = null;
    /**
     * Primitive that starts false, so a first call with allowAds true also counts as a change.
     */
    private boolean allowAds;

    private BillingManager mBillingManager;

    /**
     * Optional executor from setExecutor. When null, category loads use the thread pool and the
     * all-posts refresh uses the serial executor.
     */
    private Executor executor;

    private ListPostAdapterWrapper listPostAdapterWrapper;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ListPostFragment.this.onRefresh();
        }
    };

    /**
     * Blocks taps, stops any running load and clears stored posts, then loads the category again.
     * The fragment passes itself as the UiLocker so the task can reach unlockUI.
     */
    private void onRefresh() {
        lockUI();

        // Cancels the old task so it does not go on working after the stored posts below are
        // cleared.
        if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
            Log.d("Load_posts:", "canceled on swipe");
            loadMoreItemsThread.cancel(true);
        }

        CommonFunctions.clearPostsFromDb(getContext());
        loadMoreItemsThread = new LoadMoreListItems(clicked_cat, getActivity(), null, swipe_to_refresh, firstPost, this);
        loadMoreItemsThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        firstPost = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments carry the Category under SERIALIZATION and the first-load flag under
        // FIRST_LOAD.
        Bundle bundle = getArguments();
        if (bundle != null) {
            clicked_cat = (Category) bundle.getSerializable(SERIALIZATION);
            firstPost = (Boolean) bundle.getSerializable(FIRST_LOAD);
        }
        // Falls back to an empty Category so later getSlug and getName calls have an object to
        // work on.
        if (clicked_cat == null) {
            clicked_cat = new Category();
        }

        // Reacts only to intents whose "category-slug" equals this category's slug. start=true
        // shows the spinner only while the list is empty and a download runs. start=false, or a
        // missing extra, hides it and reloads the list from storage.
        loadingPostsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (clicked_cat != null && intent.getStringExtra("category-slug") != null && intent.getStringExtra("category-slug").equals(clicked_cat.getSlug())) {
                    boolean start = intent.getBooleanExtra("start", false);
                    Log.d("Downloading_posts", "Match on category " + clicked_cat.getId());
                    Log.d("Downloading_posts", Boolean.toString(start));
                    if (start) {
                        if (list_posts.isEmpty() && CommonFunctions.downloading) {
                            showSwipeToRefresh();
                        }
                    } else {
                        hideSwipeToRefresh();
                        loadPosts();
                    }
                }
            }
        };

        // Built once per fragment instance, so it and list_posts outlive view recreation.
        mAdapter = new ListPostsAdapter(getContext(), list_posts, Glide.with(this));


        // Without subscriptions no billing manager exists, and the ad adapter is always built with
        // ads allowed.
        if(SettingsUtils.isSubscriptionEnabled()) {
            mBillingManager = new BillingManager(getActivity(), this, null);
        }
    }

    /**
     * Lets the adapter update its own dual layout, then sets the column count to match the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mAdapter != null) {
            mAdapter.configDual();
        }
        refreshDualPaneMode(newConfig);
    }

    /**
     * Gives two columns in landscape or when the is_dual resource is set. A portrait screen with
     * is_dual false gets one column.
     */
    private void refreshDualPaneMode(Configuration newConfig) {
        boolean isDual = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE 
                || getResources().getBoolean(R.bool.is_dual);
        if (mLayoutManager != null) {
            mLayoutManager.setSpanCount(isDual ? 2 : 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Initial columns come from is_dual, or from the is_landscape resource combined with the
        // "extended" list format. Example: is_dual false, landscape, format "compact" gives one
        // column here.
        boolean isDual = getResources().getBoolean(R.bool.is_dual);
        boolean isLand = getResources().getBoolean(R.bool.is_landscape);
        String listFormat = getActivity().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE).getString("list_format", "extended");
        boolean extendedList = listFormat.equals("extended");
        boolean shouldUpdatePostList = CommonFunctions.shouldUpdatePostList();
        // True only when the slug equals Config.ALL_POSTS. A null category or slug gives false.
        boolean all_posts = (clicked_cat == null || clicked_cat.getSlug() == null ? false : clicked_cat.getSlug().equals(Config.ALL_POSTS));
        if (!isDual) {
            isDual = isLand && extendedList;
        }
        View view = inflater.inflate(R.layout.fragment_grid_posts, container, false);
        txt_nothing = (TextView) view.findViewById(R.id.txt_no_result);
        loading_more = (ProgressBar) view.findViewById(R.id.loading_more);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.gridViewArticles);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.post_items_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        layout_loading = (LinearLayout) view.findViewById(R.id.layout_loading);
        swipe_to_refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        // Applies any text that setNothingText stored before this view existed.
        setNothingLabel();

        swipe_to_refresh.setOnRefreshListener(this.refreshListener);

        int columns = (isDual) ? 2 : 1;
        mLayoutManager = new CustomStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemViewCacheSize(5);

        // The listener object is created once and reused across view recreations. Wrapper
        // positions count ad rows, so a tap on an ad returns false. Other positions are mapped
        // back to list_posts indexes through getOriginalContentPosition.
        if (mRecyclerTouchListener == null) {
            mRecyclerTouchListener = new ListPostItemTouchListener(getActivity());
            mRecyclerTouchListener.setListener(new OnPostSelectedListener() {
                @Override
                public boolean onPostSelected(int position) {
                    // Scroll state is saved before opening an article so onResume can restore it
                    // on return.
                    recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();
                    // A position at or past the wrapper's item count opens nothing. With 12 items,
                    // a tap reported at position 12 returns false.
                    if (listPostAdapterWrapper.getItemCount() > position) {
                        if (listPostAdapterWrapper.isAdPosition(position)){return false;}
                        if (canOpen) {
                            int contentPosition = listPostAdapterWrapper.getOriginalContentPosition(position);
                            Intent myIntent = new Intent(getActivity(), ArticleActivity.class);
                            myIntent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, list_posts.get(contentPosition).id);
                            if (clicked_cat != null) {
                                myIntent.putExtra(ArticleActivity.EXTRA_CATEGORY_SLUG, clicked_cat.getSlug());
                            }
                            startActivity(myIntent);
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }

                }
            });
        }
        // Sets the span count again from orientation and is_dual only, without the list-format
        // rule. In landscape this gives two columns whatever the format.
        refreshDualPaneMode(getResources().getConfiguration());

        // With billing present, the wrapper is built through the billing manager's second callback
        // instead of at once.
        if (mBillingManager == null){
            refreshAdsAdapter(true);
        } else {
            mBillingManager.startServiceConnection(null, new Runnable() {
                @Override
                public void run() {
                    refreshAdsAdapter(true);
                }
            });
        }

        mRecyclerView.addOnItemTouchListener(mRecyclerTouchListener);
        // On the first load, shows the spinner if CommonFunctions reports that an update is due.
        if (firstPost) {
            if (shouldUpdatePostList) {
                showSwipeToRefresh();
            }
        }
        // Stops a load left over from an earlier view of this fragment before starting a new one.
        if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
            Log.d("Load_posts:", "canceled on load");
            loadMoreItemsThread.cancel(true);
        }

        // All posts shows stored posts right away. If an update is due, it fetches new data,
        // reloads, hides the spinner and records the update time.
        if (all_posts) {

            loadPosts();

            if (shouldUpdatePostList) {
                showSwipeToRefresh();
                // the other tabs' loads queue behind it, so that its clearing never removes what they stored
                new DataLoadingTask(DataLoadingTask.LoadingType.POSTS, new AllDataLoadingCallback() {
                    @Override
                    public void onLoadedSuccessfully() {
                        loadPosts();
                        hideSwipeToRefresh();
                        CommonFunctions.saveLastPostListUpdateTime();
                    }
                }).executeOnExecutor(executor != null ? executor : AsyncTask.SERIAL_EXECUTOR);
            }
        } else if (list_posts.isEmpty() && clicked_cat.getName() != null) {
            showSwipeToRefresh();
            loadMoreItemsThread = new LoadMoreListItems(
                    clicked_cat, getActivity(), null, swipe_to_refresh, firstPost, this);
            Log.d("AN536", "Adding category " + clicked_cat.getName() + " to " + (executor != null ? "Serial Executor" : "Parallel executor"));
            loadMoreItemsThread.executeOnExecutor(executor != null ? executor : AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            hideSwipeToRefresh();
        }
        // Done after both branches so later view recreations and refreshes pass false.
        firstPost = false;

        return view;
    }

    /**
     * Reads the ad settings and compares each one with the values from the last build. It rebuilds
     * the wrapper only when any differs, then always reattaches the wrapper's adapter. Example:
     * interval 5 then 5 with the same other values reuses the wrapper; allowAds changing from true
     * to false rebuilds it.
     */
    public void refreshAdsAdapter(boolean allowAds) {
        SharedPreferences settingsPrefs = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        String nativeAdId = settingsPrefs.getString("android_native_ad_unit_id", "");
        String nativeType = settingsPrefs.getString("android_native_ad_type", "");
        int adsRepeat = settingsPrefs.getInt("android_native_ad_interval", 5);
        int nativeHeight = settingsPrefs.getInt("android_native_ad_height", 0);
        boolean isLandscape = getResources().getBoolean(R.bool.is_landscape);
        String platform = settingsPrefs.getString("advertising_platform", "");

        boolean isOrientationChanged = !(this.isLandscape != null && this.isLandscape.equals(isLandscape));
        boolean isPlatformChanged = !(this.platform != null && this.platform.equals(platform));
        boolean isAdChanged = !(this.nativeAdId != null && this.nativeAdId.equals(nativeAdId));
        boolean isTypeChanged = !(this.nativeType != null && this.nativeType.equals(nativeType));
        boolean isRepeatChanged = !(this.adsRepeat != null && this.adsRepeat.equals(adsRepeat));
        boolean isHeightChanged = !(this.nativeHeight != null && this.nativeHeight.equals(nativeHeight));
        boolean isAllowAdsChanged = this.allowAds != allowAds;

        this.platform =  platform;
        this.isLandscape = isLandscape;
        this.nativeAdId = nativeAdId;
        this.nativeType = nativeType;
        this.adsRepeat = adsRepeat;
        this.nativeHeight = nativeHeight;
        this.allowAds = allowAds;

        if (isPlatformChanged || isOrientationChanged || isAdChanged || isTypeChanged || isRepeatChanged || isHeightChanged || isAllowAdsChanged) {

            // The wrapper gets is_dual alone, not the orientation rule used for the span count.
            Boolean isDual = getResources().getBoolean(R.bool.is_dual);
            listPostAdapterWrapper = ListPostAdapterWrapper.factory(platform, getActivity(), mAdapter, nativeAdId
                    , nativeType, adsRepeat, nativeHeight, isDual, admobNativeAdsLimit
                    , mRecyclerView.getPaddingLeft() + mRecyclerView.getPaddingRight(), allowAds);
        }
        if (mRecyclerView!=null){
            mRecyclerView.setAdapter(listPostAdapterWrapper.getmAdapter());
        }
    }

    /**
     * Removes the refresh listener and disables the gesture, so only code can start a reload from
     * now on.
     */
    public void disablePull() {
        swipe_to_refresh.setOnRefreshListener(null);
        swipe_to_refresh.setEnabled(false);
        hideSwipeToRefresh();
    }

    /**
     * Runs only when both the text and the view exist. The label stays hidden until a load finds
     * no posts.
     */
    private void setNothingLabel() {
        if (text_nothing != null && txt_nothing != null) {
            txt_nothing.setText(text_nothing);
            txt_nothing.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reconnects billing on each resume. The first Runnable queries purchases and the second
        // rebuilds the wrapper with ads allowed.
        if (mBillingManager != null) {
            mBillingManager.startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    mBillingManager.queryPurchases();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    refreshAdsAdapter(true);
                }
            });
        }  else {
            refreshAdsAdapter(true);
        }

        // Restores the scroll position saved when a post was opened.
        if (recyclerViewState != null) {
            mRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
        if (mAdapter != null) {
            mAdapter.startImagePreloading();
        }
        // A return from the background triggers the same full reload as a swipe.
        if (BaseApplication.wasInBackground) {
            onRefresh();
        }
        if (mRecyclerView!=null && listPostAdapterWrapper != null){
            mRecyclerView.setAdapter(listPostAdapterWrapper.getmAdapter());
        }
    }

    @Override
    public void onStart(){
        super.onStart();
        // The receiver is registered from onStart to onStop, so broadcasts sent while the fragment
        // is stopped are not received.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loadingPostsReceiver, new IntentFilter("downloading-posts"));
    }

    @Override
    public void onStop(){
        super.onStop();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loadingPostsReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            // Preloading stops while paused and starts again in onResume.
            mAdapter.cancelImagePreloading();
        }
    }

    @Override
    public void onDestroy() {
        // Frees the ad wrapper first, then notifies the attached adapter, clears the refresh
        // layout and stops any running load.
        if (listPostAdapterWrapper != null){
            listPostAdapterWrapper.release();
        }
        if (mRecyclerView!=null && mRecyclerView.getAdapter()!=null){
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        if (swipe_to_refresh != null) {
            swipe_to_refresh.removeAllViews();
            hideSwipeToRefresh();
        }

        if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
            loadMoreItemsThread.cancel(true);
        }
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loadingPostsReceiver);

        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Stops the load together with the view it writes into. onCreateView starts a new one when
        // needed.
        if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
            Log.d("Load_posts:", "canceled on load");
            loadMoreItemsThread.cancel(true);
        }
        super.onDestroyView();
    }

    /**
     * Can be called before the view exists. The text is kept and applied in onCreateView.
     */
    public void setNothingText(String text) {
        text_nothing = text;
        setNothingLabel();
    }

    /**
     * Each call creates a new paging scroll listener and reloads the category from storage. The
     * serial executor runs such loads one after another, in order.
     */
    public void loadPosts() {
        ListPostRecyclerScrollListener listener = new ListPostRecyclerScrollListener(getContext(), mLayoutManager, clicked_cat, loading_more, this);

        new ListPostLoaderTask(getContext(), list_posts, mAdapter, mRecyclerView, txt_nothing, listener).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, clicked_cat.getSlug());

    }

    /**
     * Shows search results in place of the category's posts. The running load is cancelled and
     * taps unlocked, since that task will not finish its work.
     */
    public void loadPosts(List<PostListItem> res, String searchTerm) {
        Log.i("frag","frag load");
        if (loadMoreItemsThread != null && !loadMoreItemsThread.isCancelled()) {
            Log.d("Load_posts:", "canceled on load");
            loadMoreItemsThread.cancel(true);
            unlockUI();
        }
        if (res != null) {
            // Only a non-empty result replaces the list contents. An empty or null result keeps
            // the old items but hides the list and shows the empty label.
            if (res.size() > 0) {
                list_posts.clear();
                list_posts.addAll(res);
                mRecyclerView.setVisibility(View.VISIBLE);
                txt_nothing.setVisibility(View.GONE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                txt_nothing.setVisibility(View.VISIBLE);
            }
        } else {
            mRecyclerView.setVisibility(View.GONE);
            txt_nothing.setVisibility(View.VISIBLE);
        }

        listPostAdapterWrapper.notifyDataSetChanged();

        // Removes the old scroll listener, then adds it back only for a search. The same term
        // reuses it; a new term builds one seeded with the current list size. Example: "cat" then
        // "cat" reuses it, then "dog" builds a new one.
        if (scrollListener != null) {
            mRecyclerView.removeOnScrollListener(scrollListener);
        }
        if (searchTerm != null) {
            if(scrollListener==null || !searchTerm.equals(this.searchTerm)) {
                scrollListener = new SearchPostRecyclerScrollListener(getContext(), mLayoutManager, searchTerm, loading_more, list_posts.size(), list_posts, mAdapter);
            }
            mRecyclerView.addOnScrollListener(scrollListener);
        }
        this.searchTerm = searchTerm;

        loading_more.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        hideSwipeToRefresh();    }

    /**
     * Hides both the list and the empty label while the spinner shows.
     */
    public void displayLoading() {
        mRecyclerView.setVisibility(View.GONE);
        txt_nothing.setVisibility(View.GONE);
        showSwipeToRefresh();
    }

    /**
     * Takes effect only for loads started after it is set, so it must be called before
     * onCreateView.
     */
    public void setExecutor(Executor executor){
        this.executor = executor;
    }

    @Override
    public void lockUI() {
        canOpen = false;
    }

    @Override
    public void unlockUI() {
        canOpen = true;
    }

    /**
     * Nothing to do here; ad state changes through onPurchasesUpdated and the connection
     * callbacks.
     */
    @Override
    public void onBillingClientSetupFinished() {
    }

    /**
     * Runs only while the fragment is attached, since it needs a context. The user counts as
     * subscribed if the stored flag says so or any purchase SKU equals the configured purchase id.
     * Ads stay allowed unless subscribed, or also when native ads in lists are turned on. Example:
     * subscribed with that setting off gives allowAds false.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (this.isAdded()) {
            MySharedPreferences mySharedPreferences = new MySharedPreferences(this.getContext());
            mySharedPreferences.setPreferencesSubscriptionOrderIdsFromPurchases(purchases);
            boolean subscribed = CommonFunctions.isSubscribed();
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(SettingsUtils.getPurchaseId())) {
                    subscribed = true;
                }
            }
            boolean adsActivated = CommonFunctions.isShowNativeAdsInList();
            boolean allowAds = !subscribed || adsActivated;
            refreshAdsAdapter(allowAds);
        }
    }

    /**
     * Posted to the layout's message queue, so the spinner is set on the main thread after any
     * pending layout pass.
     */
    private void showSwipeToRefresh() {
        swipe_to_refresh.post(new Runnable() {
            @Override
            public void run() {
                swipe_to_refresh.setRefreshing(true);
            }
        });
    }

    private void hideSwipeToRefresh() {
        swipe_to_refresh.setRefreshing(false);
    }
}
