/*
 * Connects SendValCodeActivity to its layout. The constructor finds views in source, writes six of
 * them into the activity's fields, and gives the resend link, the Next button and the back image
 * debouncing listeners that call onSendValCodeClick, onNextStepClick and onBack. unbind undoes
 * this once and clears its own references.
 */
package com.elnomex.seats.ui.findpwd;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.ClearEditText;

public class SendValCodeActivity_ViewBinding implements Unbinder {
  private SendValCodeActivity target;

  /**
   * These three references exist only so that unbind can detach the listeners it added.
   */
  private View getValCodeView;

  private View nextStepView;

  private View backView;

  @UiThread
  public SendValCodeActivity_ViewBinding(final SendValCodeActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'mPhoneTv'", TextView.class);
    target.mValCodeEdit = Utils.findRequiredViewAsType(source, R.id.edit_valcode, "field 'mValCodeEdit'", ClearEditText.class);
    // The resend link is both a field and a click target, so one lookup feeds both castView and
    // the listener.
    view = Utils.findRequiredView(source, R.id.tv_get_valcode, "field 'mValCodeTv' and method 'onSendValCodeClick'");
    target.mValCodeTv = Utils.castView(view, R.id.tv_get_valcode, "field 'mValCodeTv'", TextView.class);
    getValCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendValCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_next_step, "field 'mNextStepBt' and method 'onNextStepClick'");
    target.mNextStepBt = Utils.castView(view, R.id.bt_next_step, "field 'mNextStepBt'", TextView.class);
    nextStepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextStepClick();
      }
    });
    // back_img binds only a method, so it is looked up without a cast and never stored on the
    // activity.
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SendValCodeActivity target = this.target;
    // target is nulled first, so a second unbind throws IllegalStateException instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mPhoneTv = null;
    target.mValCodeEdit = null;
    target.mValCodeTv = null;
    target.mNextStepBt = null;

    // The listeners are cleared so the views cannot call into the activity after unbind.
    getValCodeView.setOnClickListener(null);
    getValCodeView = null;
    nextStepView.setOnClickListener(null);
    nextStepView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
