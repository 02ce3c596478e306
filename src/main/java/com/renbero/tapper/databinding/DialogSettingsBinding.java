/*
 * Inflates the settings dialog layout and keeps its root LinearLayout plus eight child views in
 * final fields: a save button, two text inputs, a brightness row with its seek bar and value
 * label, a keep-screen switch and a rate label. Both inflate overloads funnel into bind, which
 * looks the children up one by one and builds an instance only if every lookup succeeds. The first
 * missing view stops the lookups, and bind then throws a NullPointerException whose message names
 * that view's resource. getRoot hands back the root typed as LinearLayout.
 */
package com.renbero.tapper.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.renbero.tapper.R;
import com.google.android.material.button.MaterialButton;

public final class DialogSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSettingsSave;

  @NonNull
  public final EditText etClicks;

  @NonNull
  public final EditText etDuration;

  /**
   * Held as its own field even though seekBrightness and tvBrightnessVal are bound separately, so
   * the whole brightness row can be handled as one view.
   */
  @NonNull
  public final LinearLayout rowBrightness;

  @NonNull
  public final SeekBar seekBrightness;

  @NonNull
  public final SwitchCompat switchKeepScreen;

  @NonNull
  public final TextView tvBrightnessVal;

  @NonNull
  public final TextView tvRate;

  private DialogSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSettingsSave, @NonNull EditText etClicks,
      @NonNull EditText etDuration, @NonNull LinearLayout rowBrightness,
      @NonNull SeekBar seekBrightness, @NonNull SwitchCompat switchKeepScreen,
      @NonNull TextView tvBrightnessVal, @NonNull TextView tvRate) {
    this.rootView = rootView;
    this.btnSettingsSave = btnSettingsSave;
    this.etClicks = etClicks;
    this.etDuration = etDuration;
    this.rowBrightness = rowBrightness;
    this.seekBrightness = seekBrightness;
    this.switchKeepScreen = switchKeepScreen;
    this.tvBrightnessVal = tvBrightnessVal;
    this.tvRate = tvRate;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout parameters are not resolved against any container,
    // and the caller must place the root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so inflate returns the dialog root rather than the parent. When
    // attachToParent is true, the root is added afterwards and bind runs on it after it is already
    // attached.
    View root = inflater.inflate(R.layout.dialog_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingsBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported by name.
    int id;
    // Each null result breaks out of this labelled block, skipping every later lookup and the
    // constructor, and lands on the throw below.
    missingId: {
      id = R.id.btnSettingsSave;
      MaterialButton btnSettingsSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSettingsSave == null) {
        break missingId;
      }

      id = R.id.etClicks;
      EditText etClicks = ViewBindings.findChildViewById(rootView, id);
      if (etClicks == null) {
        break missingId;
      }

      id = R.id.etDuration;
      EditText etDuration = ViewBindings.findChildViewById(rootView, id);
      if (etDuration == null) {
        break missingId;
      }

      id = R.id.rowBrightness;
      LinearLayout rowBrightness = ViewBindings.findChildViewById(rootView, id);
      if (rowBrightness == null) {
        break missingId;
      }

      id = R.id.seekBrightness;
      SeekBar seekBrightness = ViewBindings.findChildViewById(rootView, id);
      if (seekBrightness == null) {
        break missingId;
      }

      id = R.id.switchKeepScreen;
      SwitchCompat switchKeepScreen = ViewBindings.findChildViewById(rootView, id);
      if (switchKeepScreen == null) {
        break missingId;
      }

      id = R.id.tvBrightnessVal;
      TextView tvBrightnessVal = ViewBindings.findChildViewById(rootView, id);
      if (tvBrightnessVal == null) {
        break missingId;
      }

      id = R.id.tvRate;
      TextView tvRate = ViewBindings.findChildViewById(rootView, id);
      if (tvRate == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, since any other root type makes this cast throw
      // ClassCastException after all eight lookups have succeeded.
      return new DialogSettingsBinding((LinearLayout) rootView, btnSettingsSave, etClicks,
          etDuration, rowBrightness, seekBrightness, switchKeepScreen, tvBrightnessVal, tvRate);
    }
    // For example, if the first three views are found but rowBrightness is not, id still holds
    // R.id.rowBrightness and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
