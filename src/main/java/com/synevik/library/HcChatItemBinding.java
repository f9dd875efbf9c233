/*
 * Binds the chat list item layout to typed fields: inflate builds the view tree from item_hc_chat,
 * and bind then looks up each required child by id. If any required child is absent, bind fails at
 * once with the resource name of the first one missing. The returned object gives callers direct
 * access to the avatar, name, online indicator, last message, status, time and unread views, with
 * the ConstraintLayout root available from getRoot.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.goodayapps.widget.AvatarView;
import com.synevik.library.utils.views.toolbar.avatar_view.HCOnlineView;

public final class HcChatItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AvatarView avatarView;

  @NonNull
  public final AppCompatTextView fullName;

  @NonNull
  public final HCOnlineView hcOnlineStatus;

  @NonNull
  public final EmojiAppCompatTextView lastMessage;

  @NonNull
  public final AppCompatTextView status;

  @NonNull
  public final AppCompatTextView time;

  @NonNull
  public final AppCompatTextView unread;

  /**
   * Receives container, which is the same view as rootView, but only the views listed as fields
   * are kept.
   */
  private HcChatItemBinding(@NonNull ConstraintLayout rootView, @NonNull AvatarView avatarView,
      @NonNull ConstraintLayout container, @NonNull AppCompatTextView fullName,
      @NonNull HCOnlineView hcOnlineStatus, @NonNull EmojiAppCompatTextView lastMessage,
      @NonNull AppCompatTextView status, @NonNull AppCompatTextView time,
      @NonNull AppCompatTextView unread) {
    this.rootView = rootView;
    this.avatarView = avatarView;
    this.fullName = fullName;
    this.hcOnlineStatus = hcOnlineStatus;
    this.lastMessage = lastMessage;
    this.status = status;
    this.time = time;
    this.unread = unread;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HcChatItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the parent supplies layout params while the returned root
    // stays the item view itself; it is added to the parent by hand only when asked, and that case
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_hc_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HcChatItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each lookup sets id before searching, so a break leaves the id of the failing view for the
    // error message below; the views are checked in order and only the first missing one is
    // reported.
    missingId: {
      id = R.id.avatar_view;
      AvatarView avatarView = ViewBindings.findChildViewById(rootView, id);
      if (avatarView == null) {
        break missingId;
      }

      // The root itself serves as the container; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.full_name;
      AppCompatTextView fullName = ViewBindings.findChildViewById(rootView, id);
      if (fullName == null) {
        break missingId;
      }

      id = R.id.hc_online_status;
      HCOnlineView hcOnlineStatus = ViewBindings.findChildViewById(rootView, id);
      if (hcOnlineStatus == null) {
        break missingId;
      }

      id = R.id.last_message;
      EmojiAppCompatTextView lastMessage = ViewBindings.findChildViewById(rootView, id);
      if (lastMessage == null) {
        break missingId;
      }

      id = R.id.status;
      AppCompatTextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.time;
      AppCompatTextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.unread;
      AppCompatTextView unread = ViewBindings.findChildViewById(rootView, id);
      if (unread == null) {
        break missingId;
      }

      return new HcChatItemBinding((ConstraintLayout) rootView, avatarView, container, fullName,
          hcOnlineStatus, lastMessage, status, time, unread);
    }
    // Turns the numeric id into its full resource name so the exception names the view, for
    // example an entry ending in id/unread.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
