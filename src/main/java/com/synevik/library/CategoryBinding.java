/*
 * Holds typed references to the category title and description inside a LinearLayout root. bind
 * looks up each one by ID and returns a binding only when both exist; otherwise it throws with the
 * missing ID's name. No inflate method is offered, so the caller inflates the layout and passes
 * its root to bind.
 */
package com.synevik.library;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CategoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EmojiAppCompatTextView categoryDescription;

  @NonNull
  public final EmojiAppCompatTextView categoryTitle;

  private CategoryBinding(@NonNull LinearLayout rootView,
      @NonNull EmojiAppCompatTextView categoryDescription,
      @NonNull EmojiAppCompatTextView categoryTitle) {
    this.rootView = rootView;
    this.categoryDescription = categoryDescription;
    this.categoryTitle = categoryTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up, so a break reports the right one.
    int id;
    missingId: {
      id = R.id.categoryDescription;
      EmojiAppCompatTextView categoryDescription = ViewBindings.findChildViewById(rootView, id);
      if (categoryDescription == null) {
        break missingId;
      }

      id = R.id.categoryTitle;
      EmojiAppCompatTextView categoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (categoryTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException.
      return new CategoryBinding((LinearLayout) rootView, categoryDescription, categoryTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
