/*
 * Binds an already-inflated article screen whose root is a CoordinatorLayout. It exposes the
 * toolbar, the bottom content column and the slider header. bind requires four IDs to be present,
 * checked in a fixed order, and the first one missing ends construction with a
 * NullPointerException that names it.
 */
package com.synevik.library;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.toolbar.HCToolbarView;

public final class ArticleLayoutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Looked up by article_toolbar_view, not toolbar_view, so layouts that use the plain toolbar ID
   * will not bind here.
   */
  @NonNull
  public final HCToolbarView toolbarView;

  @NonNull
  public final LinearLayout layoutBottomContent;

  @NonNull
  public final FrameLayout sliderHeader;

  private ArticleLayoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull HCToolbarView toolbarView, @NonNull LinearLayout layoutBottomContent,
      @NonNull FrameLayout sliderHeader, @NonNull FragmentContainerView toolsFragmentContainer) {
    this.rootView = rootView;
    this.toolbarView = toolbarView;
    this.layoutBottomContent = layoutBottomContent;
    this.sliderHeader = sliderHeader;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before it searches. On a break, id still identifies the view that
    // was absent; for example, if slider_header is missing, tools_fragment_container is never
    // looked up.
    missingId: {
      id = R.id.article_toolbar_view;
      HCToolbarView toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }

      id = R.id.layout_bottom_content;
      LinearLayout layoutBottomContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomContent == null) {
        break missingId;
      }

      id = R.id.slider_header;
      FrameLayout sliderHeader = ViewBindings.findChildViewById(rootView, id);
      if (sliderHeader == null) {
        break missingId;
      }

      id = R.id.tools_fragment_container;
      FragmentContainerView toolsFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolsFragmentContainer == null) {
        break missingId;
      }

      // The root is cast to CoordinatorLayout only after all four lookups succeed, so a root of
      // any other type fails with ClassCastException at this point.
      return new ArticleLayoutBinding((CoordinatorLayout) rootView, toolbarView,
          layoutBottomContent, sliderHeader, toolsFragmentContainer);
    }
    // Turns the failing integer ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
