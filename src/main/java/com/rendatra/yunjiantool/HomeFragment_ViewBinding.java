/*
 * Connects HomeFragment's view fields to views looked up in a given root view, and routes clicks
 * on tv_expected and tv_monitor to the fragment's methods of the same names. The constructor does
 * all lookups at once. unbind reverses them and may run only once per binding.
 */
package com.rendatra.yunjiantool;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendatra.yunjiantool.View.MonitorTocoEcgView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Held only so unbind can detach the click listener attached in the constructor.
   */
  private View tvExpectedView;
  private View tvMonitorView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.cl_bg = Utils.findRequiredViewAsType(source, R.id.cl_bg, "field 'cl_bg'", ConstraintLayout.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_expected, "field 'tv_expected' and method 'tv_expected'");
    target.tv_expected = Utils.castView(view, R.id.tv_expected, "field 'tv_expected'", TextView.class);
    tvExpectedView = view;
    // The debouncing listener ignores a click that arrives while an earlier one is still being
    // handled, so a fast double tap runs tv_expected once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tv_expected();
      }
    });
    target.mtev_monitor = Utils.findRequiredViewAsType(source, R.id.mtev_monitor, "field 'mtev_monitor'", MonitorTocoEcgView.class);
    view = Utils.findRequiredView(source, R.id.tv_monitor, "field 'tv_monitor' and method 'tv_monitor'");
    target.tv_monitor = Utils.castView(view, R.id.tv_monitor, "field 'tv_monitor'", TextView.class);
    tvMonitorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tv_monitor();
      }
    });
    target.tv_heart_rate = Utils.findRequiredViewAsType(source, R.id.tv_heart_rate, "field 'tv_heart_rate'", TextView.class);
    target.iv_monitoring_battery = Utils.findRequiredViewAsType(source, R.id.iv_monitoring_battery, "field 'iv_monitoring_battery'", ImageView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.view_xian = Utils.findRequiredViewAsType(source, R.id.view_xian, "field 'view_xian'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cl_bg = null;
    target.tv_title = null;
    target.tv_expected = null;
    target.mtev_monitor = null;
    target.tv_monitor = null;
    target.tv_heart_rate = null;
    target.iv_monitoring_battery = null;
    target.tv_time = null;
    target.view_xian = null;

    // Removing the listeners drops the anonymous classes' hold on the fragment, so the views no
    // longer reach it after unbind.
    tvExpectedView.setOnClickListener(null);
    tvExpectedView = null;
    tvMonitorView.setOnClickListener(null);
    tvMonitorView = null;
  }
}
