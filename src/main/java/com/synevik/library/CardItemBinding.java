/*
 * Binds a card list item laid out in a FrameLayout root, giving access to the card, its title and
 * description text, and an indicator view. All four children must be present, or bind throws a
 * NullPointerException that names the first absent ID.
 */
package com.synevik.library;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView;

public final class CardItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HcOptRoundCardView card;

  @NonNull
  public final AppCompatTextView description;

  /**
   * Typed as plain View, so any widget with the indicator ID satisfies the lookup.
   */
  @NonNull
  public final View indicator;

  @NonNull
  public final AppCompatTextView title;

  private CardItemBinding(@NonNull FrameLayout rootView, @NonNull HcOptRoundCardView card,
      @NonNull AppCompatTextView description, @NonNull View indicator,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.card = card;
    this.description = description;
    this.indicator = indicator;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order card, description, indicator, title. A null at any step breaks out
    // with id naming that step; for example, a missing indicator leaves id equal to
    // R.id.indicator, and title is never searched.
    missingId: {
      id = R.id.card;
      HcOptRoundCardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.indicator;
      View indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The FrameLayout cast comes after the lookups, so a wrong root type shows up as
      // ClassCastException, not as a missing view.
      return new CardItemBinding((FrameLayout) rootView, card, description, indicator, title);
    }
    // Produces the package:type/entry name for the ID that failed, so the message shows which
    // child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
