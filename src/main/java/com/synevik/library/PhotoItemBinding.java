/*
 * Binds an already-inflated photo grid cell. Its root is a SquareRelativeLayout, and the binding
 * exposes the image, a selection checkbox, a transparent overlay view and a video icon. No inflate
 * method is offered. bind checks four IDs in a fixed order and throws a NullPointerException
 * naming the first one missing.
 */
package com.synevik.library;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.HCSmoothCheckBox;
import com.synevik.library.utils.views.SquareRelativeLayout;

public final class PhotoItemBinding implements ViewBinding {
  @NonNull
  private final SquareRelativeLayout rootView;

  @NonNull
  public final HCSmoothCheckBox checkbox;

  @NonNull
  public final AppCompatImageView photo;

  /**
   * Plain View type, so any widget carrying transparent_bg passes the lookup.
   */
  @NonNull
  public final View transparentBackground;

  @NonNull
  public final AppCompatImageView videoIcon;

  private PhotoItemBinding(@NonNull SquareRelativeLayout rootView,
      @NonNull HCSmoothCheckBox checkbox, @NonNull AppCompatImageView photo,
      @NonNull View transparentBackground, @NonNull AppCompatImageView videoIcon) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.photo = photo;
    this.transparentBackground = transparentBackground;
    this.videoIcon = videoIcon;
  }

  @Override
  @NonNull
  public SquareRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoItemBinding bind(@NonNull View rootView) {
    int id;
    // The order is checkbox, iv_photo, transparent_bg, video_icon. A missing transparent_bg, for
    // example, breaks out with id on it, and video_icon is not checked.
    missingId: {
      id = R.id.checkbox;
      HCSmoothCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      // The layout ID iv_photo maps to the field photo, and transparent_bg maps to
      // transparentBackground. The layout must use these exact IDs.
      id = R.id.iv_photo;
      AppCompatImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.transparent_bg;
      View transparentBackground = ViewBindings.findChildViewById(rootView, id);
      if (transparentBackground == null) {
        break missingId;
      }

      id = R.id.video_icon;
      AppCompatImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      // The root must be a SquareRelativeLayout; the cast runs after all lookups and throws
      // ClassCastException for any other root type.
      return new PhotoItemBinding((SquareRelativeLayout) rootView, checkbox, photo,
          transparentBackground, videoIcon);
    }
    // Resolves the failing ID to its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
