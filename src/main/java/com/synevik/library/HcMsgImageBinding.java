/*
 * Binds the layout_hc_msg_image tree, where an image sits with cancel and retry buttons and a
 * circular progress bar inside its own container. inflate creates the tree and passes the new root
 * to bind. bind checks all five children in a fixed order and throws naming the first absent id.
 * Once constructed, only the root and the image can be reached from the binding.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.progressbar.HCCircularProgressBar;

public final class HcMsgImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView image;

  private HcMsgImageBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageButton hcActionCancel, @NonNull AppCompatImageButton hcActionRetry,
      @NonNull AppCompatImageView image, @NonNull FrameLayout root,
      @NonNull HCCircularProgressBar hcProgressBar, @NonNull FrameLayout hcProgressBarContainer) {
    this.rootView = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HcMsgImageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root; attaching
    // happens below, and only when asked.
    View root = inflater.inflate(R.layout.layout_hc_msg_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcMsgImageBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.hc_action_cancel;
      AppCompatImageButton hcActionCancel = ViewBindings.findChildViewById(rootView, id);
      if (hcActionCancel == null) {
        break missingId;
      }

      id = R.id.hc_action_retry;
      AppCompatImageButton hcActionRetry = ViewBindings.findChildViewById(rootView, id);
      if (hcActionRetry == null) {
        break missingId;
      }

      id = R.id.hc_image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // The root is cast as a FrameLayout here, so a root of another type throws
      // ClassCastException before the progress bar lookups run.
      FrameLayout root = (FrameLayout) rootView;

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

      // Reaching this point means all five lookups succeeded. The order cancel, retry, image,
      // progress bar, container decides which id is reported when several are missing.
      return new HcMsgImageBinding((FrameLayout) rootView, hcActionCancel, hcActionRetry, image,
          root, hcProgressBar, hcProgressBarContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
