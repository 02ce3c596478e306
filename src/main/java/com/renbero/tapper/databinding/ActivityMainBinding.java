/*
 * Inflates the main screen layout and keeps its root LinearLayout plus five child views (three
 * buttons, a log text view and a web view) in final fields, so callers reach them without repeated
 * lookups. Both inflate overloads end in bind, which finds the children in a fixed order and
 * builds an instance only once every one is present. Otherwise bind throws a NullPointerException
 * naming the first missing id.
 */
package com.renbero.tapper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renbero.tapper.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnImages;

  @NonNull
  public final MaterialButton btnSettings;

  @NonNull
  public final MaterialButton btnToggle;

  @NonNull
  public final TextView tvLog;

  @NonNull
  public final WebView webView;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnImages,
      @NonNull MaterialButton btnSettings, @NonNull MaterialButton btnToggle,
      @NonNull TextView tvLog, @NonNull WebView webView) {
    this.rootView = rootView;
    this.btnImages = btnImages;
    this.btnSettings = btnSettings;
    this.btnToggle = btnToggle;
    this.tvLog = tvLog;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false because LayoutInflater would otherwise return the parent instead
    // of the inflated root. The parent is still passed so the root takes layout parameters from
    // it, and attaching is left to addView below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labelled block to the throw below, so the constructor
    // runs only when all five views were found.
    missingId: {
      id = R.id.btnImages;
      MaterialButton btnImages = ViewBindings.findChildViewById(rootView, id);
      if (btnImages == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      MaterialButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnToggle;
      MaterialButton btnToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnToggle == null) {
        break missingId;
      }

      id = R.id.tvLog;
      TextView tvLog = ViewBindings.findChildViewById(rootView, id);
      if (tvLog == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityMainBinding((LinearLayout) rootView, btnImages, btnSettings, btnToggle,
          tvLog, webView);
    }
    // id still holds the id whose lookup failed. For example, if btnImages is found but
    // btnSettings is not, the message carries the resource name of R.id.btnSettings.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
