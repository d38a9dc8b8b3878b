package com.rendatra.yunjiantool.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rendatra.yunjiantool.R;

/**
 * ButterKnife binding for Guide1Fragment. The constructor finds iv_guide in the inflated view and
 * stores it on the fragment, and unbind clears it again.
 */
public class Guide1Fragment_ViewBinding implements Unbinder {
  private Guide1Fragment target;

  @UiThread
  public Guide1Fragment_ViewBinding(Guide1Fragment target, View source) {
    this.target = target;

    target.iv_guide = Utils.findRequiredViewAsType(source, R.id.iv_guide, "field 'iv_guide'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Guide1Fragment target = this.target;
    // A second unbind throws, because the first one already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv_guide = null;
  }
}
