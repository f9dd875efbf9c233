/*
 * Wraps the fragment_hc_media_picker layout, which has a RelativeLayout root holding a TabLayout
 * and a ViewPager. inflate builds the tree and passes it to bind. bind fails fast if either child
 * is missing, and returns a binding that exposes both so callers can link the tabs to the pager.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public final class MediaPickerFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final ViewPager viewPager;

  private MediaPickerFragmentBinding(@NonNull RelativeLayout rootView, @NonNull TabLayout tabs,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tabs = tabs;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MediaPickerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach false makes the inflater return the RelativeLayout root that bind casts. Manual
    // attaching requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_hc_media_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MediaPickerFragmentBinding bind(@NonNull View rootView) {
    int id;
    // tabs is looked up first; if it is missing, id stays R.id.tabs and viewPager is not searched.
    missingId: {
      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast follows both lookups, so a root of the wrong type throws ClassCastException here
      // rather than the missing-view error.
      return new MediaPickerFragmentBinding((RelativeLayout) rootView, tabs, viewPager);
    }
    // Gives the package:type/entry name of whichever ID failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
