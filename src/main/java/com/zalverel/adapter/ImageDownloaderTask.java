/*
 * Walks a list of post items on a background thread and, for each item that has a non-empty image
 * URL and no stored width or height, has Glide fetch the full-size bitmap so that its real
 * dimensions can be written to the posts table. A relative URL is made absolute with the root URL,
 * and the item's own field is overwritten. The database write happens in the Glide listener, not
 * in the loop, so it can finish after the loop has returned.
 */
package com.zalverel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalverel.object.PostListItem;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.utils.SettingsUtils;

import java.util.List;

/**
 * Produces no progress or result value; its only effect is the table updates made from the Glide
 * callbacks.
 */
class ImageDownloaderTask extends AsyncTask<Void, Void, Void> {
    private List<PostListItem> mDataset;
    private Context context;
    private RequestManager mGlide;

    public ImageDownloaderTask(Context context,
                               List<PostListItem> mDataset,
                               RequestManager mGlide) {
        this.mDataset = mDataset;
        this.context = context;
        this.mGlide = mGlide;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (int i = 0; i < mDataset.size(); i++) {
            final PostListItem post = mDataset.get(i);
            if (post != null) {
                // Both sizes zero marks an item whose size is unknown, so an item where only one
                // side is zero is skipped.
                if (post.image_height == 0 && post.image_width == 0 && !TextUtils.isEmpty(post.image_url)) {
                    if (post.image_url.startsWith("/")) {
                        post.image_url = SettingsUtils.getRootUrl() + post.image_url;
                    }
                    //noinspection ResourceType
                    mGlide.load(post.image_url)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new RequestListener<String, Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target,
                                                               boolean isFromMemoryCache, boolean isFirstResource) {
                                    if (bitmap != null) {
                                        PostsTable table = new PostsTable(context);
                                        table.open();
                                        // A new table is opened and closed for each loaded image,
                                        // keyed by the item's id captured from the loop.
                                        table.updateImageSize(post.id, bitmap.getWidth(), bitmap.getHeight());
                                        table.close();
                                        Log.d("IMAGEPRELOAD", post.image_url);
                                        Log.d("IMAGEPRELOAD", isFromMemoryCache ? "From memoryCache" : "");
                                    }
                                    // Returning false leaves Glide to finish the request with its
                                    // default handling.
                                    return false;
                                }

                                @Override
                                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                }
            }
            // Cancellation is checked only between items, so requests already started still
            // complete and still update the table.
            if (isCancelled()) {
                return null;
            }
        }
        return null;
    }
}
