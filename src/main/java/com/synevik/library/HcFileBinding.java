/*
 * Binds the file row layout, exposing its name and size text views, its icon-progress view, and
 * the root again as container. inflate creates the layout unattached, adds it to the parent if
 * asked, and passes it to bind. bind looks up the three children by ID and throws with the missing
 * ID's name if any is absent.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.icon_progress.HcIconProgress;

public final class HcFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root, exposed under a second name.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatTextView fileName;

  @NonNull
  public final AppCompatTextView fileSize;

  @NonNull
  public final HcIconProgress iconProgress;

  /**
   * Parameter order differs from field order: container comes last, after the three children that
   * were looked up.
   */
  private HcFileBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatTextView fileName,
      @NonNull AppCompatTextView fileSize, @NonNull HcIconProgress iconProgress,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.iconProgress = iconProgress;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HcFileBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // Inflating unattached keeps bind working on this layout's root rather than on the parent that
    // an attached inflate would return.
    View root = inflater.inflate(R.layout.layout_hc_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcFileBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.hc_file_name;
      AppCompatTextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.hc_file_size;
      AppCompatTextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.hc_icon_container;
      HcIconProgress iconProgress = ViewBindings.findChildViewById(rootView, id);
      if (iconProgress == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root that is not a ConstraintLayout throws
      // ClassCastException here, after all three IDs are found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new HcFileBinding((ConstraintLayout) rootView, fileName, fileSize, iconProgress,
          container);
    }
    // Reached only by a break. id then holds the first ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
