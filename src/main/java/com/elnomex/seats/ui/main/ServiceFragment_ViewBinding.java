/*
 * Connects a ServiceFragment's view fields and click handlers to views found inside a given root
 * view, and later disconnects them. The constructor looks up each required view by id and assigns
 * the four field views onto the fragment. It also attaches a debouncing click listener to nine
 * views, each forwarding to the matching fragment method, and keeps each of those views in a
 * private field. unbind undoes all of this and may succeed only once: it nulls the fragment's
 * fields, removes every listener and drops the kept views, and a second call throws.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class ServiceFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being filled; unbind sets it to null, and that null is how a repeated unbind is
     * detected.
     */
    private ServiceFragment target;

    /**
     * Each clickable view is kept so unbind can remove its listener without searching the
     * hierarchy again.
     */
    private View viewHotLine;
    private View viewCommonProblem;
    private View viewEBook;
    private View viewVideoHelp;
    private View viewOnlineSurvey;
    private View viewFeedback;
    private View viewAntiCounterfeiting;
    private View viewChangeNew;
    private View viewGuardTheNewLife;

    /**
     * Must run on the UI thread; findRequiredView throws if an id is absent from source, so the
     * layout has to contain every id used below, and the description string names the field or
     * method in that error.
     */
    @UiThread
    public ServiceFragment_ViewBinding(final ServiceFragment target, View source) {
        this.target = target;

        View view;
        target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
        target.mBackImg = Utils.findRequiredViewAsType(source, R.id.back_img, "field 'mBackImg'", ImageButton.class);
        // btn_fun1 is both a field and a click target, so it is looked up once as a plain View.
        // castView then checks it is an ImageButton before storing it on the fragment, and the
        // same View receives the listener.
        view = Utils.findRequiredView(source, R.id.btn_fun1, "field 'mHotLineBt' and method 'onHotLineClick'");
        target.mHotLineBt = Utils.castView(view, R.id.btn_fun1, "field 'mHotLineBt'", ImageButton.class);
        viewHotLine = view;
        // The debouncing listener ignores clicks that arrive while an earlier debounced click is
        // still being handled, so a fast double tap calls onHotLineClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onHotLineClick();
            }
        });
        // The remaining layouts are click targets only: no fragment field is set, just the kept
        // reference and the listener.
        view = Utils.findRequiredView(source, R.id.common_problem_layout, "method 'toCommonProblem'");
        viewCommonProblem = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toCommonProblem();
            }
        });
        view = Utils.findRequiredView(source, R.id.ebook_layout, "method 'toEBook'");
        viewEBook = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toEBook();
            }
        });
        view = Utils.findRequiredView(source, R.id.video_help_layout, "method 'toVideoHelp'");
        viewVideoHelp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toVideoHelp();
            }
        });
        view = Utils.findRequiredView(source, R.id.online_survey_layout, "method 'toOnlineSurvey'");
        viewOnlineSurvey = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toOnlineSurvey();
            }
        });
        view = Utils.findRequiredView(source, R.id.feedback_layout, "method 'toFeedback'");
        viewFeedback = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toFeedback();
            }
        });
        view = Utils.findRequiredView(source, R.id.anti_counterfeiting_layout, "method 'toAntiCounterfeiting'");
        viewAntiCounterfeiting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toAntiCounterfeiting();
            }
        });
        view = Utils.findRequiredView(source, R.id.change_new_layout, "method 'toChangeNew'");
        viewChangeNew = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toChangeNew();
            }
        });
        view = Utils.findRequiredView(source, R.id.guard_the_new_life_layout, "method 'toGuardTheNewLife'");
        viewGuardTheNewLife = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toGuardTheNewLife();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ServiceFragment target = this.target;
        // A second unbind fails here because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's view fields are nulled so they stop holding views; fragment code that
        // reads them after unbind sees null.
        target.mTitleBar = null;
        target.mTitleTv = null;
        target.mBackImg = null;
        target.mHotLineBt = null;

        // Removing the listeners matters because each anonymous listener captures the fragment, so
        // the views would otherwise keep it reachable.
        viewHotLine.setOnClickListener(null);
        viewHotLine = null;
        viewCommonProblem.setOnClickListener(null);
        viewCommonProblem = null;
        viewEBook.setOnClickListener(null);
        viewEBook = null;
        viewVideoHelp.setOnClickListener(null);
        viewVideoHelp = null;
        viewOnlineSurvey.setOnClickListener(null);
        viewOnlineSurvey = null;
        viewFeedback.setOnClickListener(null);
        viewFeedback = null;
        viewAntiCounterfeiting.setOnClickListener(null);
        viewAntiCounterfeiting = null;
        viewChangeNew.setOnClickListener(null);
        viewChangeNew = null;
        viewGuardTheNewLife.setOnClickListener(null);
        viewGuardTheNewLife = null;
    }
}
