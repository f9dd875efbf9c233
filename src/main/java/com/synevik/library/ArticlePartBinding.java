/*
 * Gives typed access to the views of the article-part layout: a row with a file icon that shows
 * progress, a title and an open button. inflate builds the layout and hands its root to bind,
 * which looks up each required child by id and fails at once if one is absent. The instance keeps
 * the root and the three children for the row that uses it.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.widget.LinearLayout;
import android.widget.TextView;
import com.synevik.library.utils.views.icon_progress.HcIconProgress;

/**
 * Binds layout_hc_article_part.
 */
public final class ArticlePartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HcIconProgress fileView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView openButton;

  private ArticlePartBinding(@NonNull LinearLayout rootView, @NonNull HcIconProgress fileView, @NonNull TextView titleView, @NonNull TextView openButton) {
    this.rootView = rootView;
    this.fileView = fileView;
    this.titleView = titleView;
    this.openButton = openButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticlePartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is always inflated unattached and only added afterwards, so bind receives the
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.layout_hc_article_part, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticlePartBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id, so a break leaves id on the first view not found. For
    // example, if title_view is absent, the message names title_view, and open_button is never
    // looked up.
    missingId: {
      id = R.id.file_view;
      HcIconProgress fileView = ViewBindings.findChildViewById(rootView, id);
      if (fileView == null) {
        break missingId;
      }

      id = R.id.title_view;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.open_button;
      TextView openButton = ViewBindings.findChildViewById(rootView, id);
      if (openButton == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, or this cast throws.
      return new ArticlePartBinding((LinearLayout) rootView, fileView, titleView, openButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing child fails here with the resource name of its id, not later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
