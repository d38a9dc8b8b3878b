package com.rendatra.yunjiantool.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rendatra.yunjiantool.R;

/**
 * ButterKnife binding for Guide2Fragment. It stores the required iv_guide view on the fragment and
 * nulls it again on unbind.
 */
public class Guide2Fragment_ViewBinding implements Unbinder {
  private Guide2Fragment target;

  @UiThread
  public Guide2Fragment_ViewBinding(Guide2Fragment target, View source) {
    this.target = target;

    target.iv_guide = Utils.findRequiredViewAsType(source, R.id.iv_guide, "field 'iv_guide'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Guide2Fragment target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_guide = null;
  }
}
