/*
 * Binds the search field layout whose root is an HcOptRoundCardView. It exposes the card, a clear
 * icon, left and right icons, and the text input. inflate builds the tree from
 * layout_hc_search_field and passes its root to bind. bind casts the root, then finds the four
 * children in order and throws naming the first missing id.
 */
package com.synevik.library;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

public final class SearchFieldBinding implements ViewBinding {
  @NonNull
  private final HcOptRoundCardView rootView;

  @NonNull
  public final HcOptRoundCardView cardView;

  @NonNull
  public final AppCompatImageView iconClear;

  @NonNull
  public final AppCompatImageView iconLeft;

  @NonNull
  public final AppCompatImageView iconRight;

  @NonNull
  public final AppCompatEditText searchText;

  private SearchFieldBinding(@NonNull HcOptRoundCardView rootView,
      @NonNull HcOptRoundCardView cardView, @NonNull AppCompatImageView iconClear,
      @NonNull AppCompatImageView iconLeft, @NonNull AppCompatImageView iconRight,
      @NonNull AppCompatEditText searchText) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.iconClear = iconClear;
    this.iconLeft = iconLeft;
    this.iconRight = iconRight;
    this.searchText = searchText;
  }

  @Override
  @NonNull
  public HcOptRoundCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchFieldBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params for the new root; attaching happens by hand below,
    // and only when attachToParent is true.
    View root = inflater.inflate(R.layout.layout_hc_search_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchFieldBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // The root doubles as the card, so cardView and getRoot() return the same object. A root of
      // another type fails with ClassCastException before any child lookup.
      HcOptRoundCardView cardView = (HcOptRoundCardView) rootView;

      id = R.id.icon_clear;
      AppCompatImageView iconClear = ViewBindings.findChildViewById(rootView, id);
      if (iconClear == null) {
        break missingId;
      }

      id = R.id.icon_left;
      AppCompatImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
      if (iconLeft == null) {
        break missingId;
      }

      id = R.id.icon_right;
      AppCompatImageView iconRight = ViewBindings.findChildViewById(rootView, id);
      if (iconRight == null) {
        break missingId;
      }

      // The text input is found under the plain id text, not under an id named after the search
      // box. Changing that id in the layout breaks this lookup.
      id = R.id.text;
      AppCompatEditText searchText = ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      // Reaching here means all four icons and the input were found. Their lookup order decides
      // which id is reported first when several are absent.
      return new SearchFieldBinding((HcOptRoundCardView) rootView, cardView, iconClear, iconLeft,
          iconRight, searchText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
