/*
 * Binds the list, progress bar and swipe-refresh layout of the article list layout into
 * ArticlesListFragment fields, and nulls them on reset. The list uses the platform id
 * android.R.id.list, which ListFragment also looks up.
 */
package com.welmeno.vsluh.Fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.welmeno.vsluh.R;

public class ArticlesListFragment$$ViewInjector<T extends ArticlesListFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'listView'");
    target.listView = finder.castView(view, android.R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.refresh, "field 'swipeRefreshLayout'");
  }

  /**
   * Clears the same three fields that inject fills.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.progressBar = null;
    target.swipeRefreshLayout = null;
  }
}
