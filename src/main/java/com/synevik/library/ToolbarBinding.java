/*
 * Gives typed access to the views of the toolbar layout: the back and close actions, the agents
 * view, the title, info and unread texts, the more action and the outline. inflate builds the
 * layout detached, attaches it only when asked, then passes the root to bind. bind finds every
 * required child by id and throws an error naming the first one that is absent.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.synevik.library.utils.views.toolbar.HCAgentsView;

/**
 * Binds layout_hc_toolbar.
 */
public final class ToolbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout actionBackContainer;

  @NonNull
  public final ImageView actionBack;

  @NonNull
  public final FrameLayout agentsContainer;

  @NonNull
  public final HCAgentsView agents;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView unread;

  @NonNull
  public final ImageView actionMore;

  @NonNull
  public final ImageView actionClose;

  @NonNull
  public final View toolbarOutline;

  /**
   * Private, so each instance comes from bind, which passes it only views it has already found.
   */
  private ToolbarBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout actionBackContainer, @NonNull ImageView actionBack, @NonNull FrameLayout agentsContainer, @NonNull HCAgentsView agents, @NonNull TextView toolbarTitle, @NonNull TextView infoText, @NonNull TextView unread, @NonNull ImageView actionMore, @NonNull ImageView actionClose, @NonNull View toolbarOutline) {
    this.rootView = rootView;
    this.actionBackContainer = actionBackContainer;
    this.actionBack = actionBack;
    this.agentsContainer = agentsContainer;
    this.agents = agents;
    this.toolbarTitle = toolbarTitle;
    this.infoText = infoText;
    this.unread = unread;
    this.actionMore = actionMore;
    this.actionClose = actionClose;
    this.toolbarOutline = toolbarOutline;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // False keeps the returned view the layout's own root, which bind casts to LinearLayout, while
    // the parent, if any, still gives it layout parameters.
    View root = inflater.inflate(R.layout.layout_hc_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first miss. If both unread and action_more were
    // absent, id still holds R.id.unread when the block breaks, so only that id is reported.
    missingId: {
      id = R.id.action_back_container;
      FrameLayout actionBackContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionBackContainer == null) {
        break missingId;
      }

      id = R.id.action_back;
      ImageView actionBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBack == null) {
        break missingId;
      }

      id = R.id.agents_container;
      FrameLayout agentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (agentsContainer == null) {
        break missingId;
      }

      id = R.id.agents;
      // The lookup is generic, so a view with this id that is not an HCAgentsView fails here with
      // a ClassCastException rather than the missing-view error.
      HCAgentsView agents = ViewBindings.findChildViewById(rootView, id);
      if (agents == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.unread;
      TextView unread = ViewBindings.findChildViewById(rootView, id);
      if (unread == null) {
        break missingId;
      }

      id = R.id.action_more;
      ImageView actionMore = ViewBindings.findChildViewById(rootView, id);
      if (actionMore == null) {
        break missingId;
      }

      id = R.id.action_close;
      ImageView actionClose = ViewBindings.findChildViewById(rootView, id);
      if (actionClose == null) {
        break missingId;
      }

      id = R.id.toolbar_outline;
      // Declared as a plain View, so any kind of view with this id is accepted.
      View toolbarOutline = ViewBindings.findChildViewById(rootView, id);
      if (toolbarOutline == null) {
        break missingId;
      }

      return new ToolbarBinding((LinearLayout) rootView, actionBackContainer, actionBack, agentsContainer, agents, toolbarTitle, infoText, unread, actionMore, actionClose, toolbarOutline);
    }
    // The message carries the full resource name in package:type/entry form, so it points at the
    // exact id missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
