/*
 * Connects a MainActivity to its layout. The constructor looks up each required view in the source
 * view and stores it in the activity's fields. It then gives the rl_test view click and long-click
 * handlers that forward to the activity. unbind undoes all of this, clearing the fields and
 * listeners, and can run only once per binding.
 */
package com.welnoto.swipe.module;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.cameraview.CameraView;
import com.welnoto.swipe.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept so that unbind can remove the listeners set on it, because the activity has no field for
   * this view.
   */
  private View rlTestView;

  public MainActivity_ViewBinding(MainActivity target) {
    // With no source given, lookups run against the window's decor view, so the layout must
    // already be placed in the window.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, if the id is absent or the view has another
    // type, so no field is left null silently.
    target.mLogoIv = Utils.findRequiredViewAsType(source, R.id.logoIv, "field 'mLogoIv'", ImageView.class);
    target.mImgStatus = Utils.findRequiredViewAsType(source, R.id.img_status, "field 'mImgStatus'", ImageView.class);
    target.mStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mStatus'", TextView.class);
    target.mAvatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatar'", ImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mClass = Utils.findRequiredViewAsType(source, R.id.tv_class, "field 'mClass'", TextView.class);
    target.mRecy = Utils.findRequiredViewAsType(source, R.id.recy, "field 'mRecy'", RecyclerView.class);
    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mCameraView'", CameraView.class);
    target.mLayoutName = Utils.findRequiredViewAsType(source, R.id.ll_name, "field 'mLayoutName'", LinearLayout.class);
    target.mLayoutClass = Utils.findRequiredViewAsType(source, R.id.ll_class, "field 'mLayoutClass'", LinearLayout.class);
    target.mLayoutContent = Utils.findRequiredViewAsType(source, R.id.fl_content, "field 'mLayoutContent'", FrameLayout.class);
    target.mLayoutLockScreen = Utils.findRequiredViewAsType(source, R.id.ll_lock_screen, "field 'mLayoutLockScreen'", LinearLayout.class);
    target.mIcContent = Utils.findRequiredViewAsType(source, R.id.et_ic_content, "field 'mIcContent'", EditText.class);
    View view = Utils.findRequiredView(source, R.id.rl_test, "method 'onViewClicked' and method 'onViewLongClicked'");
    rlTestView = view;
    // The debouncing listener ignores a repeat click that comes in too quickly, so a fast double
    // tap does not call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        // The activity's return value decides whether the long press is consumed; returning true
        // also stops a click from firing for the same touch.
        return target.onViewLongClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call finds target already null and throws instead of clearing things twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogoIv = null;
    target.mImgStatus = null;
    target.mStatus = null;
    target.mAvatar = null;
    target.mName = null;
    target.mClass = null;
    target.mRecy = null;
    target.mCameraView = null;
    target.mLayoutName = null;
    target.mLayoutClass = null;
    target.mLayoutContent = null;
    target.mLayoutLockScreen = null;
    target.mIcContent = null;

    // The listeners are anonymous classes that capture target, so they are removed to stop the
    // view keeping the activity reachable.
    rlTestView.setOnClickListener(null);
    rlTestView.setOnLongClickListener(null);
    rlTestView = null;
  }
}
