/*
 * Binds the video part layout, exposing its image and URL preview title under a FrameLayout root.
 * inflate creates the tree from layout_hc_part_video and hands the new root to bind. bind checks
 * the image first, then the title, and throws naming the first id it cannot find.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PartVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView image;

  @NonNull
  public final AppCompatTextView urlPreviewTitle;

  private PartVideoBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView image,
      @NonNull AppCompatTextView urlPreviewTitle) {
    this.rootView = rootView;
    this.image = image;
    this.urlPreviewTitle = urlPreviewTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PartVideoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params for the root without attaching it; attaching is done by
    // hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_hc_part_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PartVideoBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.hc_image;
      AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.hc_text_url_preview_title;
      AppCompatTextView urlPreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (urlPreviewTitle == null) {
        break missingId;
      }

      // The image and title have both been found by this point, so a ClassCastException here comes
      // from the root type, not from a missing child.
      return new PartVideoBinding((FrameLayout) rootView, image, urlPreviewTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
