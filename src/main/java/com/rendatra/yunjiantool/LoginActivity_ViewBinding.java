/*
 * Connects LoginActivity's five view fields to views in a root view, and wires clicks on
 * tv_getCode and tv_login_sign_in to getCode and login_sign_in. unbind clears the fields and
 * listeners and may run only once per binding.
 */
package com.rendatra.yunjiantool;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Kept only so unbind can detach the listeners set in the constructor.
   */
  private View tvGetCodeView;
  private View tvLoginSignInView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so the lookups cover the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    // The description names both the field and the method, so a missing tv_getCode is reported
    // against both uses.
    view = Utils.findRequiredView(source, R.id.tv_getCode, "field 'tv_getCode' and method 'getCode'");
    target.tv_getCode = Utils.castView(view, R.id.tv_getCode, "field 'tv_getCode'", TextView.class);
    tvGetCodeView = view;
    // Debounced, so a rapid double tap calls getCode once and cannot start two requests in the
    // same burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getCode();
      }
    });
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", EditText.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_login_sign_in, "field 'tv_login_sign_in' and method 'login_sign_in'");
    target.tv_login_sign_in = Utils.castView(view, R.id.tv_login_sign_in, "field 'tv_login_sign_in'", TextView.class);
    tvLoginSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login_sign_in();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // unbind is one-shot; a repeat call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_getCode = null;
    target.et_phone = null;
    target.et_code = null;
    target.tv_login_sign_in = null;

    // Removing the listeners releases the anonymous classes' reference to the activity.
    tvGetCodeView.setOnClickListener(null);
    tvGetCodeView = null;
    tvLoginSignInView.setOnClickListener(null);
    tvLoginSignInView = null;
  }
}
