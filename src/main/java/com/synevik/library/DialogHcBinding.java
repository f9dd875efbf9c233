/*
 * Binds the four views of the dialog_hc_layout card: title, message, OK button and cancel button.
 * It can start from a fresh inflation or from an existing view tree. Both inflate overloads lead
 * into bind, which looks up each child by id in a fixed order and throws on the first one missing.
 * Callers therefore get either a complete binding or an exception naming the absent id.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogHcBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatButton cancelBtn;

  @NonNull
  public final AppCompatTextView messageText;

  @NonNull
  public final AppCompatButton okBtn;

  @NonNull
  public final AppCompatTextView titleText;

  private DialogHcBinding(@NonNull CardView rootView, @NonNull AppCompatButton cancelBtn,
      @NonNull AppCompatTextView messageText, @NonNull AppCompatButton okBtn,
      @NonNull AppCompatTextView titleText) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.messageText = messageText;
    this.okBtn = okBtn;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no parent layout params and stays detached until a
   * caller adds it somewhere.
   */
  @NonNull
  public static DialogHcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the inflater build layout params for the root from the parent
    // without attaching it; attaching is done by hand below. If attachToParent is true, parent
    // must be non-null or addView fails.
    View root = inflater.inflate(R.layout.dialog_hc_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHcBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.cancel_btn;
      AppCompatButton cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.message_text;
      AppCompatTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.ok_btn;
      AppCompatButton okBtn = ViewBindings.findChildViewById(rootView, id);
      if (okBtn == null) {
        break missingId;
      }

      id = R.id.title_text;
      AppCompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new DialogHcBinding((CardView) rootView, cancelBtn, messageText, okBtn, titleText);
    }
    // Reached only through a break, when id holds the lookup that just failed. For example, if
    // message_text is absent, id is R.id.message_text and its full resource name goes into the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
