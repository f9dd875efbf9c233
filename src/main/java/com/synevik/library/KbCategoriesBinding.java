/*
 * Holds the views of fragment_hckb_categories, found by id. inflate builds the layout and then
 * passes its root to bind. bind looks up the required children in a fixed order and throws at the
 * first one that is missing, naming its resource.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import androidx.recyclerview.widget.RecyclerView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;
import com.synevik.library.utils.views.search_view.SearchFieldView;

/**
 * Binds fragment_hckb_categories.
 */
public final class KbCategoriesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View background;

  @NonNull
  public final SearchFieldView searchView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final PlaceholderView placeholder;

  private KbCategoriesBinding(@NonNull LinearLayout rootView, @NonNull View background, @NonNull SearchFieldView searchView, @NonNull RecyclerView recyclerView, @NonNull PlaceholderView placeholder) {
    this.rootView = rootView;
    this.background = background;
    this.searchView = searchView;
    this.recyclerView = recyclerView;
    this.placeholder = placeholder;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KbCategoriesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so bind receives the layout's own root; attaching is done with addView.
    // A true attachToParent with a null parent fails there.
    View root = inflater.inflate(R.layout.fragment_hckb_categories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KbCategoriesBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so the throw after the block names the view that was not
    // found.
    int id;
    // A break leaves the block, skips the return and reaches the throw; reaching the return means
    // all four views were found.
    missingId: {
      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.search_view;
      SearchFieldView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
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

      // The root must be a LinearLayout, or this cast throws.
      return new KbCategoriesBinding((LinearLayout) rootView, background, searchView, recyclerView, placeholder);
    }
    // The resource name has the form package:type/name, e.g. ending in id/placeholder.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
