package com.zalverel.activity;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zalverel.fragment.ArticleFragment;
import com.zalverel.object.Post;
import com.zalverel.tools.CommonFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArticlePagerAdapter extends FragmentStatePagerAdapter {

    private final List<Integer> postIds;
    private final ArticleActivity activity;
    private final SparseArray<ArticleFragment> fragments = new SparseArray<>();

    public ArticlePagerAdapter(List<Integer> postIds, ArticleActivity activity) {
        super(activity.getSupportFragmentManager());
        this.postIds = postIds != null ? new ArrayList<>(postIds) : new ArrayList<Integer>();
        this.activity = activity;
    }

    public ArticlePagerAdapter(int articleId, ArticleActivity activity) {
        this(Collections.singletonList(articleId), activity);
    }

    @Override
    public ArticleFragment getItem(int position) {
        ArticleFragment fragment = fragments.get(position);
        int postId = postIds.get(position);
        if (fragment == null || getPostId(fragment) != postId) {
            fragment = ArticleFragment.newInstance(postId);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // the fragment may also come back from the saved state, so cache what the pager really shows
        ArticleFragment fragment = (ArticleFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        if (fragment.getPost() == null) {
            fragment.loadPost(postIds.get(position));
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        int position = postIds.indexOf(getPostId((ArticleFragment) object));
        return fragments.get(position) == object ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return postIds.size();
    }

    public ArticleFragment getFragment(int position) {
        return getItem(position);
    }

    public Post getPost(int position) {
        if (position < 0 || position >= postIds.size()) {
            return null;
        }
        ArticleFragment fragment = fragments.get(position);
        if (fragment != null && fragment.getPost() != null) {
            return fragment.getPost();
        }
        return CommonFunctions.getPostFromDB(activity, postIds.get(position));
    }

    private int getPostId(ArticleFragment fragment) {
        return fragment.getArguments().getInt(ArticleFragment.ARG_ARTICLE_ID);
    }

    public void removePost(int postId) {
        int position = postIds.indexOf(postId);
        if (position != -1) {
            postIds.remove(position);
            notifyDataSetChanged();
        }
    }
}
