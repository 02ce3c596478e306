/*
 * Inflates the subscribe dialog layout and keeps its root LinearLayout plus two buttons in final
 * fields. The inflate overloads pass through to bind, which requires both buttons to be present.
 * If either is missing, bind throws a NullPointerException naming it.
 */
package com.renbero.tapper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renbero.tapper.R;
import com.google.android.material.button.MaterialButton;

public final class DialogSubscribeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnCheckAgain;

  @NonNull
  public final MaterialButton btnSubscribe;

  private DialogSubscribeBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnCheckAgain, @NonNull MaterialButton btnSubscribe) {
    this.rootView = rootView;
    this.btnCheckAgain = btnCheckAgain;
    this.btnSubscribe = btnSubscribe;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Attaching happens through addView so that
    // bind always receives the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_subscribe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSubscribeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // If either lookup returns null, control leaves this block and reaches the throw, so no
    // instance with a null button can exist.
    missingId: {
      id = R.id.btnCheckAgain;
      MaterialButton btnCheckAgain = ViewBindings.findChildViewById(rootView, id);
      if (btnCheckAgain == null) {
        break missingId;
      }

      id = R.id.btnSubscribe;
      MaterialButton btnSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (btnSubscribe == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout.
      return new DialogSubscribeBinding((LinearLayout) rootView, btnCheckAgain, btnSubscribe);
    }
    // If btnCheckAgain is missing, id is R.id.btnCheckAgain and btnSubscribe is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
