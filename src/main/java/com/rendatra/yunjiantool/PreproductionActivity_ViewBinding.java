/*
 * Connects PreproductionActivity's annotated fields and click methods to its layout through
 * ButterKnife. The one-argument constructor binds against the activity's decor view. The
 * two-argument constructor looks up each required view, assigns it to the activity's field and
 * attaches debouncing click listeners that call the activity's handlers. unbind reverses all of
 * this and may run only once.
 */
package com.rendatra.yunjiantool;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendatra.yunjiantool.View.AutoConstraintLayout;

public class PreproductionActivity_ViewBinding implements Unbinder {
  private PreproductionActivity target;

  private View tvExpectedView;
  private View viewPreproductionView;
  private View ivBackView;

  @UiThread
  public PreproductionActivity_ViewBinding(PreproductionActivity target) {
    // Uses the window's decor view as the root, so every id is looked up in the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PreproductionActivity_ViewBinding(final PreproductionActivity target, View source) {
    this.target = target;

    View view;
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // tv_expected is both a field and a click target. It is looked up once, cast for the field and
    // kept in tvExpectedView so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.tv_expected, "field 'tv_expected' and method 'tv_expected'");
    target.tv_expected = Utils.castView(view, R.id.tv_expected, "field 'tv_expected'", TextView.class);
    tvExpectedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tv_expected();
      }
    });
    target.acl_bg = Utils.findRequiredViewAsType(source, R.id.acl_bg, "field 'acl_bg'", AutoConstraintLayout.class);
    // iv_back is needed only for its click, so no activity field receives it. The view is kept
    // only to clear its listener later.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'iv_back'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.iv_back();
      }
    });
    view = Utils.findRequiredView(source, R.id.view_preproduction, "method 'view_preproduction'");
    viewPreproductionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.view_preproduction();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PreproductionActivity target = this.target;
    // A second unbind throws here because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_time = null;
    target.tv_title = null;
    target.tv_expected = null;
    target.acl_bg = null;

    // Detaching the listeners drops the anonymous classes' references to the activity held by the
    // views.
    tvExpectedView.setOnClickListener(null);
    tvExpectedView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    viewPreproductionView.setOnClickListener(null);
    viewPreproductionView = null;
  }
}
