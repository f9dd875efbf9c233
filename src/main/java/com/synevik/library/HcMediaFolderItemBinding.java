/*
 * Binds a media folder grid item to its overlay, count and title texts and photo view, under a
 * SquareRelativeLayout root. There is no inflate here, so callers inflate the item layout
 * themselves and pass its root to bind. bind finds each child by id and throws with the resource
 * name of the first one missing.
 */
package com.synevik.library;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.SquareRelativeLayout;

public final class HcMediaFolderItemBinding implements ViewBinding {
  @NonNull
  private final SquareRelativeLayout rootView;

  @NonNull
  public final View bottomOverlay;

  @NonNull
  public final AppCompatTextView folderCount;

  @NonNull
  public final AppCompatTextView folderTitle;

  @NonNull
  public final AppCompatImageView ivPhoto;

  /**
   * transparent_bg is checked by bind and handed in, but the binding keeps no field for it.
   */
  private HcMediaFolderItemBinding(@NonNull SquareRelativeLayout rootView,
      @NonNull View bottomOverlay, @NonNull AppCompatTextView folderCount,
      @NonNull AppCompatTextView folderTitle, @NonNull AppCompatImageView ivPhoto,
      @NonNull View transparentBg) {
    this.rootView = rootView;
    this.bottomOverlay = bottomOverlay;
    this.folderCount = folderCount;
    this.folderTitle = folderTitle;
    this.ivPhoto = ivPhoto;
  }

  @Override
  @NonNull
  public SquareRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HcMediaFolderItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in a fixed order, and each sets id first, so a break reports only the first
    // missing view.
    missingId: {
      id = R.id.bottomOverlay;
      View bottomOverlay = ViewBindings.findChildViewById(rootView, id);
      if (bottomOverlay == null) {
        break missingId;
      }

      id = R.id.folder_count;
      AppCompatTextView folderCount = ViewBindings.findChildViewById(rootView, id);
      if (folderCount == null) {
        break missingId;
      }

      id = R.id.folder_title;
      AppCompatTextView folderTitle = ViewBindings.findChildViewById(rootView, id);
      if (folderTitle == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      AppCompatImageView ivPhoto = ViewBindings.findChildViewById(rootView, id);
      if (ivPhoto == null) {
        break missingId;
      }

      // A plain View is enough here, since bind only needs it to exist.
      id = R.id.transparent_bg;
      View transparentBg = ViewBindings.findChildViewById(rootView, id);
      if (transparentBg == null) {
        break missingId;
      }

      // The root must be a SquareRelativeLayout, otherwise the cast throws ClassCastException.
      return new HcMediaFolderItemBinding((SquareRelativeLayout) rootView, bottomOverlay,
          folderCount, folderTitle, ivPhoto, transparentBg);
    }
    // Names the missing view by resource name in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
