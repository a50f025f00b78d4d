/*
 * Drives RootActivity end to end under Robolectric against NewsPortalServer. Each test starts from
 * a launched activity whose list already holds its first page. It then acts through views,
 * fragments, menus, broadcasts and Storage, and polls with waitFor until the expected state shows.
 * Tests that stop the static, shared server rely on tearDown starting it again before the activity
 * is destroyed. The helpers find the article fragment shown over the list in R.id.container and
 * read text out of rows and views.
 */
package com.welmeno.vsluh;

import static com.welmeno.vsluh.Start.launch;
import static com.welmeno.vsluh.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.welmeno.vsluh.Fragment.ArticlesListFragment;
import com.welmeno.vsluh.Model.NetworkEvent;
import com.welmeno.vsluh.Model.Storage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import newsportal.NewsPortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    private ActivityController<RootActivity> controller;
    private RootActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        controller = launch();
        activity = controller.get();
        list = activity.findViewById(android.R.id.list);
        // launch returns before the first page arrives; waiting here makes every test start with
        // rows present.
        waitFor(() -> list.getCount() > 0);
    }

    @After
    public void tearDown() throws Exception {
        // Brings back the server that failedPageShowsToast and storageKeepsFetchedPostsAndRubrics
        // stop; start returns at once when it is already running, so calling it after every test
        // does nothing extra.
        NewsPortalServer.start();
        controller.pause().stop().destroy();
    }

    @Test
    public void launchShowsFirstPageWithTitlesAndImages() throws Exception {
        // The first page holds 16 rows; with 20 posts served, page two brings the remaining 4.
        assertEquals(16, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Новость 1", text(row, R.id.textTitle));
        // Images arrive asynchronously, so the drawable is polled for rather than asserted at
        // once.
        waitFor(() -> ((ImageView) row.findViewById(R.id.image)).getDrawable() != null);
    }

    @Test
    public void failedPageShowsToast() throws Exception {
        // With the server down, the refresh request fails, which is expected to surface as the
        // toast below.
        NewsPortalServer.stop();
        listFragment().onRefresh();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Ошибка загрузки статей", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scrollingToEndLoadsNextPage() throws Exception {
        // Selecting the last of the 16 rows is what triggers the request for page two.
        list.setSelection(15);
        waitFor(() -> list.getCount() > 16);
        // the last page is short: scrolled to its end, no page is asked for again
        list.setSelection(19);
        // Gives any request started by this scroll 100 ms to begin, so the progress-bar wait and
        // count check below would see it.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        // 20 = 16 from page one plus 4 from the short page two.
        assertEquals(20, list.getCount());
        // Index 16 is the first row of page two.
        assertEquals("Новость 17", title(16));
    }

    @Test
    public void pullToRefreshReloadsFirstPage() throws Exception {
        list.setSelection(15);
        waitFor(() -> list.getCount() > 16);
        listFragment().onRefresh();
        // Refresh empties the list at once, before the reloaded page arrives.
        assertEquals(0, list.getCount());
        waitFor(() -> list.getCount() > 0);
        assertEquals(16, list.getCount());
        assertEquals("Новость 1", title(0));
    }

    @Test
    public void tappingRowOpensArticle() throws Exception {
        View article = openFirstArticle();
        assertEquals("Новость 1", text(article, R.id.textTitle));
        assertEquals("Иван Петров", text(article, R.id.textAuthor));
        assertEquals("2 Jun 2015", text(article, R.id.textDate));
        assertEquals("Политика", text(article, R.id.textSection));
        // The HTML body reaches the WebView through loadDataWithBaseURL, so the shadow's last such
        // call holds the article text.
        assertTrue(shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("Подробнее"));
        waitFor(() -> ((ImageView) article.findViewById(R.id.imageView)).getDrawable() != null);
    }

    @Test
    public void backClosesArticleThenFinishes() throws Exception {
        openFirstArticle();
        activity.onBackPressed();
        // Popping the article fragment runs through the main looper, so it is idled before
        // checking.
        shadowOf(activity.getMainLooper()).idle();
        assertNull(articleFragment());
        // The first back only removes the article; the second, with nothing left to pop, finishes
        // the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTitleAndLink() throws Exception {
        openFirstArticle();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, a newline, then the article's web link.
        assertEquals("Новость 1\nhttp://www.newsportal.example/news/society/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void newsLinkOpensThatArticleInPlace() throws Exception {
        View article = openFirstArticle();
        WebView webView = article.findViewById(R.id.webView);
        // A portal link without a post id is left to the WebView (false), while one ending in
        // section and id is taken over and loads post 3 into the same fragment.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.newsportal.example/news/"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.newsportal.example/news/society/3/"));
        waitFor(() -> text(article, R.id.textTitle).equals("Новость 3") && text(article, R.id.textSection).equals("Общество"));
        assertEquals("Новостной портал", text(article, R.id.textAuthor));
    }

    @Test
    public void drawerFirstSectionClosesArticleAndHidesRootMenu() throws Exception {
        openFirstArticle();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer fragment lives in the support fragment manager, while the list and article
        // fragments use the platform one, so each is looked up in its own manager.
        NavigationDrawerFragment navigation = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        drawer.openDrawer(GravityCompat.START);
        // Robolectric draws no frames: step the drawer's slide as each frame's draw would
        waitFor(() -> { drawer.computeScroll(); return navigation.isDrawerOpen(); });
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // With the drawer open, onCreateOptionsMenu adds no items.
        assertEquals(0, menu.size());

        // Position 0 is the first section; picking it is expected to remove the article and bring
        // back the root menu.
        shadowOf((ListView) navigation.getView()).performItemClick(0);
        waitFor(() -> { drawer.computeScroll(); return !navigation.isDrawerOpen(); });
        assertNull(articleFragment());
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_settings));
    }

    @Test
    public void pushNotificationOpensArticle() throws Exception {
        // A Parse push broadcast carrying both alert and intArticleId should post exactly one
        // notification, whose content intent opens article 2.
        activity.sendBroadcast(push("{\"alert\": \"Срочно\", \"intArticleId\": \"2\"}"));
        shadowOf(activity.getMainLooper()).idle();
        List<Notification> notifications = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, notifications.size());
        Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();

        // The same intent is tried on the running activity here and on a freshly built one below,
        // covering both the warm and the cold start.
        controller.newIntent(open);
        waitFor(() -> articleFragment() != null && text(articleFragment().getView(), R.id.textTitle).equals("Новость 2"));

        RootActivity started = Robolectric.buildActivity(RootActivity.class, open).setup().get();
        waitFor(() -> started.getFragmentManager().findFragmentById(R.id.container) != null);
    }

    @Test
    public void pushWithoutArticleOrAlertPostsNoNotification() {
        // Each payload lacks one of the two keys, and neither may post a notification.
        activity.sendBroadcast(push("{\"alert\": \"Срочно\"}"));
        activity.sendBroadcast(push("{\"intArticleId\": \"2\"}"));
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void storageKeepsFetchedPostsAndRubrics() throws Exception {
        List<String> done = new ArrayList<>();
        Object listener = new Object() {
            @Subscribe
            public void onNetworkEvent(NetworkEvent event) {
                // Records the notification name joined with the success flag, such as
                // NOTIF_GET_ARTICLEtrue.
                done.add(event.getNotification() + event.isSuccess());
            }
        };
        Storage.sharedInstance.getBus().register(listener);
        // Nothing is cached yet, so the getters return null and are expected to start fetches
        // whose results post NetworkEvents on the bus.
        assertNull(Storage.sharedInstance.getArticle(20));
        assertNull(Storage.sharedInstance.getSection(4));
        waitFor(() -> done.size() == 2);
        Storage.sharedInstance.getBus().unregister(listener);
        assertTrue(done.contains("NOTIF_GET_ARTICLEtrue") && done.contains("NOTIF_GET_SECTIONtrue"));

        // With the server down, the values now returned can only come from what Storage kept.
        NewsPortalServer.stop();
        assertEquals("Новость 20", Storage.sharedInstance.getArticle(20).getTitle());
        assertEquals("Спорт", Storage.sharedInstance.getSection(4).getTitle());
    }

    private View openFirstArticle() throws Exception {
        shadowOf(list).performItemClick(0);
        waitFor(() -> articleFragment() != null && !text(articleFragment().getView(), R.id.textSection).isEmpty());
        return articleFragment().getView();
    }

    /** The article shown over the list, if any. */
    private Fragment articleFragment() {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.container);
        // Treats a fragment that is found by id but not added as absent.
        return fragment != null && fragment.isAdded() ? fragment : null;
    }

    private ArticlesListFragment listFragment() {
        return (ArticlesListFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentArticlesList);
    }

    private String title(int position) {
        // Builds the row from the adapter instead of the list's children, so positions off screen
        // work too.
        return text(list.getAdapter().getView(position, null, list), R.id.textTitle);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent push(String data) {
        // Imitates a Parse push: the action and the com.parse.Data extra carry the JSON payload,
        // and setPackage keeps the broadcast inside this app.
        return new Intent("com.parse.push.intent.RECEIVE").setPackage(activity.getPackageName()).putExtra("com.parse.Data", data);
    }
}
