/*
 * Wraps an already-inflated view tree whose root is a LinearLayout, finding the indicator image
 * and the label text view beneath it and exposing both as typed fields. The constructor is
 * private, so bind is the only way to get an instance. It checks each child in turn and throws
 * when one is absent, so a returned binding always holds non-null views.
 */
package com.synevik.library;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CheckboxFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView checkboxIndicator;

  @NonNull
  public final AppCompatTextView label;

  private CheckboxFieldBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView checkboxIndicator, @NonNull LinearLayout field,
      @NonNull AppCompatTextView label) {
    this.rootView = rootView;
    this.checkboxIndicator = checkboxIndicator;
    this.label = label;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckboxFieldBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.checkbox_indicator;
      AppCompatImageView checkboxIndicator = ViewBindings.findChildViewById(rootView, id);
      if (checkboxIndicator == null) {
        break missingId;
      }

      // The root itself serves as the field view, so no lookup is needed. This cast throws
      // ClassCastException if the root is not a LinearLayout, even when the indicator was found.
      LinearLayout field = (LinearLayout) rootView;

      // The label is found under its own id, label; the root carries the id field.
      id = R.id.label;
      AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new CheckboxFieldBinding((LinearLayout) rootView, checkboxIndicator, field, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
