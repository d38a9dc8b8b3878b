package com.rendatra.yunjiantool.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendatra.yunjiantool.R;

/**
 * ButterKnife binding for Guide3Fragment. It looks up the image and both texts and stores them on
 * the fragment. Clicks on tv_tg and on tv_ljty are routed to the same tv_tg method through
 * debounced listeners. The two clicked views are kept so unbind can detach their listeners later.
 */
public class Guide3Fragment_ViewBinding implements Unbinder {
  private Guide3Fragment target;

  private View tvTgView;

  private View tvLjtyView;

  @UiThread
  public Guide3Fragment_ViewBinding(final Guide3Fragment target, View source) {
    this.target = target;

    target.iv_guide = Utils.findRequiredViewAsType(source, R.id.iv_guide, "field 'iv_guide'", ImageView.class);
    View view;
    // findRequiredView throws if the id is absent, and the description string names the field and
    // the method in that message.
    view = Utils.findRequiredView(source, R.id.tv_tg, "field 'tv_tg' and method 'tv_tg'");
    target.tv_tg = Utils.castView(view, R.id.tv_tg, "field 'tv_tg'", TextView.class);
    tvTgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tv_tg();
      }
    });
    // tv_ljty reuses the tv_tg handler, matching the two ids in the @OnClick list.
    view = Utils.findRequiredView(source, R.id.tv_ljty, "field 'tv_ljty' and method 'tv_tg'");
    target.tv_ljty = Utils.castView(view, R.id.tv_ljty, "field 'tv_ljty'", TextView.class);
    tvLjtyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tv_tg();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Guide3Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_guide = null;
    target.tv_tg = null;
    target.tv_ljty = null;

    // Removing the listeners drops the anonymous classes' hold on the final target they captured.
    tvTgView.setOnClickListener(null);
    tvTgView = null;
    tvLjtyView.setOnClickListener(null);
    tvLjtyView = null;
  }
}
