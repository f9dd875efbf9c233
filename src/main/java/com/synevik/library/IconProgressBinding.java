/*
 * Binds the icon-progress layout: a cancel image, an icon image, a circular progress bar and its
 * frame container, all inside a FrameLayout root. inflate builds the layout unattached, optionally
 * adds it to the parent, and calls bind. bind finds each child by ID in a fixed order and throws
 * with the first missing ID's name.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.progressbar.HCCircularProgressBar;

public final class IconProgressBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView hcActionCancel;

  @NonNull
  public final AppCompatImageView hcIcon;

  @NonNull
  public final HCCircularProgressBar hcProgressBar;

  @NonNull
  public final FrameLayout hcProgressBarContainer;

  /**
   * Private, so bind is the only caller. It passes the root twice, once as rootView and once as
   * rootViewContainer.
   */
  private IconProgressBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView hcActionCancel, @NonNull AppCompatImageView hcIcon,
      @NonNull FrameLayout rootViewContainer, @NonNull HCCircularProgressBar hcProgressBar,
      @NonNull FrameLayout hcProgressBarContainer) {
    this.rootView = rootView;
    this.hcActionCancel = hcActionCancel;
    this.hcIcon = hcIcon;
    this.hcProgressBar = hcProgressBar;
    this.hcProgressBarContainer = hcProgressBarContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IconProgressBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so that bind searches this layout's own root; the parent is added to
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_hc_icon_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IconProgressBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.hc_action_cancel;
      AppCompatImageView hcActionCancel = ViewBindings.findChildViewById(rootView, id);
      if (hcActionCancel == null) {
        break missingId;
      }

      id = R.id.hc_icon;
      AppCompatImageView hcIcon = ViewBindings.findChildViewById(rootView, id);
      if (hcIcon == null) {
        break missingId;
      }

      // The cast comes between lookups, so a root that is not a FrameLayout fails after the two
      // images are found but before the progress bar is checked.
      FrameLayout rootViewContainer = (FrameLayout) rootView;

      id = R.id.hc_progress_bar;
      HCCircularProgressBar hcProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (hcProgressBar == null) {
        break missingId;
      }

      id = R.id.hc_progress_bar_container;
      FrameLayout hcProgressBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (hcProgressBarContainer == null) {
        break missingId;
      }

      // The same root is passed as both rootView and rootViewContainer.
      return new IconProgressBinding((FrameLayout) rootView, hcActionCancel, hcIcon,
          rootViewContainer, hcProgressBar, hcProgressBarContainer);
    }
    // Reached only by a break. id holds the first ID whose lookup failed, for example
    // hc_progress_bar when only the images exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
