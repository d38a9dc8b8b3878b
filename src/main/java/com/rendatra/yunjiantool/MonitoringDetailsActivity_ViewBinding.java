/*
 * Binds MonitoringDetailsActivity's thirteen report views into its fields and routes taps on the
 * back view to its back method, then releases them in unbind. The constructor looks up each id
 * under the given root. It keeps only the back view for itself, because that is the one view whose
 * listener must be removed later. The binding is single use: unbind clears the target first and
 * throws if called again.
 */
package com.rendatra.yunjiantool;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MonitoringDetailsActivity_ViewBinding implements Unbinder {
  private MonitoringDetailsActivity target;

  private View backView;

  /**
   * Searches from the window's decor view, so the layout must be set first; any missing id makes
   * the lookup fail.
   */
  @UiThread
  public MonitoringDetailsActivity_ViewBinding(MonitoringDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MonitoringDetailsActivity_ViewBinding(final MonitoringDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.record_title_tv = Utils.findRequiredViewAsType(source, R.id.record_title_tv, "field 'record_title_tv'", TextView.class);
    target.tv_bfhr = Utils.findRequiredViewAsType(source, R.id.tv_bfhr, "field 'tv_bfhr'", TextView.class);
    target.iv_bfhr = Utils.findRequiredViewAsType(source, R.id.iv_bfhr, "field 'iv_bfhr'", ImageView.class);
    target.tv_var = Utils.findRequiredViewAsType(source, R.id.tv_var, "field 'tv_var'", TextView.class);
    target.iv_var = Utils.findRequiredViewAsType(source, R.id.iv_var, "field 'iv_var'", ImageView.class);
    target.tv_acct = Utils.findRequiredViewAsType(source, R.id.tv_acct, "field 'tv_acct'", TextView.class);
    target.iv_acct = Utils.findRequiredViewAsType(source, R.id.iv_acct, "field 'iv_acct'", ImageView.class);
    target.tv_isDec = Utils.findRequiredViewAsType(source, R.id.tv_isDec, "field 'tv_isDec'", TextView.class);
    target.iv_isDec = Utils.findRequiredViewAsType(source, R.id.iv_isDec, "field 'iv_isDec'", ImageView.class);
    target.tv_isSine = Utils.findRequiredViewAsType(source, R.id.tv_isSine, "field 'tv_isSine'", TextView.class);
    target.iv_isSine = Utils.findRequiredViewAsType(source, R.id.iv_isSine, "field 'iv_isSine'", ImageView.class);
    target.tv_monitoring_results = Utils.findRequiredViewAsType(source, R.id.tv_monitoring_results, "field 'tv_monitoring_results'", TextView.class);
    target.textView32 = Utils.findRequiredViewAsType(source, R.id.textView32, "field 'textView32'", TextView.class);
    // The back view is looked up without being stored in the activity; its click only forwards to
    // back(), and the debouncing listener drops repeated rapid taps.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MonitoringDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first is what makes a repeated unbind throw at the check above.
    this.target = null;

    target.record_title_tv = null;
    target.tv_bfhr = null;
    target.iv_bfhr = null;
    target.tv_var = null;
    target.iv_var = null;
    target.tv_acct = null;
    target.iv_acct = null;
    target.tv_isDec = null;
    target.iv_isDec = null;
    target.tv_isSine = null;
    target.iv_isSine = null;
    target.tv_monitoring_results = null;
    target.textView32 = null;

    // Removing the listener drops the reference to the activity that the click handler holds.
    backView.setOnClickListener(null);
    backView = null;
  }
}
