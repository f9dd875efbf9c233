/*
 * Wraps the item_hc_progress layout, a FrameLayout that holds one loading indicator. inflate
 * builds the tree and passes it to bind. bind needs the indicator under the ID
 * hc_progress_indicator and throws a NullPointerException naming that ID when it is absent.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView;

public final class ProgressItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AVLoadingIndicatorView progressIndicator;

  private ProgressItemBinding(@NonNull FrameLayout rootView,
      @NonNull AVLoadingIndicatorView progressIndicator) {
    this.rootView = rootView;
    this.progressIndicator = progressIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false makes the inflater return the FrameLayout root, not the parent. Manual
    // attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.item_hc_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressItemBinding bind(@NonNull View rootView) {
    // The ID is hc_progress_indicator, not progress_indicator, so this binding will not find the
    // indicator used by the data placeholder layout.
    int id = R.id.hc_progress_indicator;
    AVLoadingIndicatorView progressIndicator = ViewBindings.findChildViewById(rootView, id);
    if (progressIndicator == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The cast runs after the lookup; a root that is not a FrameLayout throws ClassCastException.
    return new ProgressItemBinding((FrameLayout) rootView, progressIndicator);
  }
}
