/*
 * Shows one news article (title, author, date, section, image and an HTML body in a WebView) and
 * offers a share action in the options menu. The article arrives as a serialized argument, but
 * only its id is relied on: setupArticle always re-reads the full record from
 * Storage.sharedInstance and shows the progress bar while that record is missing. Network results
 * come back over the storage's event bus, which the fragment listens to only between onStart and
 * onStop. Links in the body that point at another numbered news item are opened in place by
 * swapping the current article.
 */
package com.welmeno.vsluh.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welmeno.vsluh.Model.Article;
import com.welmeno.vsluh.Model.NetworkEvent;
import com.welmeno.vsluh.Model.Section;
import com.welmeno.vsluh.Model.Storage;
import com.welmeno.vsluh.R;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ArticleFragment.ArticleFragmentListener} interface
 * to handle interaction events.
 * Use the {@link ArticleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArticleFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_ARTICLE = "ARG_ARTICLE";

    /**
     * Filled by ButterKnife.inject in onCreateView and valid only while the view exists;
     * setupArticle and the link handler use them directly.
     */
    @InjectView(R.id.imageView) ImageView imageView;
    @InjectView(R.id.textAuthor) TextView textAuthor;
    @InjectView(R.id.textDate) TextView textDate;
    @InjectView(R.id.textSection) TextView textSection;
    @InjectView(R.id.textTitle) TextView textTitle;
    @InjectView(R.id.textText) TextView textText;
    @InjectView(R.id.progressBar) ProgressBar progressBar;
    @InjectView(R.id.buttonZoom) Button buttonZoom;
    @InjectView(R.id.webView) WebView webView;
    @InjectView(R.id.scrollView) ScrollView scrollView;

    /**
     * The displayed article. It is replaced by the stored copy in setupArticle, by a link target,
     * or after a successful article download, and is null only if no argument was given.
     */
    private Article mArticle;
    private ArticleFragmentListener mListener;
    private WebViewClient webViewClient;

    /**
     * The article is stored as a Serializable in the arguments bundle, so it comes back when the
     * system recreates the fragment.
     */
    public static ArticleFragment newInstance(Article article) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ARTICLE, article);
        fragment.setArguments(args);
        return fragment;
    }

    public ArticleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mArticle = (Article) getArguments().getSerializable(ARG_ARTICLE);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests onCreateOptionsMenu, so the share item from menu_article is added to the action
        // bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_article, container, false);
        ButterKnife.inject(this, v);


        // JavaScript and automatic window opening are enabled for the article HTML; onStop turns
        // JavaScript off and onStart turns it back on.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.canGoBack();

        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                 // The article id is the last path segment of the link
                 String s = Uri.parse(url).getLastPathSegment();
                 // Only links whose text contains "news" and whose last segment is all digits are
                 // handled here: for a link ending in "/news/society/123", s is "123" and article
                 // 123 is opened. String.valueOf turns a null segment into "null", which fails the
                 // digit test, so such links fall to the default handling.
                 if (url.contains("news") && String.valueOf(s).matches("\\d+")) {
                     progressBar.setVisibility(View.VISIBLE);
                     // A cached article is used when present; otherwise a bare Article holding
                     // only the id lets setupArticle show the progress bar until the stored record
                     // appears.
                     Article article = Storage.sharedInstance.getArticle(Integer.parseInt(s));
                     if (article !=null)
                         mArticle = article;
                     else {
                         mArticle = new Article();
                         mArticle.setId(Integer.parseInt(s));
                     }
                     setupArticle();
                     // Returning true stops the WebView from navigating on its own, since
                     // setupArticle renders the new article.
                     return true;
                }
                else
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the title, a newline and a site link ending with the article id;
        // getId returns an object, so toString is called on it.
        sendIntent.putExtra(Intent.EXTRA_TEXT, mArticle.getTitle() + "\nhttp://www.newsportal.example/news/society/" + mArticle.getId().toString());
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Поделиться новостью"));
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at once with a ClassCastException if the host activity does not implement
            // ArticleFragmentListener.
            mListener = (ArticleFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while the fragment is started, matching the unregister in onStop, so bus
        // events never reach a stopped fragment.
        Storage.sharedInstance.getBus().register(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setupArticle();
    }

    @Override
    public void onStop() {
        Storage.sharedInstance.getBus().unregister(this);
        webView.getSettings().setJavaScriptEnabled(false);
        // Loading a blank page drops the rendered body; onStart renders it again through
        // setupArticle.
        webView.loadUrl("about:blank");
        super.onStop();
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.menu_article,menu);
    }

    @Subscribe
    public void onNetworkEvent(NetworkEvent networkEvent) {
        // A finished article download hides the progress bar whether or not it succeeded. On
        // success the stored copy is re-read by id, so mArticle must already be set.
        if (networkEvent.getNotification().equals(Storage.NOTIF_GET_ARTICLE)) {
            progressBar.setVisibility(View.INVISIBLE);
            if (networkEvent.isSuccess()) {
                mArticle = Storage.sharedInstance.getArticle(mArticle.getId());
                setupArticle();
            }
        }
        else if (networkEvent.getNotification().equals(Storage.NOTIF_GET_SECTION)) {
            if (networkEvent.isSuccess()) {
                setupArticle();
            }
        }
    }

    private void setupArticle() {
        if (mArticle != null) {
            // Storage decides what can be shown: a null result leaves the progress bar visible and
            // the fields unchanged until a later event calls this again.
            Article article = Storage.sharedInstance.getArticle(mArticle.getId());
            if (article != null) {
                // Scrolls to the top so a newly opened linked article starts at its beginning.
                scrollView.scrollTo(0,0);
                progressBar.setVisibility(View.INVISIBLE);

                mArticle = Storage.sharedInstance.getArticle(mArticle.getId());
                // An empty author falls back to a fixed site name.
                textAuthor.setText(mArticle.getAuthor().equals("") ? "Новостной портал" : mArticle.getAuthor());
                // Shows the day, short month name and year, formatted for the device locale.
                textDate.setText(new SimpleDateFormat("d MMM y", Locale.getDefault()).format(mArticle.getPublishDate()));
                textTitle.setText(mArticle.getTitle());
                // The body is HTML text held in the article and rendered directly, not fetched
                // from a URL.
                webView.loadDataWithBaseURL(null, mArticle.getHtmlText(), "text/html", "UTF-8", null);
                // The article's image path is appended to the site root, and Picasso loads it
                // asynchronously into imageView.
                Picasso.with(getActivity()).load("http://www.newsportal.example" + mArticle.getImageUrl()).into(imageView);
                Section section = Storage.sharedInstance.getSection(mArticle.getSectionId());
                // If the section is not stored yet, the title is left unchanged; the
                // NOTIF_GET_SECTION handler retries.
                if (section != null)
                    textSection.setText(section.getTitle());
            }
            else{
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Declares no methods; the host activity must implement it, which onAttach checks.
     */
    public interface ArticleFragmentListener {
    }
}
