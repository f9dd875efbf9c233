/*
 * Connects the chat screen layout to typed view fields: inflate builds the fragment_hc_chat layout
 * and hands its root to bind, which looks up six required children by id. bind either returns a
 * binding holding all six or throws, naming the first child it could not find. The binding keeps
 * no state beyond these final references, so callers reach the views through its public fields and
 * attach the tree through getRoot.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.additional_chat_container.AdditionalChatContainer;
import com.synevik.library.utils.views.additional_chat_container.UnderKeyboardAdditionalChatContainer;
import com.synevik.library.utils.views.debug.DebugView;
import com.synevik.library.utils.views.input.HcInputView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

/**
 * Binds the chat screen: its toolbar, the messages, the rating and offline container, the input,
 * the debug tools and the panel that shows under the keyboard.
 */
public final class ChatInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HCToolbarView agentStatus;

  @NonNull
  public final RecyclerView messages;

  @NonNull
  public final AdditionalChatContainer additionalChat;

  @NonNull
  public final HcInputView input;

  @NonNull
  public final DebugView debugView;

  @NonNull
  public final UnderKeyboardAdditionalChatContainer keyboardController;

  private ChatInputBinding(@NonNull LinearLayout rootView, @NonNull HCToolbarView agentStatus,
      @NonNull RecyclerView messages, @NonNull AdditionalChatContainer additionalChat,
      @NonNull HcInputView input, @NonNull DebugView debugView,
      @NonNull UnderKeyboardAdditionalChatContainer keyboardController) {
    this.rootView = rootView;
    this.agentStatus = agentStatus;
    this.messages = messages;
    this.additionalChat = additionalChat;
    this.input = input;
    this.debugView = debugView;
    this.keyboardController = keyboardController;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatInputBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated with attachToRoot false and added by hand afterwards, because
    // inflating straight into the parent would return the parent instead of the new root, and bind
    // needs the layout's own root to find its children and to cast it.
    View root = inflater.inflate(R.layout.fragment_hc_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatInputBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so when a child is missing the break
    // leaves the block with id naming that child, and the code after the block turns it into a
    // resource name for the exception; the lookups run in order, so only the first missing view is
    // reported.
    missingId: {
      id = R.id.agent_status;
      HCToolbarView agentStatus = ViewBindings.findChildViewById(rootView, id);
      if (agentStatus == null) {
        break missingId;
      }

      id = R.id.messages;
      RecyclerView messages = ViewBindings.findChildViewById(rootView, id);
      if (messages == null) {
        break missingId;
      }

      id = R.id.additional_chat;
      AdditionalChatContainer additionalChat = ViewBindings.findChildViewById(rootView, id);
      if (additionalChat == null) {
        break missingId;
      }

      id = R.id.input;
      HcInputView input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.debug_view;
      DebugView debugView = ViewBindings.findChildViewById(rootView, id);
      if (debugView == null) {
        break missingId;
      }

      id = R.id.keyboard_controller;
      UnderKeyboardAdditionalChatContainer keyboardController = ViewBindings.findChildViewById(rootView, id);
      if (keyboardController == null) {
        break missingId;
      }

      // Reached only when all six lookups found their view; the cast requires the layout's root to
      // be a LinearLayout, the type getRoot returns.
      return new ChatInputBinding((LinearLayout) rootView, agentStatus, messages, additionalChat,
          input, debugView, keyboardController);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
