/*
 * Holds one post, built either from an org.json object or from a SQLite cursor row plus a lookup
 * in the posts-categories table. The JSON path parses the nested image, video and category arrays
 * with a Gson instance that has custom Date, Image.ImageStructure and Video adapters. Both paths
 * parse the stored date text with getDateFromRawValue. Parse failures are logged rather than
 * thrown, so callers can receive a partly filled Post.
 */
package com.zalverel.object;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.sqlite.PostsCategoriesTable;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Post implements Serializable {

    public static class POST_FIELDS {

        public static String TITLE = "title";
        public static String CONTENT = "content";
        public static String AUTHOR = "author";
        public static String DATE = "date";
        public static String PERMALINK = "permalink";
        public static String POST_ID = "post_id";
        public static String POST_TYPE = "post_type";
        public static String IMAGES = "images";
        public static String VIDEOS = "videos";
        public static String COMMENTS_COUNT = "comments-count";
        public static String CUSTOM1 = "custom1";
        public static String EXCERPT = "excerpt";
        public static String CATEGORIES = "categories";
        public static String STICKY = "sticky";
    }

    @SerializedName("post_id")
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("author")
    public User author;
    @SerializedName("date")
    public Date date;
    @SerializedName("permalink")
    public String url;
    @SerializedName("post_type")
    public String type;
    @SerializedName("images")
    public List<Image> list_images;
    @SerializedName("videos")
    public List<Video> list_videos;
    /**
     * Transient, so Java serialization and Gson both skip it; every constructor leaves it false
     * and only setIs_favorite changes it.
     */
    public transient boolean is_favorite;
    @SerializedName("categories")
    public List<PostCategory> list_categories;
    @SerializedName("comments-count")
    public int comments_count;
    @SerializedName("custom1")
    public String custom1;
    @SerializedName("excerpt")
    public String excerpt;
    /**
     * No constructor here sets this; it is filled only when Gson deserializes a Post directly, as
     * PostsResponseObject does.
     */
    @SerializedName("featured_image")
    public Image featuredImage;
    @SerializedName("sticky")
    public boolean sticky;

    public Post() {
        System.out.println("");
    }

    public Post(JSONObject json) {
        Gson gson = new GsonBuilder()
                .registerTypeHierarchyAdapter(Date.class, new DateDeserializer())
                .registerTypeHierarchyAdapter(Image.ImageStructure.class, new ImageDeserializer())
                .registerTypeHierarchyAdapter(Video.class, new VideoDeserializer())
                .create();
        // getString and getJSONObject throw when a key is missing, and the throw skips every later
        // assignment: a missing "images" key leaves videos, categories, custom1, excerpt and
        // sticky at null or false.
        try {
            title = json.getString(POST_FIELDS.TITLE);
            content = json.getString(POST_FIELDS.CONTENT);
            author = new User(json.getJSONObject(POST_FIELDS.AUTHOR));
            url = json.getString(POST_FIELDS.PERMALINK);
            is_favorite = false;
            try {
                comments_count = json.getInt(POST_FIELDS.COMMENTS_COUNT);
            } catch (JSONException e) {
                e.printStackTrace();
                comments_count = 0;
            }
            
            try {
                // optInt already yields 0 when post_id is missing or not numeric, so a post
                // without an id still parses.
                id = json.optInt(POST_FIELDS.POST_ID);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                id = 0;
            }

            type = json.optString(POST_FIELDS.POST_TYPE);

            // A malformed date string leaves date null; a missing key throws and aborts the rest.
            date = getDateFromRawValue(json.getString(POST_FIELDS.DATE));

            // getString on an array value returns its JSON text, which Gson then parses as a list
            // of Image objects through the registered adapters.
            list_images = gson.fromJson(json.getString(POST_FIELDS.IMAGES), new TypeToken<ArrayList<Image>>() {}.getType());

            list_videos = gson.fromJson(json.getString(POST_FIELDS.VIDEOS), new TypeToken<ArrayList<Video>>() {}.getType());

            Type catListType = new TypeToken<ArrayList<PostCategory>>(){}.getType();
            list_categories = gson.fromJson(json.getString(POST_FIELDS.CATEGORIES), catListType);

            // The "" fallback keeps custom1 and excerpt non-null whenever parsing reaches here.
            custom1 = json.optString(POST_FIELDS.CUSTOM1, "");

            excerpt = json.optString(POST_FIELDS.EXCERPT, "");
            
            sticky = json.optBoolean(POST_FIELDS.STICKY);

        } catch (JSONException e) {
            // Errors go to Crashlytics and logcat and the constructor still returns, so fields not
            // yet reached stay null, 0 or false.
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("PARSING_POST", "Error parsing data for post " + e.toString());
        }
    }

    /**
     * Reads columns by fixed index: 1 id, 2 title, 3 content, 4 encoded author, 5 url, 6 date
     * text, 7-9 image url, width, height, 10 sticky, 14 comments count, 16 custom1, 17 excerpt, 18
     * type. The cursor must already be on a row; videos and featuredImage are not restored.
     */
    public Post(Cursor crs, Context context) {
        id = crs.getInt(1);
        title = crs.getString(2);
        content = crs.getString(3);
        url = crs.getString(5);
        is_favorite = false;
        comments_count = crs.getInt(14);
        custom1 = crs.getString(16);
        excerpt = crs.getString(17);
        // sticky is stored as an integer and only 1 counts as true.
        sticky = crs.getInt(10) == 1;
        date = getDateFromRawValue(crs.getString(6));

        author = User.decodeForSQLite(crs.getString(4));
        type = crs.getString(18);

        String img_url = crs.getString(7);
        int img_width = crs.getInt(8);
        int img_height = crs.getInt(9);
        // One image is stored per row; an empty url leaves list_images null, not empty.
        if (!"".equals(img_url)) {
            list_images = new ArrayList<Image>();
            list_images.add(new Image(img_url, img_width, img_height));
        }

        list_categories = new ArrayList<PostCategory>();
        // Categories come from a separate table keyed by post id, so id must be read first; the
        // table is opened for this one query.
        PostsCategoriesTable post_categories = new PostsCategoriesTable(context);
        post_categories.open();
        list_categories = post_categories.getForPostId(id);
        post_categories.close();

    }

    /**
     * True only for the exact value "post"; null or the "" from a missing JSON key gives false.
     */
    public boolean isPostType(){
        return type != null && type.equals("post");
    }

    /**
     * Parses yyyy-MM-dd kk:mm:ss text in the device's default time zone. A ParseException is
     * logged and yields null, while a null rawValue is not caught, as the throws clause declares.
     */
    public static Date getDateFromRawValue(String rawValue) throws NullPointerException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
        Date d = null;
        try {
            d = format.parse(rawValue);
        } catch (ParseException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return d;
    }

    //set date to show
    public static String getDateString(Date date) {
        // Returns "" for a null date. Years and months below are calendar-field differences, while
        // minutes through weeks are whole elapsed units, floored by integer division.
        String r = "";

        if (date != null) {

            Date now = new Date();

            Calendar cal_new = new GregorianCalendar();
            cal_new.setTime(date);
            Calendar cal_now = new GregorianCalendar();
            cal_now.setTime(now);

            long years = cal_now.get(Calendar.YEAR) - cal_new.get(Calendar.YEAR);
            long months = cal_now.get(Calendar.MONTH) - cal_new.get(Calendar.MONTH) + (years * 12);

            long diff = now.getTime() - date.getTime();

            long minutes = diff / 60000;
            long hours = diff / 3600000;
            // 86,400,000 ms per day and 604,800,000 per week both fit in an int, so these products
            // do not overflow.
            long days = diff / (3600000 * 24);
            long weeks = diff / (3600000 * 24 * 7);

            // Only a future date gives negative minutes and the absolute dd/MM/yy form. Example: a
            // date on the last day of December seen two days later gives years 1, months 0 - 11 +
            // 12 = 1, days 2, weeks 0. Every earlier branch fails, and days > 1 returns the
            // days-ago string with 2.
            if (minutes < 0) {
                SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH); // Date format
                r= dateformat.format(date);
            }else if (years > 1) {
                // Each plural resource carries an "_X_" placeholder that is replaced with the
                // count.
                r= BaseApplication.getContext().getString(R.string.years_ago).replace("_X_", years + "");
            } else if (years == 1 && months >= 12) {
                r= BaseApplication.getContext().getString(R.string.one_year_ago);
            } else if (months > 1) {
                r= BaseApplication.getContext().getString(R.string.months_ago).replace("_X_", months + "");
            } else if (months == 1 && weeks != 1 && days > 30) {
                r= BaseApplication.getContext().getString(R.string.one_month_ago);
            } else if (weeks > 1) {
                r= BaseApplication.getContext().getString(R.string.weeks_ago).replace("_X_", weeks + "");
            } else if (weeks == 1 && days >= 7) {
                r= BaseApplication.getContext().getString(R.string.one_week_ago);
            } else if (days > 1) {
                r= BaseApplication.getContext().getString(R.string.days_ago).replace("_X_", days + "");
            } else if (days == 1 && hours >= 24) {
                r= BaseApplication.getContext().getString(R.string.one_day_ago);
            } else if (hours > 1) {
                r= BaseApplication.getContext().getString(R.string.hours_ago).replace("_X_", hours + "");
            } else if (hours == 1 && minutes >= 60) {
                r= BaseApplication.getContext().getString(R.string.one_hour_ago);
            } else if (minutes > 1) {
                r= BaseApplication.getContext().getString(R.string.minutes_ago).replace("_X_", minutes + "");
            } else
                r= BaseApplication.getContext().getString(R.string.one_minute_ago);

        }

        return r;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
    public String getStr_date() {
        return getDateString(date);
    }

    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public List<PostCategory> getList_categories() {
        return list_categories;
    }

    public void setList_categories(List<PostCategory> list_categories) {
        this.list_categories = list_categories;
    }

    public String getCustom1() {
        return custom1;
    }

    public void setCustom1(String custom1) {
        this.custom1 = custom1;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public Boolean getSticky() {
        return sticky;
    }

    public List<Image> getList_images() {
        return list_images;
    }

    public void setList_images(List<Image> list_images) {
        this.list_images = list_images;
    }

    @Override
    public String toString() {
        return "Post [id=" + id + ", title=" + title + ", content=" + content + ", author=" + author + ", date=" + date
                + ", list_comments=" + list_categories + ", is_favorite=" + is_favorite + ", url=" + url
                + ", comments_count=" + comments_count + "]";
    }

}
