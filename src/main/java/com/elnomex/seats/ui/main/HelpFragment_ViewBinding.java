/*
 * Finds the help screen's views in a fragment's inflated layout, stores them in the fragment's
 * fields, and sends clicks on eight of them to the fragment's handler methods through Butter
 * Knife's debouncing listener. The constructor does every lookup and wiring step at once, and it
 * throws if a required id is missing or its view has the wrong type. The binding keeps its own
 * reference to each clickable view so that unbind can later detach the listeners. unbind undoes
 * the constructor's work once, and a second call throws.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;
import com.elnomex.seats.widget.ClearEditText;

public class HelpFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind call is detected.
   */
  private HelpFragment target;

  /**
   * This field and the seven below it are held only so unbind can remove each view's click
   * listener.
   */
  private View backImgView;

  private View commonProblemView;

  private View feedbackView;

  private View helpView;

  private View videoCenterView;

  private View feedbackTargetView;

  private View submitView;

  private View questionnaireView;

  @UiThread
  public HelpFragment_ViewBinding(final HelpFragment target, View source) {
    this.target = target;

    View view;
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    // The description string names both the field and the handler, and it goes into the exception
    // message if back_img is not in the layout.
    view = Utils.findRequiredView(source, R.id.back_img, "field 'mBackImg' and method 'onBackClick'");
    // castView throws if the view found for back_img is not an ImageButton, so a layout change to
    // another widget type fails here at bind time.
    target.mBackImg = Utils.castView(view, R.id.back_img, "field 'mBackImg'", ImageButton.class);
    backImgView = view;
    // The debouncing listener ignores clicks that arrive before it re-enables itself on a later
    // main-thread pass, so a fast double tap calls onBackClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    target.mTopSelLayout = Utils.findRequiredView(source, R.id.top_sel_layout, "field 'mTopSelLayout'");
    view = Utils.findRequiredView(source, R.id.common_problem_top_layout, "field 'mCommonProblem' and method 'onCommonProblemClick'");
    // The field takes a plain View, so no cast is needed, unlike the typed fields.
    target.mCommonProblem = view;
    commonProblemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCommonProblemClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback_top_layout, "field 'mFeedback' and method 'onFeedbackClick'");
    target.mFeedback = view;
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFeedbackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_top_layout, "field 'mHelp' and method 'onHelpClick'");
    target.mHelp = view;
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHelpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_center_top_layout, "field 'mVideoCenter' and method 'onVideoCenterClick'");
    target.mVideoCenter = view;
    videoCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onVideoCenterClick();
      }
    });
    target.mTopLayout = Utils.findRequiredView(source, R.id.top_layout, "field 'mTopLayout'");
    // The three web-view root containers are bound as ViewGroup, so any layout container type
    // passes the check.
    target.mProblemWebViewRootLayout = Utils.findRequiredViewAsType(source, R.id.problem_webView_root_layout, "field 'mProblemWebViewRootLayout'", ViewGroup.class);
    target.mHelpWebViewRootLayout = Utils.findRequiredViewAsType(source, R.id.help_webView_root_layout, "field 'mHelpWebViewRootLayout'", ViewGroup.class);
    target.mVideoWebViewRootLayout = Utils.findRequiredViewAsType(source, R.id.video_webView_root_layout, "field 'mVideoWebViewRootLayout'", ViewGroup.class);
    target.mFeedBackLayout = Utils.findRequiredView(source, R.id.feedbck_layout, "field 'mFeedBackLayout'");
    view = Utils.findRequiredView(source, R.id.tv_feedback_target, "field 'mFeedBackTargetTV' and method 'onSelectTarget'");
    target.mFeedBackTargetTV = Utils.castView(view, R.id.tv_feedback_target, "field 'mFeedBackTargetTV'", TextView.class);
    feedbackTargetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectTarget();
      }
    });
    target.mFeedbackContentEdit = Utils.findRequiredViewAsType(source, R.id.edit_feedback_content, "field 'mFeedbackContentEdit'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.bt_submit, "field 'mSubmitBt' and method 'sendFeedback'");
    target.mSubmitBt = Utils.castView(view, R.id.bt_submit, "field 'mSubmitBt'", TextView.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendFeedback();
      }
    });
    // Only a click handler is bound for tv_questionnaire and the fragment gets no field for it, so
    // unbind clears just its listener.
    view = Utils.findRequiredView(source, R.id.tv_questionnaire, "method 'toQuestionnaire'");
    questionnaireView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toQuestionnaire();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpFragment target = this.target;
    // A second unbind call fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its hold on the fragment before it clears the fragment's fields.
    this.target = null;

    // After this, fragment code that reads these fields gets null, so it must not touch them once
    // the views are unbound.
    target.mTitleBar = null;
    target.mTitleTv = null;
    target.mBackImg = null;
    target.mTopSelLayout = null;
    target.mCommonProblem = null;
    target.mFeedback = null;
    target.mHelp = null;
    target.mVideoCenter = null;
    target.mTopLayout = null;
    target.mProblemWebViewRootLayout = null;
    target.mHelpWebViewRootLayout = null;
    target.mVideoWebViewRootLayout = null;
    target.mFeedBackLayout = null;
    target.mFeedBackTargetTV = null;
    target.mFeedbackContentEdit = null;
    target.mSubmitBt = null;

    // Clearing each listener also releases the anonymous listener's captured reference to the
    // fragment.
    backImgView.setOnClickListener(null);
    backImgView = null;
    commonProblemView.setOnClickListener(null);
    commonProblemView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
    helpView.setOnClickListener(null);
    helpView = null;
    videoCenterView.setOnClickListener(null);
    videoCenterView = null;
    feedbackTargetView.setOnClickListener(null);
    feedbackTargetView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    questionnaireView.setOnClickListener(null);
    questionnaireView = null;
  }
}
