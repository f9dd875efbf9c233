/*
 * Holds typed references to the toolbar, fragment container and branding view of
 * fragment_hckb_host under its LinearLayout root. inflate builds the layout without attaching it,
 * attaches it on request, then calls bind. bind looks each view up by id and throws with the
 * resource name of the first one missing.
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
import android.widget.LinearLayout;
import com.synevik.library.utils.views.HCBrandingView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

/**
 * Binds fragment_hckb_host.
 */
public final class HcBaseArticleDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HCToolbarView toolbarView;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final HCBrandingView brandingView;

  private HcBaseArticleDataBinding(@NonNull LinearLayout rootView, @NonNull HCToolbarView toolbarView, @NonNull FrameLayout fragmentContainer, @NonNull HCBrandingView brandingView) {
    this.rootView = rootView;
    this.toolbarView = toolbarView;
    this.fragmentContainer = fragmentContainer;
    this.brandingView = brandingView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HcBaseArticleDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to false returns the layout's root rather than the parent; the
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_hckb_host, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcBaseArticleDataBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id on the first missing view
    // for the message below.
    missingId: {
      id = R.id.toolbar_view;
      HCToolbarView toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.branding_view;
      HCBrandingView brandingView = ViewBindings.findChildViewById(rootView, id);
      if (brandingView == null) {
        break missingId;
      }

      // The cast holds only for a LinearLayout root; any other root throws ClassCastException.
      return new HcBaseArticleDataBinding((LinearLayout) rootView, toolbarView, fragmentContainer, brandingView);
    }
    // Reached only through a break; getResourceName turns the id into its "package:id/name" form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
