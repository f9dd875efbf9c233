/*
 * Binds the image viewer layout to its back and share buttons, photo view, swipe-to-dismiss layout
 * and RelativeLayout root. inflate builds the tree from activity_hc_image_viewer, with a
 * one-argument overload for the case where there is no parent. bind resolves the children by id
 * and throws with the resource name of the first one missing. The root is exposed both through
 * getRoot and as container.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;
import com.synevik.library.utils.views.swipe_back.SwipeBackLayout;

public final class HcImageViewerActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageButton actionBack;

  @NonNull
  public final AppCompatImageButton actionShare;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final SwipeBackLayout swipeDismiss;

  /**
   * sender_name and toolbar are passed in and must exist, but the binding keeps no fields for
   * them.
   */
  private HcImageViewerActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageButton actionBack, @NonNull AppCompatImageButton actionShare,
      @NonNull RelativeLayout container, @NonNull PhotoView photoView,
      @NonNull AppCompatTextView senderName, @NonNull SwipeBackLayout swipeDismiss,
      @NonNull LinearLayout toolbar) {
    this.rootView = rootView;
    this.actionBack = actionBack;
    this.actionShare = actionShare;
    this.container = container;
    this.photoView = photoView;
    this.swipeDismiss = swipeDismiss;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HcImageViewerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attaching, so the root gets no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HcImageViewerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches by hand only when asked; attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_hc_image_viewer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcImageViewerActivityBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Every lookup sets id first, so a break carries the id of the first view that could not be
    // found.
    missingId: {
      id = R.id.action_back;
      AppCompatImageButton actionBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBack == null) {
        break missingId;
      }

      id = R.id.action_share;
      AppCompatImageButton actionShare = ViewBindings.findChildViewById(rootView, id);
      if (actionShare == null) {
        break missingId;
      }

      // The root is reused as container; a root of any other type throws ClassCastException here.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.photo_view;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.sender_name;
      AppCompatTextView senderName = ViewBindings.findChildViewById(rootView, id);
      if (senderName == null) {
        break missingId;
      }

      id = R.id.swipe_dismiss;
      SwipeBackLayout swipeDismiss = ViewBindings.findChildViewById(rootView, id);
      if (swipeDismiss == null) {
        break missingId;
      }

      // The toolbar must exist for bind to succeed, even though only its check happens here.
      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new HcImageViewerActivityBinding((RelativeLayout) rootView, actionBack, actionShare,
          container, photoView, senderName, swipeDismiss, toolbar);
    }
    // The exception message names the missing view by its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
