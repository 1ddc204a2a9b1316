/*
 * Binds post items to a RecyclerView in either a compact or an extended row layout, chosen once
 * from the stored preferences when the adapter is built. The constructor also reads which fields
 * to show and picks the Glide disk cache strategy, and configDual decides whether rows are laid
 * out at half the display width. Each bind recomputes the image width from the display, chooses
 * one of three Glide load paths (extended at the original aspect ratio, extended center-cropped,
 * compact with a crop transform) and shows or hides the date, comment count, custom field and
 * excerpt views. Image load failures are reported to Crashlytics with the requested size and URL.
 * The same item list is handed to ImageDownloaderTask for background size lookup, and
 * cancelImagePreloading needs startImagePreloading to have run first.
 */
package com.zalverel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.zalverel.android.amn.R;
import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;
import com.zalverel.object.WordpressDate;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.CropTransformation;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;

import java.util.List;
import java.util.Locale;

public class ListPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Matched against SettingsUtils.getDateType() to choose the date-time format over the plain
     * date string.
     */
    private static final String DATETIME = "datetime";
    boolean showDates;
    boolean showComments;
    boolean showCustom;
    boolean showExcerpt;
    boolean isDual;
    boolean isLandscape;
    boolean showExtended;
    private Context mContext;
    private List<PostListItem> mDataset;
    /**
     * Stays null until startImagePreloading is called.
     */
    private AsyncTask<Void, Void, Void> imagePreloaderTask;
    private RequestManager mGlide;
    /**
     * Shared by the layout listener in onCreateViewHolder and by every bind, which overwrites it
     * from the display width.
     */
    private int imageWidth;
    private int cropHeight = 0;
    /**
     * Set once in the constructor from originalSize and applied to every image request.
     */
    private DiskCacheStrategy strategy;
    private boolean originalSize = false;

    private final boolean cropFromTheTop;

    public ListPostsAdapter(Context context, List<PostListItem> mDataset, RequestManager mGlide) {
        this.mDataset = mDataset;
        this.mContext = context;
        this.mGlide = mGlide;
        SharedPreferences sp = context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        showDates = CommonFunctions.getBooleanPreference(sp, "enable_dates", true);
        showComments = CommonFunctions.getBooleanPreference(sp, "show_comments_count", false);
        showCustom = CommonFunctions.getBooleanPreference(sp, "show_custom_field", false);
        showExcerpt = CommonFunctions.getBooleanPreference(sp, "show_excerpts", false);
        // Any stored value other than "extended" selects the compact layout.
        showExtended = sp.getString("list_format", "extended")
                .equals("extended");
        originalSize = sp.getBoolean("original_size_image_list", false);
        cropFromTheTop = sp.getBoolean("AlignCompactImageTop", false);
        // With original-size images only the source data is cached on disk; otherwise both source
        // and transformed results are cached.
        if (originalSize) {
            strategy = DiskCacheStrategy.SOURCE;
        } else {
            strategy = DiskCacheStrategy.ALL;
        }
        configDual();
    }

    /**
     * Public so it can be rerun to reread the resource flags. A device that is not dual by
     * resource becomes dual only in landscape with the extended layout; for example is_dual false,
     * is_landscape true and extended rows give isDual true, while compact rows in landscape stay
     * single.
     */
    public void configDual() {
        isDual = mContext.getResources().getBoolean(R.bool.is_dual);
        isLandscape = mContext.getResources().getBoolean(R.bool.is_landscape);
        if (!isDual) {
            isDual = isLandscape && showExtended;
        }
    }

    /**
     * One holder type serves both layouts; the views marked nullable exist in only one of them, so
     * findViewById leaves them null in the other.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Nullable
        private View mContainer;
        public ImageView mImageArt;
        @Nullable
        private View mArticleTextContainer;
        public TextView mTitle;
        @Nullable
        public TextView excerpt;
        @Nullable
        public TextView mCustom1;
        public TextView mDate;
        public TextView mCommentsText;
        public ImageView mCommentsImage;
        public ViewGroup mCommentsAndDateLine;

        public ViewHolder(View v, boolean rtlTextEnabled) {
            super(v);
            mContainer = v.findViewById(R.id.article_list_item_compact_container);
            mImageArt = (ImageView) v.findViewById(R.id.img_art);
            mArticleTextContainer = v.findViewById(R.id.article_compact_text_container);
            mTitle = (TextView) v.findViewById(R.id.txt_title_art);
            excerpt = (TextView) v.findViewById(R.id.txt_excerpt);
            mCustom1 = (TextView) v.findViewById(R.id.txt_custom1);
            mDate = (TextView) v.findViewById(R.id.txt_date_art);
            mCommentsText = (TextView) v.findViewById(R.id.text_comments);
            mCommentsImage = (ImageView) v.findViewById(R.id.image_comments);
            mCommentsAndDateLine = (ViewGroup) v.findViewById(R.id.commentsLine);
            // Text direction is forced only on API 17 and later, where setTextDirection is
            // available.
            if (rtlTextEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                v.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                   int viewType) {
        View v;
        if (!showExtended) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.article_list_item_compact, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.article_list_item_extended, parent, false);
            // Once the row has a width and the parent's width differs from the stored imageWidth,
            // the row's width is stored and the listener removes itself; otherwise it keeps
            // running on later layout passes.
            v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (v.getWidth() > 0) {
                        if (parent.getWidth() != imageWidth) {
                            imageWidth = v.getWidth();
                            // Before API 16 the removal method has the older name
                            // removeGlobalOnLayoutListener.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            else
                                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
            });
        }
        // The right-to-left preference is reread for each new holder, so a change applies only to
        // holders created afterwards.
        boolean rtlTextEnabled = CommonFunctions.getBooleanPreference(mContext.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE), "rtl_text_enable", false);
        return new ViewHolder(v, rtlTextEnabled);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        // The listener only moves the ripple hotspot and toggles the pressed state; returning
        // false lets clicks and other touch handling still reach the row.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Event coordinates are relative to the view, so its left and top offsets are
                // added before they are passed on as the hotspot.
                final float x = event.getX() + view.getLeft();
                final float y = event.getY() + view.getTop();

                // Move the ripple hotspot to the touch point
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    holder.itemView.drawableHotspotChanged(x, y);

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        holder.itemView.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Fall through
                    case MotionEvent.ACTION_CANCEL:
                        holder.itemView.setPressed(false);
                        break;
                }

                return false;
            }
        });


        // The context is cast to Activity to read the display size, so the adapter must be built
        // with an Activity context.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        final int displayWidth = metrics.widthPixels;

        // In dual mode each image gets half the display width, e.g. a 1080 px display gives 540
        // px; otherwise it gets the full width.
        if (isDual) {
            imageWidth = displayWidth / 2;
        } else {
            imageWidth = displayWidth;
        }

        // A position past the end of the list binds the first item instead of throwing.
        if (position >= mDataset.size()) {
            position = 0;
        }
        final PostListItem article = mDataset.get(position);

        holder.mTitle.setText(article.title);

        Log.d("AN535", article.title);

        // Compact cards get a taller minimum height in dual mode (card height plus 15 dp) and the
        // half-height dimension otherwise.
        if (!showExtended) {
            if (isDual) {
                holder.mContainer.setMinimumHeight((int) mContext.getResources().getDimension(R.dimen.compact_card_height) + Utils.dpToPx(mContext, 15.0F));
            } else {
                holder.mContainer.setMinimumHeight((int) mContext.getResources().getDimension(R.dimen.compact_card_height_half));
            }

        }


        if (!TextUtils.isEmpty(article.image_url)) {
            holder.mImageArt.setVisibility(View.VISIBLE);
            // On tablets the crop height is the image width divided by a ratio read from a string
            // resource; for example a width of 540 with a divider of 1.5 gives 360. Phones use a
            // fixed integer resource.
            if (Utils.isTablet(mContext)) {
                cropHeight = (int) (imageWidth / Double.parseDouble(mContext.getResources().getString(R.string.tabletImageRatioDivider)));
            } else {
                cropHeight = mContext.getResources().getInteger(R.integer.imageMaxHeightPhone);
            }

            if (article.image_url.startsWith("/")) {
                article.image_url = SettingsUtils.getRootUrl() + article.image_url;
            }

            System.out.println("Prepare to load: " + article.image_url);
            // The extended path is taken only once a positive width is known; in the extended
            // layout a zero width falls through to the compact crop branch.
            if (showExtended && imageWidth > 0) {
                // Missing sizes are filled with the row width and a default height and written
                // back into the shared item. This keeps the ratio below from dividing by zero, and
                // the preloader, which only handles items whose sizes are both zero, will then
                // skip this item.
                if (article.image_width == 0) {
                    article.image_width = imageWidth;
                }
                if (article.image_height == 0) {
                    // Some default height
                    article.image_height = mContext.getResources().getInteger(R.integer.header_img_height);
                }

                DrawableRequestBuilder<String> request;
                if (originalSize) {
                    // The view height keeps the stored aspect ratio; for example a stored 800×600
                    // image shown at 1080 px wide gives a ratio of 0.75 and a height of 810.
                    final double ratio = (double) article.image_height / article.image_width;
                    final int imageHeight = (int) (imageWidth * ratio);
                    final String url = article.image_url;
                    request = mGlide.load(article.image_url)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    Crashlytics.logException(new RuntimeException(String.format(Locale.ROOT, "onException(%s, %s, %s, %s), imageSize(%d, %d), showExtended = %s, originalSize = %s, url = %s",
                                            e, model, target, isFirstResource, imageWidth, imageHeight, "true", "true", url), e));
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .dontAnimate()
                            .diskCacheStrategy(strategy);
                    // The ImageView is sized before the load starts, so the row has its final
                    // height before the bitmap arrives.
                    holder.mImageArt.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
                } else {
                    final String url = article.image_url;
                    request = mGlide.load(article.image_url)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    // The reported height is the standard phone height used for
                                    // the view below, and the flags are written as literal strings
                                    // that match this branch.
                                    Crashlytics.logException(new RuntimeException(String.format(Locale.ROOT, "onException(%s, %s, %s, %s), imageSize(%d, %d), showExtended = %s, originalSize = %s, url = %s",
                                            e, model, target, isFirstResource, imageWidth, mContext.getResources().getInteger(R.integer.imageStandardHeightPhone), "true", "false", url), e));
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .dontAnimate()
                            .diskCacheStrategy(strategy)
                            .centerCrop();
                    // Without the original-size option the image gets a fixed height and
                    // centerCrop fills that box, whatever the source's aspect ratio.
                    holder.mImageArt.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, mContext.getResources().getInteger(R.integer.imageStandardHeightPhone)));
                }
                // Loading into the recycled ImageView replaces any request still pending on it
                // from an earlier bind.
                request.into(holder.mImageArt);

            } else {
                // Compact images are cropped to the card's image width and full card height,
                // anchored at the top or the center according to the preference read in the
                // constructor.
                int compactImgCropWidth = mContext.getResources().getDimensionPixelSize(R.dimen.compact_card_image_width);
                int compactImgCropHeight = mContext.getResources().getDimensionPixelSize(R.dimen.compact_card_height);
                CropTransformation.CropType cropType = cropFromTheTop ? CropTransformation.CropType.TOP : CropTransformation.CropType.CENTER;
                final String url = article.image_url;

                mGlide.load(article.image_url)
                        .dontAnimate()
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                Crashlytics.logException(new RuntimeException(String.format(Locale.ROOT, "onException(%s, %s, %s, %s), imageSize(%d, %d), showExtended = %s, originalSize = %s, url = %s",
                                        e, model, target, isFirstResource, compactImgCropWidth, compactImgCropHeight, "false", "" + originalSize, url), e));
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .diskCacheStrategy(strategy)
                        .bitmapTransform(new CropTransformation(mContext, compactImgCropWidth, compactImgCropHeight, cropType))
                        .into(holder.mImageArt);
            }
        } else {
            // The drawable is cleared as well, so a recycled holder does not keep the previous
            // item's image.
            holder.mImageArt.setVisibility(View.GONE);
            holder.mImageArt.setImageDrawable(null);
        }

        if (showDates && article.date != null) {
            if (SettingsUtils.getDateType().equals(DATETIME)) {
                holder.mDate.setText(WordpressDate.getInstance().parse(article.date));
            } else {
                holder.mDate.setText(Post.getDateString(article.date));
            }

        } else {
            // A single space is set instead of clearing the text, including when dates are on but
            // the item has no date.
            holder.mDate.setText(" ");
        }
        int comments_count = article.comments_count;
        // The count is shown only when it is positive and the comments-count preference allows it.
        if (comments_count > 0 && MySharedPreferences.willShowCommentsCount(mContext)) {
            holder.mCommentsText.setText(Integer.toString(comments_count));
            holder.mCommentsImage.setVisibility(View.VISIBLE);
            holder.mCommentsText.setVisibility(View.VISIBLE);
        } else {
            holder.mCommentsImage.setVisibility(View.GONE);
            holder.mCommentsText.setVisibility(View.GONE);
        }

        // The date-and-comments line is hidden only when dates are off and no count is shown; with
        // dates on it stays visible even if the date is blank.
        if (!showDates && !(comments_count > 0 && MySharedPreferences.willShowCommentsCount(mContext))) {
            holder.mCommentsAndDateLine.setVisibility(View.GONE);
        } else {
            holder.mCommentsAndDateLine.setVisibility(View.VISIBLE);
        }

        // The custom field must be non-empty and enabled; otherwise it is hidden, provided this
        // layout contains it.
        if (article.custom1 != null && showCustom && !TextUtils.isEmpty(article.custom1)) {
            Log.d("AN535", article.custom1);
            holder.mCustom1.setVisibility(View.VISIBLE);
            holder.mCustom1.setText(article.custom1);
        } else {
            if (holder.mCustom1 != null) {
                holder.mCustom1.setVisibility(View.GONE);
            }
        }

        // Excerpt views are touched only when the inflated layout has one.
        if (showExcerpt && (!TextUtils.isEmpty(article.excerpt))) {
            if (holder.excerpt != null) {
                holder.excerpt.setText(article.excerpt);
                holder.excerpt.setVisibility(View.VISIBLE);
            }
        } else {
            if (holder.excerpt != null) {
                holder.excerpt.setVisibility(View.GONE);
            }
        }
    }

    public void cancelImagePreloading() {
        // Interrupts the running task; because the task checks for cancellation between items,
        // loads it has already started still finish.
        imagePreloaderTask.cancel(true);
    }

    public void startImagePreloading() {
        // A new task is built on each call over the same item list, and it runs on the thread pool
        // executor rather than the default serial one.
        imagePreloaderTask = new ImageDownloaderTask(mContext, mDataset, mGlide);
        imagePreloaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so items the caller adds to it are picked
        // up on the next layout.
        return mDataset.size();
    }
}
