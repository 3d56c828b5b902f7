/*
 * Fills AnimationScreen's five view fields from a root view and clears them again on unbind. The
 * one-argument constructor uses the activity window's decor view as that root. Each lookup fails
 * with an exception naming the field if the id is missing or has the wrong view type.
 */
package com.nordeto.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.nordeto.R;

public class AnimationScreen_ViewBinding implements Unbinder {
  private AnimationScreen target;

  @UiThread
  public AnimationScreen_ViewBinding(AnimationScreen target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnimationScreen_ViewBinding(AnimationScreen target, View source) {
    this.target = target;

    target.tvSafety = Utils.findRequiredViewAsType(source, R.id.tv_safety, "field 'tvSafety'", TextView.class);
    target.tvAtyour = Utils.findRequiredViewAsType(source, R.id.tv_atyour, "field 'tvAtyour'", TextView.class);
    target.tvFingertips = Utils.findRequiredViewAsType(source, R.id.tv_fingertips, "field 'tvFingertips'", TextView.class);
    target.tvSwipetostart = Utils.findRequiredViewAsType(source, R.id.tv_swipetostart, "field 'tvSwipetostart'", TextView.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.ll_main, "field 'llMain'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnimationScreen target = this.target;
    // A second unbind throws, because target was nulled by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvSafety = null;
    target.tvAtyour = null;
    target.tvFingertips = null;
    target.tvSwipetostart = null;
    target.llMain = null;
  }
}
