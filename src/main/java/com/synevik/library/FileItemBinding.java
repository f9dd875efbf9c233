/*
 * Binds an already-inflated file row with a RelativeLayout root. It exposes a selection checkbox,
 * a file icon, and text views for the name, the size and the type. No inflate method is offered.
 * bind checks five child IDs in a fixed order and fails on the first one missing.
 */
package com.synevik.library;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.HCSmoothCheckBox;

public final class FileItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The checkbox is a custom HCSmoothCheckBox, so the view found at R.id.checkbox must be of that
   * type.
   */
  @NonNull
  public final HCSmoothCheckBox checkbox;

  @NonNull
  public final AppCompatImageView fileIcon;

  @NonNull
  public final AppCompatTextView fileName;

  @NonNull
  public final AppCompatTextView fileSize;

  @NonNull
  public final AppCompatTextView fileType;

  private FileItemBinding(@NonNull RelativeLayout rootView, @NonNull HCSmoothCheckBox checkbox,
      @NonNull AppCompatImageView fileIcon, @NonNull AppCompatTextView fileName,
      @NonNull AppCompatTextView fileSize, @NonNull AppCompatTextView fileType) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.fileIcon = fileIcon;
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.fileType = fileType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileItemBinding bind(@NonNull View rootView) {
    int id;
    // The order is checkbox, file_iv, file_name_tv, file_size_tv, file_type_tv. If, say,
    // file_size_tv is absent, the break leaves id on it, and file_type_tv is never searched.
    missingId: {
      id = R.id.checkbox;
      HCSmoothCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      // The layout IDs use iv and tv suffixes, while the fields use fileIcon and the file-prefixed
      // names, so renames must keep the two sides in step.
      id = R.id.file_iv;
      AppCompatImageView fileIcon = ViewBindings.findChildViewById(rootView, id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.file_name_tv;
      AppCompatTextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.file_size_tv;
      AppCompatTextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.file_type_tv;
      AppCompatTextView fileType = ViewBindings.findChildViewById(rootView, id);
      if (fileType == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; this is checked only after all five children are found,
      // by a cast that throws ClassCastException otherwise.
      return new FileItemBinding((RelativeLayout) rootView, checkbox, fileIcon, fileName, fileSize,
          fileType);
    }
    // Turns the int ID into its package:type/entry name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
