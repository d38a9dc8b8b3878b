/*
 * Connects RecordFragment's annotated fields and its one click method to a root view that the
 * caller supplies. The fragment must pass in a view that already contains every required id. The
 * constructor assigns six view fields and attaches a debouncing listener that calls exit. unbind
 * nulls the fields and detaches the listener, and may run only once.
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

import com.rendatra.yunjiantool.View.AutoConstraintLayout;
import com.zhouyou.recyclerview.XRecyclerView;

public class RecordFragment_ViewBinding implements Unbinder {
  private RecordFragment target;

  private View tvExpectedView;

  @UiThread
  public RecordFragment_ViewBinding(final RecordFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at once if its id is missing from source. The quoted text names
    // the field in that error.
    target.rv_record = Utils.findRequiredViewAsType(source, R.id.rv_record, "field 'rv_record'", XRecyclerView.class);
    target.iv_blankpage = Utils.findRequiredViewAsType(source, R.id.iv_blankpage, "field 'iv_blankpage'", ImageView.class);
    target.tv_blankpage = Utils.findRequiredViewAsType(source, R.id.tv_blankpage, "field 'tv_blankpage'", TextView.class);
    target.acl_bg = Utils.findRequiredViewAsType(source, R.id.acl_bg, "field 'acl_bg'", AutoConstraintLayout.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // tv_expected is both a field and the exit button. It is looked up once and kept so its
    // listener can be removed.
    view = Utils.findRequiredView(source, R.id.tv_expected, "field 'tv_expected' and method 'exit'");
    target.tv_expected = Utils.castView(view, R.id.tv_expected, "field 'tv_expected'", TextView.class);
    tvExpectedView = view;
    // The debouncing listener calls exit only for the first of several rapid taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordFragment target = this.target;
    // A repeated unbind throws here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_record = null;
    target.iv_blankpage = null;
    target.tv_blankpage = null;
    target.acl_bg = null;
    target.tv_title = null;
    target.tv_expected = null;

    // Clearing the listener drops the anonymous class's reference to the fragment held by the
    // button.
    tvExpectedView.setOnClickListener(null);
    tvExpectedView = null;
  }
}
