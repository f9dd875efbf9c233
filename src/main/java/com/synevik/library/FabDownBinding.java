/*
 * Wraps the layout_fab_down layout: a FrameLayout root holding an image button and a text view
 * placed alongside it. inflate produces the view tree and passes it to bind. bind needs both
 * children and throws a NullPointerException that names whichever one it could not find first.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FabDownBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatTextView fabBatch;

  @NonNull
  public final AppCompatImageButton fabButton;

  private FabDownBinding(@NonNull FrameLayout rootView, @NonNull AppCompatTextView fabBatch,
      @NonNull AppCompatImageButton fabButton) {
    this.rootView = rootView;
    this.fabBatch = fabBatch;
    this.fabButton = fabButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FabDownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the FrameLayout root and not the parent.
    // Attaching is done manually when requested, and that needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_fab_down, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FabDownBinding bind(@NonNull View rootView) {
    int id;
    // fab_batch is looked up before fab_button. If fab_batch is missing, the break leaves id on it
    // and fab_button is not checked at all.
    missingId: {
      id = R.id.fab_batch;
      AppCompatTextView fabBatch = ViewBindings.findChildViewById(rootView, id);
      if (fabBatch == null) {
        break missingId;
      }

      id = R.id.fab_button;
      AppCompatImageButton fabButton = ViewBindings.findChildViewById(rootView, id);
      if (fabButton == null) {
        break missingId;
      }

      // The cast runs after both lookups succeed, so a root that is not a FrameLayout throws
      // ClassCastException here.
      return new FabDownBinding((FrameLayout) rootView, fabBatch, fabButton);
    }
    // getResourceName yields the package:type/entry form of the failing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
