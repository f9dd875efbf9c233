/*
 * Binds an already-inflated article card, looks up its description, title and card children, and
 * exposes them together with the FrameLayout root. This class has no inflate method, so callers
 * inflate the view themselves before calling bind.
 */
package com.synevik.library;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

public final class ArticleCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView articleDescription;

  @NonNull
  public final AppCompatTextView articleTitle;

  @NonNull
  public final HcOptRoundCardView card;

  private ArticleCardBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatTextView articleDescription, @NonNull AppCompatTextView articleTitle,
      @NonNull HcOptRoundCardView card) {
    this.rootView = rootView;
    this.articleDescription = articleDescription;
    this.articleTitle = articleTitle;
    this.card = card;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleCardBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in a fixed order: description, then title, then card. The first one that
    // returns null breaks out with id still set to that ID, and the lookups after it are skipped.
    missingId: {
      id = R.id.articleDescription;
      AppCompatTextView articleDescription = ViewBindings.findChildViewById(rootView, id);
      if (articleDescription == null) {
        break missingId;
      }

      id = R.id.articleTitle;
      AppCompatTextView articleTitle = ViewBindings.findChildViewById(rootView, id);
      if (articleTitle == null) {
        break missingId;
      }

      id = R.id.card;
      HcOptRoundCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // The cast runs only after every child has been found, so a root that is not a FrameLayout
      // throws ClassCastException rather than the missing-view error.
      return new ArticleCardBinding((FrameLayout) rootView, articleDescription, articleTitle, card);
    }
    // getResourceName returns the full name in the form package:type/entry, which gives a readable
    // message instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
