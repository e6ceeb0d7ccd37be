/*
 * Wires the measuring layout's views to a BaseMeasureFragment. It finds each required view by id
 * and stores the clear, distance and area buttons in the fragment's image fields. It then attaches
 * debouncing click listeners that call the fragment's handlers, and keeps each view so unbind can
 * detach the listeners later.
 */
package com.evrinex.a360.ui.fragments.measure;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.evrinex.bim360team.R;

public class BaseMeasureFragment_ViewBinding implements Unbinder {
  public BaseMeasureFragment target;

  public View clearView;

  public View distanceView;

  public View areaView;

  public View angleView;

  public View settingsView;

  public BaseMeasureFragment_ViewBinding(final BaseMeasureFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the description text when the id is missing from the layout, and
    // castView checks the view is an ImageView.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.measure_clear, "field 'mButtonClear' and method 'onClearClick'");
    target.mButtonClear = butterknife.internal.Utils.castView(view, R.id.measure_clear, "field 'mButtonClear'", ImageView.class);
    clearView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClearClick();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.measure_tool_distance, "field 'mDistanceToolView' and method 'onMeasureDistance'");
    target.mDistanceToolView = butterknife.internal.Utils.castView(view, R.id.measure_tool_distance, "field 'mDistanceToolView'", ImageView.class);
    distanceView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The tapped view is passed on so selectTool can highlight it.
        target.onMeasureDistance(clicked);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.measure_tool_area, "field 'mAreaToolView' and method 'onMeasureArea'");
    target.mAreaToolView = butterknife.internal.Utils.castView(view, R.id.measure_tool_area, "field 'mAreaToolView'", ImageView.class);
    areaView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMeasureArea(clicked);
      }
    });
    // Angle and settings buttons only get click listeners; the fragment holds no field for them.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.measure_tool_angle, "method 'onMeasureAngle'");
    angleView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMeasureAngle(clicked);
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.measure_settings, "method 'onSettingsClick'");
    settingsView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSettingsClick();
      }
    });
  }

  @Override
  public void unbind() {
    BaseMeasureFragment target = this.target;
    // The target is cleared first, so a second unbind throws instead of touching an already
    // cleared binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonClear = null;
    target.mDistanceToolView = null;
    target.mAreaToolView = null;

    // Removing the listeners drops the anonymous classes, which hold the fragment through the
    // captured target.
    clearView.setOnClickListener(null);
    clearView = null;
    distanceView.setOnClickListener(null);
    distanceView = null;
    areaView.setOnClickListener(null);
    areaView = null;
    angleView.setOnClickListener(null);
    angleView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
  }
}
