/*
 * Hosts the article list and, when a row or a push picks an article, places an ArticleFragment in
 * the container with a back-stack entry. Article ids from a push intent, whether at launch or
 * while running, go to Storage.sharedInstance.loadPushArticle. The list fragment turns a
 * successful NOTIF_LOAD_PUSH_ARTICLE event into an onArticleSelect call. Back press and choosing
 * the first drawer entry both remove the open article.
 */
package com.welmeno.vsluh;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.welmeno.vsluh.Fragment.ArticleFragment;
import com.welmeno.vsluh.Fragment.ArticlesListFragment;
import com.welmeno.vsluh.Model.Article;
import com.welmeno.vsluh.Model.Storage;

public class RootActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, ArticlesListFragment.ArticlesListFragmentListener, ArticleFragment.ArticleFragmentListener {

    /**
     * Intent extra holding the pushed article id as a string; it must parse as an integer.
     */
    public static final String TAG_PUSH_ARTICLE_ID = "TAG_PUSH_ARTICLE_ID";
    private static final String TAG_FRAGMENT_ARTICLE = "TAG_FRAGMENT_ARTICLE";
    private ArticlesListFragment articlesListFragment;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title.
     */
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        // The list fragment is declared in the layout, so it exists right after setContentView.
        articlesListFragment = (ArticlesListFragment)getFragmentManager().findFragmentById(R.id.fragmentArticlesList);

        if (getIntent().hasExtra(TAG_PUSH_ARTICLE_ID)) {
            // parseInt throws NumberFormatException when the extra is not a plain number.
            Storage.sharedInstance.loadPushArticle(Integer.parseInt(getIntent().getStringExtra(TAG_PUSH_ARTICLE_ID)));
        }

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mTitle = getTitle();
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

        // Finds the article by the tag set in onArticleSelect; position 0 is the list, so
        // selecting it closes the article.
        ArticleFragment fragment = (ArticleFragment) getFragmentManager().findFragmentByTag(TAG_FRAGMENT_ARTICLE);
        if (fragment != null && position == 0) //ArticlesList
            getFragmentManager().beginTransaction().remove(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }

    /**
     * Maps drawer sections 1 to 5 to titles; any other number leaves mTitle unchanged. Section 1
     * also closes any open article.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.title_section1);
                ArticleFragment fragment = (ArticleFragment) getFragmentManager().findFragmentByTag(TAG_FRAGMENT_ARTICLE);
                if (fragment != null)//ArticlesList
                    getFragmentManager().beginTransaction().remove(fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

                break;
            case 2:
                mTitle = getString(R.string.title_section2);
                break;
            case 3:
                mTitle = getString(R.string.title_section3);
                break;
            case 4:
                mTitle = getString(R.string.title_section4);
                break;
            case 5:
                mTitle = getString(R.string.title_section5);
                break;
        }
    }

    public void restoreActionBar() {
        getSupportActionBar();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items are added only while the drawer is closed.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.root, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false lets every item fall through to the fragments, which is how
        // ArticleFragment receives the share action.
        return false;
    }

    @Override
    public void onBackPressed() {
        // An article fragment in the container means there is a back-stack entry to pop; otherwise
        // the activity finishes.
        ArticleFragment fragment = (ArticleFragment) getFragmentManager().findFragmentById(R.id.container);
        if (fragment != null)
            getFragmentManager().popBackStack();
        else
            finish();
    }

    @Override
    public void onArticleSelect(Article article) {
        ArticleFragment articleFragment = ArticleFragment.newInstance(article);
        // Any article already in the container is replaced, and each opening adds one back-stack
        // entry, so back steps through the articles opened before it.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, articleFragment, TAG_FRAGMENT_ARTICLE)
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Logs the extra at error level, or "null" when it is absent.
        Log.e(this.getClass().getName() + " onNewIntent", String.valueOf(intent.getStringExtra(TAG_PUSH_ARTICLE_ID)));
        if (intent.hasExtra(TAG_PUSH_ARTICLE_ID)) {
            Storage.sharedInstance.loadPushArticle(Integer.parseInt(intent.getStringExtra(TAG_PUSH_ARTICLE_ID)));
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
