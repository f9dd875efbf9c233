/*
 * Gives typed access to the views of the category-details layout: a background view, the list and
 * a placeholder view. inflate builds the layout and passes its root to bind, which finds each
 * required child by id and fails if one is absent. The instance holds the root and the three
 * children for the category-details screen.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;

/**
 * Binds fragment_hckb_category_details.
 */
public final class CategoryDetailsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final PlaceholderView placeholder;

  private CategoryDetailsBinding(@NonNull FrameLayout rootView, @NonNull View backgroundView, @NonNull RecyclerView recyclerView, @NonNull PlaceholderView placeholder) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.recyclerView = recyclerView;
    this.placeholder = placeholder;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CategoryDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated unattached and added to the parent only when asked, so bind always
    // receives the layout's own root.
    View root = inflater.inflate(R.layout.fragment_hckb_category_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CategoryDetailsBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id of the lookup in progress, so a break reports the first child that
    // was not found. For example, a missing recycler_view stops the search before placeholder is
    // tried.
    missingId: {
      id = R.id.background_view;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.placeholder;
      PlaceholderView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      // The layout's root must be a FrameLayout, or this cast throws.
      return new CategoryDetailsBinding((FrameLayout) rootView, backgroundView, recyclerView, placeholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is named by its resource name in the exception message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
