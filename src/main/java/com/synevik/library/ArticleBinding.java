/*
 * Binds the article screen's view tree to typed fields so callers can reach each child without
 * repeated lookups. inflate builds the layout, adds it to the parent if asked, then hands it to
 * bind. bind looks up every required child by ID and either builds a binding holding them or
 * throws with the name of the first ID it could not find. The root must be a FrameLayout, because
 * it is cast to one for both getRoot and contentRoot. Once built, the binding's fields never
 * change.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.goodayapps.widget.AvatarView;
import com.synevik.library.ui.screens.knowledge_base.article.ArticleWebView;
import com.synevik.library.utils.views.placeholder.PlaceholderView;

public final class ArticleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout articleContainer;

  /**
   * Points to the same object as the root view, so changes made through contentRoot or getRoot
   * affect one view.
   */
  @NonNull
  public final FrameLayout contentRoot;

  @NonNull
  public final EmojiAppCompatTextView articleDescription;

  @NonNull
  public final EmojiAppCompatTextView articleTitle;

  @NonNull
  public final AvatarView authorAvatar;

  @NonNull
  public final LinearLayout authorInfoContainer;

  @NonNull
  public final View bottomOutline;

  @NonNull
  public final PlaceholderView placeholder;

  /**
   * Typed only as View, so any progress-specific API needs a cast by the caller.
   */
  @NonNull
  public final View progressHorizontal;

  @NonNull
  public final View ratingOutline;

  @NonNull
  public final FrameLayout ratingView;

  @NonNull
  public final NestedScrollView scrollContentContainer;

  @NonNull
  public final AppCompatTextView updatedAt;

  @NonNull
  public final ArticleWebView webView;

  @NonNull
  public final AppCompatTextView writtenBy;

  /**
   * Private, so instances come only from bind, which passes only views it has found.
   */
  private ArticleBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout articleContainer,
      @NonNull LinearLayout articleContentContainer,
      @NonNull EmojiAppCompatTextView articleDescription,
      @NonNull EmojiAppCompatTextView articleTitle, @NonNull AvatarView authorAvatar,
      @NonNull LinearLayout authorInfoContainer, @NonNull View bottomOutline,
      @NonNull FrameLayout contentRoot, @NonNull LinearLayout nameContainer,
      @NonNull PlaceholderView placeholder, @NonNull View progressHorizontal,
      @NonNull FrameLayout progressHorizontalContainer, @NonNull View ratingOutline,
      @NonNull FrameLayout ratingView, @NonNull NestedScrollView scrollContentContainer,
      @NonNull AppCompatTextView updatedAt, @NonNull ArticleWebView webView,
      @NonNull AppCompatTextView writtenBy) {
    this.rootView = rootView;
    this.articleContainer = articleContainer;
    this.articleDescription = articleDescription;
    this.articleTitle = articleTitle;
    this.authorAvatar = authorAvatar;
    this.authorInfoContainer = authorInfoContainer;
    this.bottomOutline = bottomOutline;
    this.contentRoot = contentRoot;
    this.placeholder = placeholder;
    this.progressHorizontal = progressHorizontal;
    this.ratingOutline = ratingOutline;
    this.ratingView = ratingView;
    this.scrollContentContainer = scrollContentContainer;
    this.updatedAt = updatedAt;
    this.webView = webView;
    this.writtenBy = writtenBy;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // Inflates unattached and adds the view by hand afterwards. With attachToRoot true,
    // LayoutInflater would return the parent, and bind would then search the wrong root.
    View root = inflater.inflate(R.layout.fragment_hckb_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks IDs in a fixed order, and the first missing one stops the search. For example, if both
   * articleTitle and webview are absent, the error names articleTitle.
   */
  @NonNull
  public static ArticleBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so that after a break the error names exactly the view that
    // was missing.
    int id;
    // Labelled block: each failed lookup breaks out of it, skips the return and falls through to
    // the throw below.
    missingId: {
      id = R.id.article_container;
      ConstraintLayout articleContainer = ViewBindings.findChildViewById(rootView, id);
      if (articleContainer == null) {
        break missingId;
      }

      id = R.id.article_content_container;
      LinearLayout articleContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (articleContentContainer == null) {
        break missingId;
      }

      id = R.id.articleDescription;
      EmojiAppCompatTextView articleDescription = ViewBindings.findChildViewById(rootView, id);
      if (articleDescription == null) {
        break missingId;
      }

      id = R.id.articleTitle;
      EmojiAppCompatTextView articleTitle = ViewBindings.findChildViewById(rootView, id);
      if (articleTitle == null) {
        break missingId;
      }

      id = R.id.authorAvatar;
      AvatarView authorAvatar = ViewBindings.findChildViewById(rootView, id);
      if (authorAvatar == null) {
        break missingId;
      }

      id = R.id.authorInfoContainer;
      LinearLayout authorInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (authorInfoContainer == null) {
        break missingId;
      }

      id = R.id.bottomOutline;
      View bottomOutline = ViewBindings.findChildViewById(rootView, id);
      if (bottomOutline == null) {
        break missingId;
      }

      // Not looked up but cast from the root itself. A root that is not a FrameLayout throws
      // ClassCastException here, before the later IDs are checked.
      FrameLayout contentRoot = (FrameLayout) rootView;

      id = R.id.name_container;
      LinearLayout nameContainer = ViewBindings.findChildViewById(rootView, id);
      if (nameContainer == null) {
        break missingId;
      }

      id = R.id.placeholder;
      PlaceholderView placeholder = ViewBindings.findChildViewById(rootView, id);
      if (placeholder == null) {
        break missingId;
      }

      id = R.id.progress_horizontal;
      View progressHorizontal = ViewBindings.findChildViewById(rootView, id);
      if (progressHorizontal == null) {
        break missingId;
      }

      id = R.id.progress_horizontal_container;
      FrameLayout progressHorizontalContainer = ViewBindings.findChildViewById(rootView, id);
      if (progressHorizontalContainer == null) {
        break missingId;
      }

      id = R.id.ratingOutline;
      View ratingOutline = ViewBindings.findChildViewById(rootView, id);
      if (ratingOutline == null) {
        break missingId;
      }

      id = R.id.ratingView;
      FrameLayout ratingView = ViewBindings.findChildViewById(rootView, id);
      if (ratingView == null) {
        break missingId;
      }

      id = R.id.scroll_content_container;
      NestedScrollView scrollContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContentContainer == null) {
        break missingId;
      }

      id = R.id.updatedAt;
      AppCompatTextView updatedAt = ViewBindings.findChildViewById(rootView, id);
      if (updatedAt == null) {
        break missingId;
      }

      id = R.id.webview;
      ArticleWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      id = R.id.writtenBy;
      AppCompatTextView writtenBy = ViewBindings.findChildViewById(rootView, id);
      if (writtenBy == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as contentRoot, so both fields point
      // to the same view.
      return new ArticleBinding((FrameLayout) rootView, articleContainer, articleContentContainer,
          articleDescription, articleTitle, authorAvatar, authorInfoContainer, bottomOutline,
          contentRoot, nameContainer, placeholder, progressHorizontal, progressHorizontalContainer,
          ratingOutline, ratingView, scrollContentContainer, updatedAt, webView, writtenBy);
    }
    // getResourceName returns a name of the form package:id/entry, so the message shows the layout
    // ID rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view stops binding at once, and callers never get a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
