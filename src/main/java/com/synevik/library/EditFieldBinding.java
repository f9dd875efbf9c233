/*
 * Binds an existing FrameLayout tree that holds a text input and a required-field marker. bind
 * needs both children and throws naming the first missing id; the private constructor leaves bind
 * as the only entry.
 */
package com.synevik.library;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EditFieldBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatEditText input;

  @NonNull
  public final AppCompatTextView requiredIndicator;

  private EditFieldBinding(@NonNull FrameLayout rootView, @NonNull AppCompatEditText input,
      @NonNull AppCompatTextView requiredIndicator) {
    this.rootView = rootView;
    this.input = input;
    this.requiredIndicator = requiredIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditFieldBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The input box is looked up under the id field, not under an id named after the input.
      // Changing ids in the layout must keep this pairing.
      id = R.id.field;
      AppCompatEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.required_indicator;
      AppCompatTextView requiredIndicator = ViewBindings.findChildViewById(rootView, id);
      if (requiredIndicator == null) {
        break missingId;
      }

      // The root cast runs only after both lookups succeed, so a non-FrameLayout root fails here
      // with ClassCastException rather than with the missing-view error.
      return new EditFieldBinding((FrameLayout) rootView, input, requiredIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
