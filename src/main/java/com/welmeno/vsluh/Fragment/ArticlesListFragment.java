/*
 * Shows an endlessly paged list of articles and reports a tapped article to the host activity.
 * Scrolling to the end requests the next page from Storage.sharedInstance. Results arrive as
 * NOTIF_GET_ARTICLES events on the storage bus and are appended to the adapter. Pull-to-refresh
 * clears the list and starts again from page 1. The progress bar doubles as the in-flight flag
 * that keeps two page requests from overlapping, and a push article event is also handled here and
 * forwarded as a selection.
 */
package com.welmeno.vsluh.Fragment;

import android.app.Activity;
import android.app.ListFragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.welmeno.vsluh.Model.Article;
import com.welmeno.vsluh.Model.NetworkEvent;
import com.welmeno.vsluh.Model.Storage;
import com.welmeno.vsluh.R;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ArticlesListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
    @InjectView(android.R.id.list) ListView listView;
    @InjectView(R.id.progressBar) ProgressBar progressBar;
    @InjectView(R.id.refresh) SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Page size for every request; a response shorter than this marks the last page.
     */
    public static Integer ARTICLES_PER_PAGE = 16;
    private ArticlesListFragmentListener mListener;
    private ArticlesListAdapter adapter;
    /**
     * Set when a short page arrives, which stops scroll-triggered loads; a refresh still requests
     * page 1, and its response sets the flag again.
     */
    private boolean mLastPageLoaded;

    public ArticlesListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_articles_list, container, false);
        ButterKnife.inject(this, v);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // Registered for the lifetime of the view and unregistered in onDestroyView, so events
        // only arrive while the injected views exist.
        Storage.sharedInstance.getBus().register(this);

        listView.setOnScrollListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        return v;
    }

    @Override
    public void onDestroyView() {
        Storage.sharedInstance.getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (ArticlesListFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ArticlesListFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Article article = adapter.getItem(position);
        mListener.onArticleSelect(article);
    }

    @Override
    public void onRefresh() {
        resetArticles();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Load the next page once the end of the list is visible, until a short page was the last
        if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
            // A visible progress bar means a request is in flight, so repeated onScroll calls at
            // the bottom do not ask for the same page twice.
            if (progressBar.getVisibility() != View.VISIBLE && !mLastPageLoaded) {
                addArticles();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Subscribe
    public void onNetworkEvent(NetworkEvent networkEvent) {
        if (networkEvent.getNotification().equals(Storage.NOTIF_GET_ARTICLES)) {
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            if (networkEvent.isSuccess()) {
                ArrayList<Article> articles = (ArrayList<Article>) networkEvent.getObject();
                // For example, 10 articles against a page size of 16 sets the flag, while exactly
                // 16 leaves it clear, so a final full page is followed by one more request.
                mLastPageLoaded = articles.size() < ARTICLES_PER_PAGE;
                adapter.addAll(articles);

            } else {
                Toast.makeText(getActivity(), "Ошибка загрузки статей", Toast.LENGTH_SHORT).show();
            }
        } else if (networkEvent.getNotification().equals(Storage.NOTIF_LOAD_PUSH_ARTICLE)) {
            if (networkEvent.isSuccess()) {
                Article article = (Article) networkEvent.getObject();
                // The push article is opened through the same listener as a tapped row.
                mListener.onArticleSelect(article);
            }
        }
    }

    private void addArticles() {
        // The first call builds the adapter over an empty list and asks for page 1.
        if (adapter == null) {
            ArrayList<Article> objects = new ArrayList<Article>();
            adapter = new ArticlesListAdapter(getActivity(), objects);
            listView.setAdapter(adapter);
            progressBar.setVisibility(View.VISIBLE);
            Storage.sharedInstance.getArticles(1, ARTICLES_PER_PAGE);
        }
        else {
            progressBar.setVisibility(View.VISIBLE);
            // Pages start at 1 and follow from the rows already loaded: 32 rows give page 3. Rows
            // arrive a page at a time, so the count stays a multiple of 16 until the short last
            // page.
            Integer page = adapter.getCount()/ARTICLES_PER_PAGE+1;
            Storage.sharedInstance.getArticles(page, ARTICLES_PER_PAGE);
        }
    }

    public void resetArticles() {
        // Expects addArticles to have created the adapter already; clearing it makes the next page
        // number 0/16+1 = 1.
        adapter.clear();
        addArticles();
    }

    private class ArticlesListAdapter extends ArrayAdapter<Article> {
        private final Activity activity;
        private final ArrayList<Article> articles;

        public ArticlesListAdapter(Activity context, ArrayList<Article> objects) {
            // The built-in row layout only satisfies the ArrayAdapter constructor; getView
            // inflates row_article instead.
            super(context, android.R.layout.simple_list_item_1, objects);
            activity = context;
            articles = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row carries its ViewHolder as its tag, so the title and image views are
            // looked up only when a row is first inflated.
            ViewHolder holder = null;
            View rowView = convertView; //Если превью не пустое - используем
            if (rowView == null)
                holder = new ViewHolder();
            else
                holder = (ViewHolder) rowView.getTag();

            //Если превью пустое, а должно быть создано - создаем
            if (convertView == null) {
                rowView = activity.getLayoutInflater().inflate(R.layout.row_article, parent, false);
                rowView.setTag(holder);

                holder.textTitle = (TextView) rowView.findViewById(R.id.textTitle);
                holder.imageView = (ImageView) rowView.findViewById(R.id.image);
            }

            // articles is the same list the adapter was built on, so it also holds the items added
            // by addAll.
            Article article = articles.get(position);
            holder.textTitle.setText(article.getTitle());
            // Image paths are relative and are appended to the site root; Picasso cancels any
            // earlier request into a recycled ImageView.
            Picasso.with(activity).load("http://www.newsportal.example" + article.getImageUrl()).into(holder.imageView);

            return rowView;
        }

        private class ViewHolder {
            TextView textTitle;
            ImageView imageView;
        }
    }

    /**
     * The host activity must implement it, which onAttach checks.
     */
    public interface ArticlesListFragmentListener {
        public void onArticleSelect(Article article);
    }
}
