/*
 * Wraps the layout_data_placeholder layout, a FrameLayout that holds two groups. One is a
 * placeholder group with an icon, a title and a subtitle; the other is a progress group with a
 * loading indicator. inflate creates the view tree and hands it to bind, which checks six required
 * children in a fixed order. Callers show or hide the two container fields to switch between the
 * two states.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView;

public final class DataPlaceholderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Parent of the icon and both text views, so its visibility governs the whole placeholder
   * message.
   */
  @NonNull
  public final LinearLayout placeholderContainer;

  @NonNull
  public final AppCompatImageView placeholderIcon;

  @NonNull
  public final EmojiAppCompatTextView placeholderSubtitle;

  @NonNull
  public final EmojiAppCompatTextView placeholderTitle;

  /**
   * Holds progressIndicator, so toggling this container shows or hides the loading state as one
   * unit.
   */
  @NonNull
  public final FrameLayout progressContainer;

  @NonNull
  public final AVLoadingIndicatorView progressIndicator;

  private DataPlaceholderBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout placeholderContainer, @NonNull AppCompatImageView placeholderIcon,
      @NonNull EmojiAppCompatTextView placeholderSubtitle,
      @NonNull EmojiAppCompatTextView placeholderTitle, @NonNull FrameLayout progressContainer,
      @NonNull AVLoadingIndicatorView progressIndicator) {
    this.rootView = rootView;
    this.placeholderContainer = placeholderContainer;
    this.placeholderIcon = placeholderIcon;
    this.placeholderSubtitle = placeholderSubtitle;
    this.placeholderTitle = placeholderTitle;
    this.progressContainer = progressContainer;
    this.progressIndicator = progressIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DataPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false keeps the returned view equal to the layout root, which bind casts to
    // FrameLayout. A non-null parent still supplies layout params. If attachToParent is true,
    // parent must be non-null.
    View root = inflater.inflate(R.layout.layout_data_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DataPlaceholderBinding bind(@NonNull View rootView) {
    int id;
    // The six lookups run in this order: container, icon, subtitle, title, progress container,
    // indicator. The first null breaks out with id set to that ID; for example, a missing
    // placeholders_title stops before the progress views are searched.
    missingId: {
      id = R.id.placeholder_container;
      LinearLayout placeholderContainer = ViewBindings.findChildViewById(rootView, id);
      if (placeholderContainer == null) {
        break missingId;
      }

      id = R.id.placeholder_icon;
      AppCompatImageView placeholderIcon = ViewBindings.findChildViewById(rootView, id);
      if (placeholderIcon == null) {
        break missingId;
      }

      // The resource IDs placeholders_subtitle and placeholders_title carry an s that the field
      // names lack, so the layout must use these exact IDs.
      id = R.id.placeholders_subtitle;
      EmojiAppCompatTextView placeholderSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (placeholderSubtitle == null) {
        break missingId;
      }

      id = R.id.placeholders_title;
      EmojiAppCompatTextView placeholderTitle = ViewBindings.findChildViewById(rootView, id);
      if (placeholderTitle == null) {
        break missingId;
      }

      id = R.id.progress_container;
      FrameLayout progressContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressContainer == null) {
        break missingId;
      }

      id = R.id.progress_indicator;
      AVLoadingIndicatorView progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // The root cast runs last, after every child is confirmed, so a non-FrameLayout root fails
      // here with ClassCastException.
      return new DataPlaceholderBinding((FrameLayout) rootView, placeholderContainer,
          placeholderIcon, placeholderSubtitle, placeholderTitle, progressContainer,
          progressIndicator);
    }
    // Resolves the failing ID to its package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
