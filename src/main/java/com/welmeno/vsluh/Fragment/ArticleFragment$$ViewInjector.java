/*
 * Copies ten views from an inflated article layout into the matching fields of an ArticleFragment,
 * and clears them again. inject runs once per view hierarchy: it looks up each id in source and
 * casts the view to the field's type. reset nulls every field so the fragment stops holding the
 * views.
 */
package com.welmeno.vsluh.Fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.welmeno.vsluh.R;

public class ArticleFragment$$ViewInjector<T extends ArticleFragment> implements ButterKnife.Injector<T> {
  /**
   * Every lookup is required. A missing id makes findRequiredView fail with the quoted field name
   * in its message, and castView fails the same way if the view's class does not fit the field.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.textAuthor, "field 'textAuthor'");
    target.textAuthor = finder.castView(view, R.id.textAuthor, "field 'textAuthor'");
    view = finder.findRequiredView(source, R.id.textDate, "field 'textDate'");
    target.textDate = finder.castView(view, R.id.textDate, "field 'textDate'");
    view = finder.findRequiredView(source, R.id.textSection, "field 'textSection'");
    target.textSection = finder.castView(view, R.id.textSection, "field 'textSection'");
    view = finder.findRequiredView(source, R.id.textTitle, "field 'textTitle'");
    target.textTitle = finder.castView(view, R.id.textTitle, "field 'textTitle'");
    view = finder.findRequiredView(source, R.id.textText, "field 'textText'");
    target.textText = finder.castView(view, R.id.textText, "field 'textText'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.buttonZoom, "field 'buttonZoom'");
    target.buttonZoom = finder.castView(view, R.id.buttonZoom, "field 'buttonZoom'");
    view = finder.findRequiredView(source, R.id.webView, "field 'webView'");
    target.webView = finder.castView(view, R.id.webView, "field 'webView'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
  }

  /**
   * Must mirror inject: any field added there needs a null assignment here, or the fragment keeps
   * a view after its hierarchy is gone.
   */
  @Override public void reset(T target) {
    target.imageView = null;
    target.textAuthor = null;
    target.textDate = null;
    target.textSection = null;
    target.textTitle = null;
    target.textText = null;
    target.progressBar = null;
    target.buttonZoom = null;
    target.webView = null;
    target.scrollView = null;
  }
}
