/*
 * Binds the single chat message text view of the layout_hc_part_code layout. Unlike most of the
 * other bindings, the root here is a plain View and not a specific layout class.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import java.util.Objects;

public final class PartCodeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatTextView chatMessage;

  private PartCodeBinding(@NonNull View rootView, @NonNull AppCompatTextView chatMessage) {
    this.rootView = rootView;
    this.chatMessage = chatMessage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PartCodeBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // parent is checked first because the layout is inflated straight into it, and the binding's
    // root becomes parent itself, not a new child.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the inflated views to parent. The chat message view is
    // then searched for under parent, and each further call adds another copy of the layout to the
    // same parent.
    inflater.inflate(R.layout.layout_hc_part_code, parent);
    return bind(parent);
  }

  @NonNull
  public static PartCodeBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.hc_text_group_chat_message;
      AppCompatTextView chatMessage = ViewBindings.findChildViewById(rootView, id);
      if (chatMessage == null) {
        break missingId;
      }

      return new PartCodeBinding(rootView, chatMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
