/*
 * Fetches articles and sections from the news JSON API and reports each result asynchronously on
 * an Otto bus as a NetworkEvent whose notification names the request. Each method sends a GET
 * through a fresh HTTP client. In the callback it turns the JSON into models through the shared
 * Gson, which routes Article through ArticleSerializer. Single articles and sections are cached by
 * id. On a cache miss the method returns null at once, and the caller learns of completion only
 * from the bus event, so subscribers must be registered on getBus() before the response arrives.
 */
package com.welmeno.vsluh.Model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.otto.Bus;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Storage {

    /**
     * URLs are joined by plain concatenation, so the base must end with a slash. Item paths get
     * the id and ".json" appended, so id 42 gives a path ending in news_posts/42.json.
     */
    static final String API_URL_BASE = "http://news.example/api/v1/";

    static final String API_URL_ARTICLES = "news_posts.json/";
    static final String API_URL_ARTICLE = "news_posts/";
    static final String API_URL_SECTIONS = "news_rubrics/";

    static final String API_KEY_FIELDS = "fields";
    static final String API_KEY_PER = "per";
    static final String API_KEY_PAGE = "page";

    static final String API_KEY_TOP = "top";

    static public final Storage sharedInstance = new Storage();

    private final Bus bus = new Bus();

    /**
     * Pretty printing and null serialization affect output only. For reading, Article uses
     * ArticleSerializer, while no adapter is registered here for Section.
     */
    private final Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .serializeNulls()
            .registerTypeAdapter(Article.class, new ArticleSerializer())
            .create();

    private AsyncHttpClient asyncHttpClient;

    public static final String NOTIF_GET_ARTICLES = "NOTIF_GET_ARTICLES";
    public static final String NOTIF_GET_ARTICLE = "NOTIF_GET_ARTICLE";
    public static final String NOTIF_LOAD_PUSH_ARTICLE = "NOTIF_LOAD_PUSH_ARTICLE";
    public static final String NOTIF_GET_SECTION = "NOTIF_GET_SECTION";

    /**
     * Filled only on success in getArticle and getSection and never cleared, so a cached id never
     * hits the network again. Articles from list or push requests are never stored, so every
     * cached article was fetched with the full field set.
     */
    private final Hashtable<Integer, Article> hArticles = new Hashtable<>();
    private final Hashtable<Integer, Section> hSections = new Hashtable<>();

    public Bus getBus() {
        return bus;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * Builds a new client on every call and overwrites the field, so each request runs on its own
     * client with the JSON Content-Type and Accept headers.
     */
    public AsyncHttpClient getAsyncHttpClient() {
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.addHeader("Content-Type", "application/json");
        asyncHttpClient.addHeader("Accept", "application/json");

        return asyncHttpClient;
    }

    /**
     * Requests one page of the list with only id, name and image_url, so these Articles carry no
     * text, author, date or section. page and count become the page and per query parameters.
     */
    public void getArticles(Integer page, Integer count) {
        getAsyncHttpClient().get(API_URL_BASE + API_URL_ARTICLES,
                new RequestParams(API_KEY_FIELDS,
                        "id,name,image_url",
                        API_KEY_PAGE, page,
                        API_KEY_PER, count),
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {

                        super.onSuccess(statusCode, headers, response);

                        ArrayList<Article> articles = new ArrayList<>();
                        JSONObject object;
                        // Elements that throw while being read are dropped silently, so the posted
                        // list can be shorter than the response or even empty, and it is still
                        // reported as a success.
                        for (Integer i = 0; i < response.length(); i++) {
                            try {
                                object = response.getJSONObject(i);
                                Article article = gson.fromJson(object.toString(), Article.class);
                                articles.add(article);
                            } catch (JSONException ignore) {
                            } catch (NullPointerException ignore) {
                            }
                        }

                        getBus().post(new NetworkEvent(true, NOTIF_GET_ARTICLES, articles));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // This String overload and the JSONObject overload below cover error
                        // bodies that are plain text or JSON. Both post the same failure event
                        // with no payload.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        getBus().post(new NetworkEvent(false, NOTIF_GET_ARTICLES, null));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        getBus().post(new NetworkEvent(false, NOTIF_GET_ARTICLES, null));
                    }
                }
        );
    }

    /**
     * Returns the cached article if there is one. Otherwise it starts a fetch and returns null.
     * The success event carries no article, so the subscriber must call getArticle again with the
     * same id to read it from the cache.
     */
    public Article getArticle(Integer articleId) {
        if (hArticles.containsKey(articleId)) {
            return hArticles.get(articleId);
        } else {
            getAsyncHttpClient().get(API_URL_BASE + API_URL_ARTICLE + articleId + ".json",
                    new RequestParams(API_KEY_FIELDS,
                            "id,name,image_url,text,author,text,published_at,rubric_id"),
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                            super.onSuccess(statusCode, headers, response);

                            Article article = getGson().fromJson(response.toString(), Article.class);
                            // The article is cached before the event is posted because subscribers
                            // read it back through getArticle.
                            hArticles.put(article.getId(), article);

                            getBus().post(new NetworkEvent(true, NOTIF_GET_ARTICLE, null));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            getBus().post(new NetworkEvent(false, NOTIF_GET_ARTICLE, null));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                            getBus().post(new NetworkEvent(false, NOTIF_GET_ARTICLE, null));
                        }
                    }
            );

            return null;
        }
    }

    /**
     * Uses the same request as getArticle but bypasses the cache: it always fetches, never stores,
     * and posts the Article itself as the payload.
     */
    public void loadPushArticle(Integer articleId) {
        getAsyncHttpClient().get(API_URL_BASE + API_URL_ARTICLE + articleId + ".json",
                new RequestParams(API_KEY_FIELDS,
                        "id,name,image_url,text,author,text,published_at,rubric_id"),
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        super.onSuccess(statusCode, headers, response);

                        Article pushArticle = getGson().fromJson(response.toString(), Article.class);

                        // An article that fails isComplete is reported as a failure with no
                        // payload.
                        if (pushArticle.isComplete()) {
                            getBus().post(new NetworkEvent(true, NOTIF_LOAD_PUSH_ARTICLE, pushArticle));
                        } else {
                            getBus().post(new NetworkEvent(false, NOTIF_LOAD_PUSH_ARTICLE, null));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        getBus().post(new NetworkEvent(false, NOTIF_LOAD_PUSH_ARTICLE, null));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        getBus().post(new NetworkEvent(false, NOTIF_LOAD_PUSH_ARTICLE, null));
                    }
                }
        );
    }

    /**
     * Follows the same cache-or-fetch flow as getArticle, but it sends no fields parameter and its
     * success event carries the Section for direct use.
     */
    public Section getSection(Integer sectionId) {
        if (hSections.containsKey(sectionId)) {
            return hSections.get(sectionId);
        } else {
            getAsyncHttpClient().get(API_URL_BASE + API_URL_SECTIONS + sectionId + ".json",
                    new RequestParams(),
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                            super.onSuccess(statusCode, headers, response);

                            Section section = getGson().fromJson(response.toString(), Section.class);
                            hSections.put(section.getId(), section);

                            getBus().post(new NetworkEvent(true, NOTIF_GET_SECTION, section));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                            getBus().post(new NetworkEvent(false, NOTIF_GET_SECTION, null));
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            getBus().post(new NetworkEvent(false, NOTIF_GET_SECTION, null));
                        }
                    }
            );

            return null;
        }
    }
}
