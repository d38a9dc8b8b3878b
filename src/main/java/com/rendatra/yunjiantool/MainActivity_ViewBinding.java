/*
 * Binds a MainActivity's layout views into its fields and wires three clickable containers to its
 * handlers, then undoes all of it in unbind. The constructor looks up each id under the given root
 * view and stores each view in the matching activity field. It also keeps the three clickable
 * views in its own fields so that unbind can detach their listeners. A binding is meant for one
 * use: construct it after the layout is in place, and call unbind at most once.
 */
package com.rendatra.yunjiantool;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null here marks the binding as already released.
   */
  private MainActivity target;

  private View llIconHomeView;

  private View llIconRecordView;

  private View llNewguideView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set or the required lookups fail.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.main_fragment_container = Utils.findRequiredViewAsType(source, R.id.main_fragment_container, "field 'main_fragment_container'", FrameLayout.class);
    // The home and record containers both forward to the same onViewClicked and pass the clicked
    // view, so the handler can tell them apart by id; the debouncing listener drops rapid repeated
    // taps.
    view = Utils.findRequiredView(source, R.id.ll_icon_home, "field 'll_icon_home' and method 'onViewClicked'");
    target.ll_icon_home = Utils.castView(view, R.id.ll_icon_home, "field 'll_icon_home'", LinearLayout.class);
    llIconHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.iv_icon_home = Utils.findRequiredViewAsType(source, R.id.iv_icon_home, "field 'iv_icon_home'", ImageView.class);
    target.tv_icon_home = Utils.findRequiredViewAsType(source, R.id.tv_icon_home, "field 'tv_icon_home'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_icon_record, "field 'll_icon_record' and method 'onViewClicked'");
    target.ll_icon_record = Utils.castView(view, R.id.ll_icon_record, "field 'll_icon_record'", LinearLayout.class);
    llIconRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.iv_icon_record = Utils.findRequiredViewAsType(source, R.id.iv_icon_record, "field 'iv_icon_record'", ImageView.class);
    target.tv_icon_record = Utils.findRequiredViewAsType(source, R.id.tv_icon_record, "field 'tv_icon_record'", TextView.class);
    // Unlike the other two containers, this one calls a handler that takes no argument.
    view = Utils.findRequiredView(source, R.id.ll_newguide_newguide, "field 'll_newguide_newguide' and method 'newguide_newguide'");
    target.ll_newguide_newguide = Utils.castView(view, R.id.ll_newguide_newguide, "field 'll_newguide_newguide'", LinearLayout.class);
    llNewguideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.newguide_newguide();
      }
    });
    target.iv_guide_home_middle = Utils.findRequiredViewAsType(source, R.id.iv_guide_home_middle, "field 'iv_guide_home_middle'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before anything else makes a second call fail at the check above instead of
    // reaching the view fields below, which are already null by then.
    this.target = null;

    target.main_fragment_container = null;
    target.ll_icon_home = null;
    target.iv_icon_home = null;
    target.tv_icon_home = null;
    target.ll_icon_record = null;
    target.iv_icon_record = null;
    target.tv_icon_record = null;
    target.ll_newguide_newguide = null;
    target.iv_guide_home_middle = null;

    llIconHomeView.setOnClickListener(null);
    llIconHomeView = null;
    llIconRecordView.setOnClickListener(null);
    llIconRecordView = null;
    llNewguideView.setOnClickListener(null);
    llNewguideView = null;
  }
}
