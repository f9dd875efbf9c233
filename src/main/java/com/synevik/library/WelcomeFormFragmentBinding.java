/*
 * Wraps the fragment_hc_welcome_form layout, a FrameLayout holding a single HCWaitingView under
 * the ID hc_welcome_form. inflate builds the tree and hands it to bind. bind throws a
 * NullPointerException naming that ID when the view is absent.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.waiting_view.HCWaitingView;

public final class WelcomeFormFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HCWaitingView welcomeForm;

  private WelcomeFormFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull HCWaitingView welcomeForm) {
    this.rootView = rootView;
    this.welcomeForm = welcomeForm;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeFormFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false keeps the returned view as the layout root that bind casts. If attachToParent
    // is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_hc_welcome_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeFormFragmentBinding bind(@NonNull View rootView) {
    // With one required child there is one failure path, so the error is raised inline without a
    // labeled block.
    int id = R.id.hc_welcome_form;
    HCWaitingView welcomeForm = ViewBindings.findChildViewById(rootView, id);
    if (welcomeForm == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    // The cast to FrameLayout follows the lookup, so the wrong root type surfaces as
    // ClassCastException.
    return new WelcomeFormFragmentBinding((FrameLayout) rootView, welcomeForm);
  }
}
