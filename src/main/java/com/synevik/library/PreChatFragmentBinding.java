/*
 * Wraps the fragment_hc_pre_chat layout, a FrameLayout whose only required child is the
 * RecyclerView holding the pre-chat form. inflate builds the tree and passes it to bind, which
 * throws a NullPointerException naming pre_chat_form if that child is absent.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PreChatFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView preChatForm;

  private PreChatFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView preChatForm) {
    this.rootView = rootView;
    this.preChatForm = preChatForm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreChatFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false returns the layout's own root for bind to cast. Attaching manually needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_hc_pre_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreChatFragmentBinding bind(@NonNull View rootView) {
    // With only one lookup there is a single failure case, so the exception is thrown inline and
    // no labeled block is needed.
    int id = R.id.pre_chat_form;
    RecyclerView preChatForm = ViewBindings.findChildViewById(rootView, id);
    if (preChatForm == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The cast happens after the lookup, so a non-FrameLayout root throws ClassCastException.
    return new PreChatFragmentBinding((FrameLayout) rootView, preChatForm);
  }
}
