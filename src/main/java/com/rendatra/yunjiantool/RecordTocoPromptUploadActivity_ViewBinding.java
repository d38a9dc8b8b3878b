/*
 * Connects RecordTocoPromptUploadActivity's nine annotated view fields and five click methods to
 * its layout through ButterKnife. The one-argument constructor binds against the activity's decor
 * view. The two-argument constructor looks up each required id, assigns the fields and routes
 * clicks through debouncing listeners. Three clickable views are also fields. iv_back and
 * iv_expecteds are kept only here, for their listeners. unbind nulls every field, detaches all
 * five listeners and throws if called a second time.
 */
package com.rendatra.yunjiantool;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendatra.yunjiantool.View.AutoConstraintLayout;
import com.rendatra.yunjiantool.View.RecordTocoEcgView;

public class RecordTocoPromptUploadActivity_ViewBinding implements Unbinder {
  private RecordTocoPromptUploadActivity target;

  private View tvDetailsView;
  private View llNewguideView;
  private View tvPlayView;
  private View ivBackView;
  private View ivExpectedsView;

  @UiThread
  public RecordTocoPromptUploadActivity_ViewBinding(RecordTocoPromptUploadActivity target) {
    // The decor view is the root, so ids are looked up across the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordTocoPromptUploadActivity_ViewBinding(final RecordTocoPromptUploadActivity target, View source) {
    this.target = target;

    View view;
    // These lookups throw if the id is absent or the view has another type. The quoted text names
    // the field in that error.
    target.rtev_monitor = Utils.findRequiredViewAsType(source, R.id.rtev_monitor, "field 'rtev_monitor'", RecordTocoEcgView.class);
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_heart_rate = Utils.findRequiredViewAsType(source, R.id.tv_heart_rate, "field 'tv_heart_rate'", TextView.class);
    // tv_details is both a field and the target for details(). One lookup serves both, and the
    // view is kept so unbind can clear its listener.
    view = Utils.findRequiredView(source, R.id.tv_details, "field 'tv_details' and method 'details'");
    target.tv_details = Utils.castView(view, R.id.tv_details, "field 'tv_details'", TextView.class);
    tvDetailsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.details();
      }
    });
    target.acl_activity = Utils.findRequiredViewAsType(source, R.id.acl_activity, "field 'acl_activity'", AutoConstraintLayout.class);
    target.iv_gif = Utils.findRequiredViewAsType(source, R.id.iv_gif, "field 'iv_gif'", ImageView.class);
    // The same name is used for the id, the field and the click method. The view is kept in
    // llNewguideView.
    view = Utils.findRequiredView(source, R.id.ll_newguide_newguide, "field 'll_newguide_newguide' and method 'll_newguide_newguide'");
    target.ll_newguide_newguide = Utils.castView(view, R.id.ll_newguide_newguide, "field 'll_newguide_newguide'", LinearLayout.class);
    llNewguideView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ll_newguide_newguide();
      }
    });
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // tv_play is both a field and the trigger for tv_play(). The view is kept in tvPlayView for
    // unbind.
    view = Utils.findRequiredView(source, R.id.tv_play, "field 'tv_play' and method 'tv_play'");
    target.tv_play = Utils.castView(view, R.id.tv_play, "field 'tv_play'", TextView.class);
    tvPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tv_play();
      }
    });
    // iv_back and iv_expecteds are bound only for their clicks, so the activity has no fields for
    // them.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_expecteds, "method 'iv_expecteds'");
    ivExpectedsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.iv_expecteds();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordTocoPromptUploadActivity target = this.target;
    // target is null after the first unbind, so a repeat call fails here before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the nine assigned fields are cleared. The activity's other state is left as it is.
    target.rtev_monitor = null;
    target.tv_time = null;
    target.tv_heart_rate = null;
    target.tv_details = null;
    target.acl_activity = null;
    target.iv_gif = null;
    target.ll_newguide_newguide = null;
    target.tv_title = null;
    target.tv_play = null;

    // Detaching each of the five listeners drops the references the views hold to the activity
    // through the anonymous classes.
    tvDetailsView.setOnClickListener(null);
    tvDetailsView = null;
    llNewguideView.setOnClickListener(null);
    llNewguideView = null;
    tvPlayView.setOnClickListener(null);
    tvPlayView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivExpectedsView.setOnClickListener(null);
    ivExpectedsView = null;
  }
}
