/*
 * Binds FeedbackActivity's title, target, content and submit views by id under the source view.
 * Clicks on the target line, the submit button and the back image are routed to onSelectTarget,
 * sendFeedback and onBack. The three View fields keep the clickable views so that unbind can
 * detach their listeners after clearing the activity's fields. Every lookup is a required one, so
 * an id missing from the layout makes the constructor throw.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.ClearEditText;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  private View viewFeedbackTarget;

  private View viewSubmit;

  private View viewBackImg;

  @UiThread
  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    // The same view serves as the mFeedBackTargetTV field and as the onSelectTarget trigger, so it
    // takes one lookup and one cast.
    view = Utils.findRequiredView(source, R.id.tv_feedback_target, "field 'mFeedBackTargetTV' and method 'onSelectTarget'");
    target.mFeedBackTargetTV = Utils.castView(view, R.id.tv_feedback_target, "field 'mFeedBackTargetTV'", TextView.class);
    viewFeedbackTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectTarget();
      }
    });
    target.mFeedbackContentEdit = Utils.findRequiredViewAsType(source, R.id.edit_feedback_content, "field 'mFeedbackContentEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.bt_submit, "field 'mSubmitBt' and method 'sendFeedback'");
    target.mSubmitBt = Utils.castView(view, R.id.bt_submit, "field 'mSubmitBt'", TextView.class);
    viewSubmit = view;
    // Debounced so that a fast double tap does not call sendFeedback twice and send two
    // submissions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    viewBackImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    // Guards against a second unbind, whose target would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mFeedBackTargetTV = null;
    target.mFeedbackContentEdit = null;
    target.mSubmitBt = null;

    viewFeedbackTarget.setOnClickListener(null);
    viewFeedbackTarget = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
    // The back image has no field in the activity, so viewBackImg is its only reference held here
    // and is cleared with its listener.
    viewBackImg.setOnClickListener(null);
    viewBackImg = null;
  }
}
