/*
 * Binds an existing welcome-message card: the CardView root, exposed again as cardView, and the
 * text view that shows the message. bind is the only entry point. It needs just the
 * welcome_message child and throws naming that id if the child is missing.
 */
package com.synevik.library;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WelcomeMessageBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final AppCompatTextView welcomeMessage;

  private WelcomeMessageBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull AppCompatTextView welcomeMessage) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.welcomeMessage = welcomeMessage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeMessageBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    missingId: {
      // Casting before the lookup means a root that is not a CardView fails with
      // ClassCastException even when the message view exists.
      CardView cardView = (CardView) rootView;

      id = R.id.welcome_message;
      AppCompatTextView welcomeMessage = ViewBindings.findChildViewById(rootView, id);
      if (welcomeMessage == null) {
        break missingId;
      }

      return new WelcomeMessageBinding((CardView) rootView, cardView, welcomeMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
