/*
 * Binds a picker row from an existing view tree: the FrameLayout root, a label text view, a picker
 * indicator image and a loading indicator. bind casts the root first, then looks up the three
 * children in order and throws with the first missing id. Only bind can create instances.
 */
package com.synevik.library;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView;

public final class PickerFieldBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView label;

  @NonNull
  public final AppCompatImageView pickerIndicator;

  @NonNull
  public final AVLoadingIndicatorView progressIndicator;

  private PickerFieldBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout field,
      @NonNull AppCompatTextView label, @NonNull AppCompatImageView pickerIndicator,
      @NonNull AVLoadingIndicatorView progressIndicator) {
    this.rootView = rootView;
    this.label = label;
    this.pickerIndicator = pickerIndicator;
    this.progressIndicator = progressIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickerFieldBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The root cast runs before any lookup, so a root of the wrong type fails with
      // ClassCastException even when every child exists.
      FrameLayout field = (FrameLayout) rootView;

      // The label text view is looked up under the id field. A view of another type under that id
      // would fail when the result is assigned as an AppCompatTextView.
      id = R.id.field;
      AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.picker_indicator;
      AppCompatImageView pickerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pickerIndicator == null) {
        break missingId;
      }

      id = R.id.progress_indicator;
      AVLoadingIndicatorView progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // The root is passed both as rootView and as field, so the two arguments are always the same
      // object.
      return new PickerFieldBinding((FrameLayout) rootView, field, label, pickerIndicator,
          progressIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
