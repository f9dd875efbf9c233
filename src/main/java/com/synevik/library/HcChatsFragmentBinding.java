/*
 * Binds the chats screen layout to typed fields. inflate builds the tree from fragment_hc_chats
 * and passes the root to bind. bind resolves the chat list, the create-chat button parts, the
 * new-chats indicator, the placeholder and the toolbar by id, and throws with the resource name of
 * the first one that is missing. The FrameLayout root is returned by getRoot and is also exposed
 * as container.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;
import com.synevik.library.utils.views.toolbar.HCToolbarView;

public final class HcChatsFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView chatsList;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final HcOptRoundCardView createChatButtonContainer;

  @NonNull
  public final AppCompatImageView createChatIcon;

  @NonNull
  public final TextView createChatText;

  @NonNull
  public final FrameLayout newChatsIndicator;

  @NonNull
  public final PlaceholderView placeholder;

  @NonNull
  public final HCToolbarView toolbarView;

  private HcChatsFragmentBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView chatsList,
      @NonNull FrameLayout container, @NonNull HcOptRoundCardView createChatButtonContainer,
      @NonNull AppCompatImageView createChatIcon, @NonNull TextView createChatText,
      @NonNull FrameLayout newChatsIndicator, @NonNull PlaceholderView placeholder,
      @NonNull LinearLayout screenContent, @NonNull HCToolbarView toolbarView) {
    this.rootView = rootView;
    this.chatsList = chatsList;
    this.container = container;
    this.createChatButtonContainer = createChatButtonContainer;
    this.createChatIcon = createChatIcon;
    this.createChatText = createChatText;
    this.newChatsIndicator = newChatsIndicator;
    this.placeholder = placeholder;
    this.toolbarView = toolbarView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HcChatsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params at inflate time; the root is added to it
    // afterwards when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_hc_chats, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcChatsFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in a fixed order, and each assigns id first, so breaking out leaves exactly the
    // id of the first missing view.
    missingId: {
      id = R.id.chats_list;
      RecyclerView chatsList = ViewBindings.findChildViewById(rootView, id);
      if (chatsList == null) {
        break missingId;
      }

      // The root doubles as container; a root that is not a FrameLayout throws ClassCastException
      // before the remaining lookups run.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.create_chat_button_container;
      HcOptRoundCardView createChatButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (createChatButtonContainer == null) {
        break missingId;
      }

      id = R.id.create_chat_icon;
      AppCompatImageView createChatIcon = ViewBindings.findChildViewById(rootView, id);
      if (createChatIcon == null) {
        break missingId;
      }

      id = R.id.create_chat_text;
      TextView createChatText = ViewBindings.findChildViewById(rootView, id);
      if (createChatText == null) {
        break missingId;
      }

      id = R.id.new_chats_indicator;
      FrameLayout newChatsIndicator = ViewBindings.findChildViewById(rootView, id);
      if (newChatsIndicator == null) {
        break missingId;
      }

      id = R.id.placeholder;
      PlaceholderView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      // screen_content must be present for bind to succeed, even though the binding exposes no
      // field for it.
      id = R.id.screen_content;
      LinearLayout screenContent = ViewBindings.findChildViewById(rootView, id);
      if (screenContent == null) {
        break missingId;
      }

      id = R.id.toolbar_view;
      HCToolbarView toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view, so each field of the new binding is
      // non-null.
      return new HcChatsFragmentBinding((FrameLayout) rootView, chatsList, container,
          createChatButtonContainer, createChatIcon, createChatText, newChatsIndicator, placeholder,
          screenContent, toolbarView);
    }
    // Reports the failing view by full resource name rather than raw number, which makes a layout
    // mismatch easy to trace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
