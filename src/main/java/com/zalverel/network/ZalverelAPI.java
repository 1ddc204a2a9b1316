/*
 * Fetches posts, category and page menus, permalink lookups, comments and the plugin version from
 * a WordPress plugin's HTTP endpoints, and posts comments to it. Every request first rebuilds the
 * shared retrofit field with a base URL, taken from SettingsUtils or split off the given URL, then
 * creates an adapter interface and runs the call synchronously, so callers block until it
 * finishes. Post lists are decoded by a Gson instance with lenient number adapters. Other
 * responses come back as strings and are parsed with org.json into Post, Category, Page and URL
 * objects. Permalink results are also written to PostsTable.
 */
package com.zalverel.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Comment;
import com.zalverel.object.DateDeserializer;
import com.zalverel.object.DownloadedCategoryPage;
import com.zalverel.object.Image;
import com.zalverel.object.ImageDeserializer;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.object.PostsResponseObject;
import com.zalverel.object.Video;
import com.zalverel.object.VideoDeserializer;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.LoggingInterceptor;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ZalverelAPI {
    private static final String USER_AGENT = "User-Agent";
    /**
     * Shared by every Retrofit instance that initializeRetrofit builds, so cookies, timeouts and
     * interceptors carry over from one request to the next.
     */
    private OkHttpClient httpClient;
    X509TrustManager x509TrustManager;
    /**
     * Replaced before each request, so it holds the base URL of the most recent call;
     * retrofit.create must come after initializeRetrofit within the same method.
     */
    private Retrofit retrofit;
    /**
     * Serves as the Retrofit converter and is also called directly in getPostsResult to decode
     * error bodies, so both paths apply the same custom adapters.
     */
    private Gson postsGsonDeserializer;

    /**
     * Reads through nextString, which in Gson also accepts a JSON number. So "3.5" and 3.5 both
     * give 3.5, "" gives 0.0, and text such as "n/a" raises a JsonSyntaxException that wraps the
     * NumberFormatException.
     */
    public class DoubleTypeAdapter extends TypeAdapter<Double> {
        /**
         * Writes null as JSON null and any other value as a JSON number.
         */
        public void write(JsonWriter out,  Double value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }
        public Double read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                String stringValue = in.nextString();
                // A blank string decodes as zero instead of failing to parse.
                if ("".equals(stringValue)) {
                    return 0d;
                }
                return Double.parseDouble(stringValue);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }
    /**
     * Works like DoubleTypeAdapter but uses parseInt. So "12" gives 12, "" gives 0, and "1.5"
     * throws, because parseInt rejects decimals. getPostsResult turns that exception into a
     * successful result with a null list.
     */
    public class IntegerTypeAdapter extends TypeAdapter<Number> {
        public void write(JsonWriter out, Number value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.value(value);
        }
        public Number read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                String stringValue = in.nextString();
                if ("".equals(stringValue)) {
                    return 0;
                }
                return Integer.parseInt(stringValue);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
    }

    /**
     * Key names read from responses parsed with org.json.
     */
    public static class JSON_FIELDS {
        public static String POSTS = "posts";
        public static String CATEGORIES = "categories";
        public static String PAGES = "pages";
        public static String URLS = "urls";
        public static String APP_MENU = "app_menu";
        public static String CHILDREN = "children";
    }

    /**
     * Parameter names sent in request query strings or form bodies.
     */
    public static class HTTP_PARAMS {
        public static String CATEGORY = "category";
        public static String CATEGORY_ID="category_id";
        public static String AUTHOR = "author";
        public static String EMAIL = "email";
        public static String COMMENT = "comment";
        public static String COMMENT_POST_ID = "comment_post_ID";
        public static String PLATFORM = "platform";
        public static String SEARCH = "search";
        public static String OFFSET = "offset";
        public static String POST_ID = "post_id";
    }

    /**
     * Returns the Content-Type header of the resource, or null on any failure, including a
     * malformed URL or a network error.
     */
    public String getContentType(String input) {
        String result = null;
        try {
            URL url;
            if (!input.contains("http")) {
                String rootUrl = SettingsUtils.getRootUrl();
                url = new URL(rootUrl);
                input = url.getProtocol() + "://" + input;
            }
            url = new URL(input);
            URLConnection connection;
            // openConnection does not connect. getContentType opens the connection and reads the
            // response headers.
            connection = url.openConnection();
            result = connection.getContentType();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("HTTP", "Error in http connection " + e.toString());
        }
        return result;
    }

    /**
     * Sends data as form fields in a POST to the URL's path and keeps the URL's own query string
     * as query parameters. A null data map becomes an empty one. Returns the body text.
     */
    public String postDataToWordpress(String url, Map<String, String> data) throws IOException {
        if (data == null) {
            data = new HashMap<>();
        }
        Map<String, String> queryParams = getQueryParamsMap(url);
        // getQueryParamsMap must run first, because it rebuilds retrofit with this URL's base.
        WordpressPostReqAdapter postReqAdapter = retrofit.create(WordpressPostReqAdapter.class);
        Call<ResponseBody> call = postReqAdapter.postDataAndGetRawResponse(data, queryParams);
        return getResponseString(call);
    }

    /**
     * Sends the URL's own query parameters and the data map, both as query parameters of a GET.
     */
    public String getRawDataFromWordPress(String url, Map<String, String> data) throws IOException {
        if (data == null) {
            data = new HashMap<>();
        }
        Map<String, String> queryParams = getQueryParamsMap(url);
        WordpressPostReqAdapter postReqAdapter = retrofit.create(WordpressPostReqAdapter.class);
        Call<ResponseBody> call = postReqAdapter.getRawResponse(data, queryParams);
        return getResponseString(call);
    }

    /**
     * Retrofit leaves body() null for a non-2xx status, so an error response yields "" and not the
     * error text. string() reads the whole body and closes it.
     */
    private String getResponseString(Call<ResponseBody> call) throws IOException {
        retrofit2.Response<ResponseBody> response = call.execute();
        ResponseBody body = response.body();
        return body != null ? body.string() : "";
    }

    /**
     * Splits a query string into a map, for example "a=1&b=2" into {a=1, b=2}. Values are not
     * URL-decoded, and a repeated name keeps its last value. Each pair needs an "=". A bare name,
     * or an empty query, makes split return one element, and index 1 throws
     * ArrayIndexOutOfBoundsException. A value that contains "=" is cut at it, so "x=a=b" stores
     * "a".
     */
    public static Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            String name = param.split("=")[0];
            String value = param.split("=")[1];
            map.put(name, value);
        }
        return map;
    }

    /**
     * The query is taken after the last "?" and the path before the first "?". For example,
     * "base?a=1" rebuilds retrofit on "base/" and returns {a=1}. A URL without "?" becomes the
     * base itself and returns an empty map.
     */
    private Map<String, String> getQueryParamsMap(String url) {
        Map<String, String> queryParams = new HashMap<>();
        if (url.contains("?")) {
            queryParams = getQueryMap(url.substring(url.lastIndexOf("?") + 1, url.length()));
            url = url.substring(0, url.indexOf("?"));
        }
        initializeRetrofit(url+"/");
        return queryParams;
    }

    /**
     * Builds the HTTP client with two-minute connect, write and read timeouts, a cookie jar, a
     * User-Agent interceptor followed by LoggingInterceptor, and then the Gson instance shared by
     * all decoding.
     */
    public ZalverelAPI() {
        // Create a trust manager that does not validate certificate chains
        x509TrustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        };
        // Captures the default CookieHandler installed when this object is built, and every
        // rebuilt Retrofit shares it.
        JavaNetCookieJar cookieJar = new JavaNetCookieJar(CookieHandler.getDefault());
        httpClient = new OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES).cookieJar(cookieJar)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header() replaces any User-Agent, and addHeader() then appends a second
                        // one, so the request carries both values.
                        Request requestWithCustomHeader = chain.request().newBuilder()
                                .header(USER_AGENT, "zalverel-news")
                                .addHeader(USER_AGENT, "Zalverel")
                                .build();
                        return chain.proceed(requestWithCustomHeader);
                    }
                })
                .addInterceptor(new LoggingInterceptor())
                .build();
        // The hierarchy adapters also cover subclasses of Date, ImageStructure and Video. The
        // Integer and Double adapters cover only boxed fields; primitive int and double fields
        // keep Gson's built-in handling.
        postsGsonDeserializer = new GsonBuilder()
                .registerTypeHierarchyAdapter(Date.class, new DateDeserializer())
                .registerTypeHierarchyAdapter(Image.ImageStructure.class, new ImageDeserializer())
                .registerTypeHierarchyAdapter(Video.class, new VideoDeserializer())
                .registerTypeAdapter(Integer.class, new IntegerTypeAdapter())
                .registerTypeAdapter(Double.class, new DoubleTypeAdapter())
                .create();
    }

    /**
     * Result of a permalink lookup: the parsed posts, the id and type of the last post parsed, and
     * the whole JSON object.
     */
    public static class permalinkResponse {
        public List<Post> posts;
        public int ID;
        public String type;
        public JSONObject result;
    }

    /**
     * Fetches the raw permalink response, parses its "posts" array into Post objects and saves
     * them to the local table. Returns null if the fetch or the JSON parsing fails.
     */
    public permalinkResponse getPostFromUrlRetrofit(String permalink) {
        permalinkResponse response = new permalinkResponse();
        JSONArray jsonArrayPosts = null;
        List<Post> posts = new ArrayList<>();
        String data = getPostsForPermalinkRetrofit(permalink);
        if (Config.LOG_API_RESPONSES && data != null)
        {
            Log.i("RESPONSE: ", data);
        }
        try {
            if (data == null) {
                // A failed fetch becomes a JSONException, so the same catch logs it and returns
                // null.
                throw new JSONException("null result from server");
            }
            JSONObject result = new JSONObject(data);
            jsonArrayPosts = result.getJSONArray(JSON_FIELDS.POSTS);
            Log.i("PARSING", "Start to parse data for " + (jsonArrayPosts.length() + 1) + " posts");

            Post post;
            for (int i = 0; i < jsonArrayPosts.length(); i++) {
                post = new Post(jsonArrayPosts.getJSONObject(i));
                posts.add(post);
                Log.i("PARSING", "Post parsed #" + (i + 1));
                // These fields are overwritten on each pass, so they end with the last post's
                // values. With an empty array they stay 0 and null.
                response.ID = post.id;
                response.type = post.type;
            }
            response.result = result;
            response.posts = posts;

            // The table is opened only when there is something to store and is closed after every
            // post has been passed to insertPostWithCheck.
            if (response.posts.size() > 0) {
                PostsTable table = new PostsTable(BaseApplication.getContext());
                table.open();
                for (int i = 0; i < response.posts.size(); i++) {
                    table.insertPostWithCheck(response.posts.get(i), null);
                }
                table.close();
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
            Log.e("PARSING", "Error parsing data " + e.toString());
            return null;
        }
        return response;
    }

    /**
     * Requests the default post list. It adds the category filter resource as "categories" when a
     * filter is set, and adds the offset only when one is given. Returns null posts when the
     * request succeeds without a usable list.
     */
    public List<Post> getAllPosts(Context context, Integer offset) throws IOException {

        String category_filter;
        Map<String, String> params = getDefaultParamsHashMap();
        if (CommonFunctions.isCategoryFilterSet(context)) {
            category_filter = context.getResources().getString(R.string.category_filter);
            params.put("categories", category_filter);
        }

        if (offset != null) {
            params.put(HTTP_PARAMS.OFFSET, offset.toString());
        }
        return getPostsResult(params).getPosts();
    }

    /**
     * Requests the posts URL with category_id, the platform and allow_lazy=false. It expects
     * posts[0] to hold a category-page object and parses that into a DownloadedCategoryPage built
     * around cp. Parse errors are only logged, and the method returns the cp passed in, not the
     * wrapper with its failed flag.
     */
    public CategoryPage getCategory(Context c, int categoryId, CategoryPage cp) throws IOException {
        String url = SettingsUtils.getPostsUrl() + "?zalverel=true";
        String jsonData = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put(HTTP_PARAMS.CATEGORY_ID, "" + categoryId);
        params.put(HTTP_PARAMS.PLATFORM, "android");
        params.put("allow_lazy", "false");

        jsonData = getRawDataFromWordPress(url, params);
        DownloadedCategoryPage temp = new DownloadedCategoryPage(cp);
        try {
            JSONObject json = new JSONObject(jsonData);
            // An empty posts array or an empty body throws JSONException here, which the catch
            // below handles.
            parseCategoryPage(c, json.getJSONArray(JSON_FIELDS.POSTS).get(0).toString(), temp);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("PARSING", "Error parsing data ", e);
        }
        return cp;
    }

    /**
     * Does the same posts[0] parsing as the network overload, but on JSON the caller already
     * holds, with no request.
     */
    public CategoryPage getCategory(Context c, String jsonData, CategoryPage cp) {
        try {
            JSONObject json = new JSONObject(jsonData);
            DownloadedCategoryPage temp = new DownloadedCategoryPage(cp);
            parseCategoryPage(c, json.getJSONArray(JSON_FIELDS.POSTS).get(0).toString(), temp);
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            Log.e("PARSING", "Error parsing data ", e);
        }
        return cp;
    }

    /**
     * Fetches the categories URL with no extra parameters and parses the whole body, not posts[0].
     * It returns the wrapper, so callers can check its failed flag.
     */
    public DownloadedCategoryPage getAllCategoriesPages(Context context, CategoryPage cp) throws IOException {
        Log.i("log_tag", "Retrieving categories and pages from Wordpress");
        //get json data from server
        String url = SettingsUtils.getCategoriesUrl();
        DownloadedCategoryPage temp = new DownloadedCategoryPage(cp);
        String jsonData = getRawDataFromWordPress(url, null);
        parseCategoryPage(context, jsonData, temp);
        return temp;
    }

    /**
     * Fills the wrapper's category, page and URL lists from a menu JSON object and sets failed on
     * any parse error.
     */
    private void parseCategoryPage(Context context, String jsonData, DownloadedCategoryPage temp) {
        // Null input leaves the wrapper untouched, and the failed flag stays unset.
        if (jsonData == null) {
            return;
        }
        try {
            Log.d("PARSING", "Data: " + jsonData);

            JSONObject result = new JSONObject(jsonData);
            // The categories array is required. If it is missing, the JSONException goes to the
            // outer catch, which sets failed and skips pages and URLs.
            JSONArray jsonArray = result.getJSONArray(ZalverelAPI.JSON_FIELDS.CATEGORIES);

            Category cat;
            for (int i = 0; i < jsonArray.length(); i++) {
                cat = null;
                // Each item has its own try, so one bad category sets failed while the rest are
                // still added.
                try {
                    cat = new Category(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    Log.e("PARSING CATEGORY", "Error parsing data for category " + e.toString());
                    temp.setFailed(true);
                }
                // Only categories that pass the app's category filter are added, each tagged as a
                // menu entry.
                if (cat != null && CommonFunctions.isCategoryInFilter(context, cat)) {
                    cat.setList_type(com.zalverel.object.Category.CATEGORY_FIELDS.LIST_TYPE_MENU);
                    temp.getCategoryPage().getList_categories().add(cat);
                }
            }

            Log.i("PARSING", "Start to parse data for pages");

            JSONArray jsonArrayPages = result.getJSONArray(ZalverelAPI.JSON_FIELDS.PAGES);

            Page pg;
            int added = 0;
            for (int i = 0; i < jsonArrayPages.length(); i++) {
                pg = null;
                try {
                    pg = new Page(jsonArrayPages.getJSONObject(i));
                } catch (JSONException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    Log.e("PARSING PAGE", "Error parsing data for page " + e.toString());
                    temp.setFailed(true);
                }
                // Pages whose title is null, empty or the literal text "null" are skipped.
                if (pg != null && pg.getTitle() != null && !pg.getTitle().equals("") && !pg.getTitle().equals("null")) {
                    pg.setList_type(Page.POST_FIELDS.LIST_TYPE_MENU);
                    // Inserting at added++ puts the pages at the front in server order, ahead of
                    // existing entries. For example, [X] plus pages A and B gives [A, B, X].
                    temp.getCategoryPage().getList_pages().add(added++, pg);
                }
            }

            // optJSONArray returns null when the key is absent, so the URL list is optional,
            // unlike categories and pages.
            JSONArray jsonArrayURLs = result.optJSONArray(ZalverelAPI.JSON_FIELDS.URLS);
            if (jsonArrayURLs != null) {
                for (int i = 0; i < jsonArrayURLs.length(); i++) {
                    com.zalverel.object.URL url = null;
                    try {
                        url = new com.zalverel.object.URL(jsonArrayURLs.getJSONObject(i));
                    } catch (JSONException e) {
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        Log.e("PARSING CATEGORY", "Error parsing data for url " + e.toString());
                        temp.setFailed(true);
                    }
                    if (url != null) {
                        temp.getCategoryPage().getList_urls().add(url);
                    }
                }
            }
        } catch (JSONException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            temp.setFailed(true);
            Log.e("PARSING", "Error parsing data " + e.toString());
        } catch (NullPointerException e) {
            Crashlytics.logException(e);
            temp.setFailed(true);
            Log.e("PARSING", "Error parsing data " + e.toString());
        }
    }

    /**
     * Requests a page of posts for one category slug. The offset defaults to "0".
     */
    public List<Post> getPostsByCategorySlug(String slug, Integer offset) throws IOException {
        Map<String, String> params = getDefaultParamsHashMap();

        if (offset != null) {
            params.put(HTTP_PARAMS.OFFSET, offset.toString());
        }
        else {
            params.put(HTTP_PARAMS.OFFSET, "0");
        }
        // A null slug or "allposts" means all posts. Then no category parameter is sent, and the
        // app's category filter applies if one is set. Any other slug, such as "news", sends
        // category=news and no filter.
        boolean allPosts = (slug == null || slug.equals("allposts"));
        if (!allPosts) {
            params.put(HTTP_PARAMS.CATEGORY, slug);
        }

        if (allPosts && CommonFunctions.isCategoryFilterSet(BaseApplication.getContext())) {
            String category_filter;
            category_filter = BaseApplication.getContext().getResources().getString(R.string.category_filter);
            params.put("categories", category_filter);
        }
        return getPostsResult(params).getPosts();
    }

    /**
     * Builds a fresh map on each call, so callers can add or remove keys freely. LinkedHashMap
     * keeps insertion order, so parameters reach the query string in this order.
     */
    @NonNull
    private Map<String, String> getDefaultParamsHashMap() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put(HTTP_PARAMS.PLATFORM, "android");
        params.put("allow_lazy", "true");

        // handle subscription site
        if (CommonFunctions.getSubscriptionsEnable()) {
            // Subscription credentials go into the map here, and getPostsResult later moves them
            // into the POST body.
            String username = new MySharedPreferences(BaseApplication.getContext()).getSubscriptionUsername();
            String password = new MySharedPreferences(BaseApplication.getContext()).getSubscriptionPassword();
            params.put("username", username);
            params.put("password", password);
        }
        params.put("zalverel", "true");
        params.put("image_format", "2");
        params.put("app_version", "2.0");
        return params;
    }


    /**
     * Retrofit URL-encodes query values, so search text with spaces or symbols can be passed as
     * typed.
     */
    public List<Post> getPostsBySearch(String searchText, Integer offset) throws IOException {
        Log.i("log_tag", "Retrieving posts from Wordpress for search = " + searchText);
        Map<String, String> params = getDefaultParamsHashMap();

        if (offset != null) {
            params.put(HTTP_PARAMS.OFFSET, offset.toString());
        }
        params.put(HTTP_PARAMS.SEARCH, searchText);

        return getPostsResult(params).getPosts();
    }

    /**
     * Runs a posts request against the plugins URL. It returns success with the decoded list,
     * success with a null list when a number fails to parse, or failure when there is no usable
     * body. Any other error is thrown as IOException.
     */
    private GetPostsResult getPostsResult(Map<String, String> params) throws IOException {
        SettingsUtils.getSettingsPreference(BaseApplication.getContext());

        long startTime = System.nanoTime();
        try {
            // The relative path "posts" resolves against this base, which ends in "/".
            initializeRetrofit(SettingsUtils.getPluginsUrl()+"/");
            long endTime = System.nanoTime();
            double duration = (double)(endTime - startTime)/1000000.0;  //divide by 1000000 to get milliseconds.
            System.out.println("TESTING: Retrofit initialization in " + String.valueOf(duration));

            startTime = System.nanoTime();
            WordpressGETRequestsAdapter requestAdapter = retrofit.create(WordpressGETRequestsAdapter.class);
            Call<PostsResponseObject> listCall;
            // a subscription site's login goes in the body of a POST, not in the URL
            if (params.containsKey("password")) {
                Map<String, String> login = new LinkedHashMap<>();
                // remove() takes the credentials out of params, so the query string carries
                // everything except the login.
                login.put("username", params.remove("username"));
                login.put("password", params.remove("password"));
                listCall = requestAdapter.postsListWithLogin(params, login);
            } else {
                listCall = requestAdapter.postsList(params);
            }
            System.out.println("GET version");

            endTime = System.nanoTime();
            duration = (double)(endTime - startTime)/1000000.0;  //divide by 1000000 to get milliseconds.
            System.out.println("TESTING: Retrofit initialize posts request in " + String.valueOf(duration));

            startTime = System.nanoTime();
            retrofit2.Response<PostsResponseObject> response = listCall.execute();
            endTime = System.nanoTime();
            duration = (double)(endTime - startTime)/1000000.0;  //divide by 1000000 to get milliseconds.
            System.out.println("TESTING: Retrofit get posts response in " + String.valueOf(duration));

            if (response != null) {
                startTime = System.nanoTime();

                System.out.println("TESTING: Retrofit response code " + response.message());
                PostsResponseObject respObj = response.body();
                if (respObj != null) {
                    endTime = System.nanoTime();
                    duration = (double)(endTime - startTime)/1000000.0;  //divide by 1000000 to get milliseconds.
                    System.out.println("TESTING: Retrofit get posts in " + String.valueOf(duration));

                    // Success is reported even if postList inside the body is null.
                    return new GetPostsResult(true, respObj.postList);
                } else {
                    // For a non-2xx status Retrofit puts the body in errorBody. Decoding it with
                    // the same Gson means an error status that still carries posts JSON returns
                    // those posts as a success.
                    ResponseBody errorBody = response.errorBody();
                    if(errorBody != null) {
                        String rawResponse = errorBody.string();
                        endTime = System.nanoTime();
                        duration = (double)(endTime - startTime)/1000000.0;  //divide by 1000000 to get milliseconds.
                        System.out.println("TESTING: Retrofit get posts in " + String.valueOf(duration));

                        return new GetPostsResult(true, postsGsonDeserializer.fromJson(rawResponse, PostsResponseObject.class).postList);
                    }
                }
            }
        } catch (Exception e) {
            // The check matches JsonSyntaxException exactly, not its subclasses. A number that
            // fails to parse gives success with no posts instead of an exception.
            if (e.getClass() == JsonSyntaxException.class && e.getCause() instanceof NumberFormatException) {
                return new GetPostsResult(true, null);
            } else {
                Crashlytics.logException(e);
                e.printStackTrace();
                // The new IOException carries no message or cause, so the details appear only in
                // Crashlytics and the stack trace.
                throw new IOException();
            }
        }
        // Reached when the response is null, or when a non-2xx response has no error body.
        return new GetPostsResult(false, null);
    }

    /**
     * Requests "posts" with the permalink and allow_lazy=false and returns the raw body text. Any
     * failure returns null, including the NullPointerException raised when a non-2xx status leaves
     * body() null.
     */
    public String getPostsForPermalinkRetrofit(String url) {
        Map<String, String> params = new HashMap<>();
        params.put(HTTP_PARAMS.PLATFORM, "android");
        params.put("permalink", url);
        params.put("allow_lazy", "false");

        try {
            initializeRetrofit(SettingsUtils.getPluginsUrl()+"/");
            WordpressGETRequestsAdapter requestAdapter = retrofit.create(WordpressGETRequestsAdapter.class);
            Call<ResponseBody> listCall = requestAdapter.postsListRaw(params);
            retrofit2.Response<ResponseBody> response = listCall.execute();
            return response.body().string();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests posts filtered by post_id and returns the post whose id matches. A successful
     * request with no match gives success with a null post. A failed or thrown request gives
     * failure.
     */
    public GetPostResult getPostResult(int post_id) {
        Map<String, String> params = getDefaultParamsHashMap();
        params.put(HTTP_PARAMS.POST_ID, Integer.toString(post_id));

        GetPostsResult result = null;
        try {
            result = getPostsResult(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (result != null && result.isSuccess()) {
            List<Post> posts = result.getPosts();

            if (posts != null) {
                for (Post p : posts) {
                    if (p.id == post_id) {
                        return new GetPostResult(true, p);
                    }
                }
            }
            return new GetPostResult(true, null);
        }
        return new GetPostResult(false, null);
    }

    /**
     * Builds a full-article URL with the post id, fullcontent=true and zalverel=true.
     * getQueryParamsMap then splits these back into query parameters.
     */
    public String getPostContent(Post post) {
        String url = SettingsUtils.getFullArticleUrl() + "?post_id=" + post.id + "&fullcontent=true&zalverel=true";
        return getUrlContent(url);
    }

    /**
     * Returns null if the request throws IOException, and "" if the response has no body.
     */
    public String getUrlContent(String url) {
        String body = null;
        try {
            body = getRawDataFromWordPress(url, null);
        } catch (IOException e ) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Fetches rootPluginRequestUrl + "/version" and reads its "version" key. Returns null when the
     * fetch fails or the key is missing.
     */
    public String getPluginVersion(String rootPluginRequestUrl) {
        String url = rootPluginRequestUrl + "/version";
        String result = getUrlContent(url);
        String version = null;
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                version = json.getString("version");
            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Appends the post id directly to the comments URL and then adds "&zalverel=true", so the
     * whole query string is split off by getQueryParamsMap. The result is never null: a failed or
     * non-2xx request leaves "".
     */
    public String getCommentsByPost(int postId) {
        Log.i("log_tag", "Retrieving comments from Wordpress");

        String url = SettingsUtils.getCommentsUrl() + postId + "&zalverel=true";
        String response = "";

        try {
            response = getRawDataFromWordPress(url, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response != null) {
            Log.e("INTERNET", response);
        }
        return response;
    }

    /**
     * Posts the comment's post id, author name, email and text as form fields. It returns null
     * after a successful request and rethrows any IOException after printing it.
     */
    public List<Post> addComment(Comment comment) throws IOException {
        Log.i("log_tag", "Add a comment");
        String url = SettingsUtils.getAddCommentUrl() + "?zalverel=true";
        Map<String, String> params = new HashMap<>();
        params.put(HTTP_PARAMS.COMMENT_POST_ID, Integer.toString(comment.getPost().getId()));
        params.put(HTTP_PARAMS.AUTHOR, comment.getAuthor().getName());
        params.put(HTTP_PARAMS.EMAIL, comment.getAuthor().getEmail());
        params.put(HTTP_PARAMS.COMMENT, comment.getContent());

        try {
            postDataToWordpress(url, params);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

        return null;
    }

    /**
     * Retrofit requires the base URL to end in "/", which is why every caller appends one. Each
     * build reuses the shared client and the custom Gson converter.
     */
    private void initializeRetrofit(String baseUrl) {
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(postsGsonDeserializer))
                .build();
    }
}
