package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

/**
 * Binds MeFragment's views and click handlers. Each clickable view is also kept in a field so
 * unbind can detach its listener.
 */
public class MeFragment_ViewBinding implements Unbinder {
    private MeFragment target;

    private View viewLoginImg;
    private View viewLoginTxt;
    private View viewBabyData;
    private View viewEmergencyContact;
    private View viewMyData;
    private View viewMyMessage;
    private View viewRegisterProtocol;
    private View viewUserPrivate;
    private View viewAbout;
    private View viewVersion;

    @UiThread
    public MeFragment_ViewBinding(final MeFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.me_login_img, "field 'mLoginImg' and method 'toLogin'");
        target.mLoginImg = Utils.castView(view, R.id.me_login_img, "field 'mLoginImg'", ImageView.class);
        viewLoginImg = view;
        // DebouncingOnClickListener drops repeat clicks until the next main-loop pass, so a quick
        // double tap does not start an activity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.me_login_txt, "field 'mLoginTv' and method 'toLogin'");
        target.mLoginTv = Utils.castView(view, R.id.me_login_txt, "field 'mLoginTv'", TextView.class);
        viewLoginTxt = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toLogin();
            }
        });
        // These three are display-only and get no click listener.
        target.mAppVersionTv = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'mAppVersionTv'", TextView.class);
        target.mNewVersionImg = Utils.findRequiredViewAsType(source, R.id.img_new_version, "field 'mNewVersionImg'", ImageView.class);
        target.mNewMessageImg = Utils.findRequiredViewAsType(source, R.id.img_new_message, "field 'mNewMessageImg'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.baby_data_layout, "field 'mBabyDataLayout' and method 'toBabyData'");
        target.mBabyDataLayout = view;
        viewBabyData = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toBabyData();
            }
        });
        view = Utils.findRequiredView(source, R.id.emergency_contact_layout, "field 'mEmergencyLayout' and method 'toEmergencyContact'");
        target.mEmergencyLayout = view;
        viewEmergencyContact = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toEmergencyContact();
            }
        });
        // Bound for its click handler only. MeFragment keeps no field for this view.
        view = Utils.findRequiredView(source, R.id.my_data_layout, "method 'toMyData'");
        viewMyData = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toMyData();
            }
        });
        view = Utils.findRequiredView(source, R.id.my_message_layout, "method 'toMyMessage'");
        viewMyMessage = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toMyMessage();
            }
        });
        view = Utils.findRequiredView(source, R.id.register_protocol_layout, "method 'toRegisterProtocol'");
        viewRegisterProtocol = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toRegisterProtocol();
            }
        });
        view = Utils.findRequiredView(source, R.id.user_private_layout, "method 'toUserDataPrivate'");
        viewUserPrivate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toUserDataPrivate();
            }
        });
        view = Utils.findRequiredView(source, R.id.about_layout, "method 'toAbout'");
        viewAbout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toAbout();
            }
        });
        view = Utils.findRequiredView(source, R.id.version_layout, "method 'checkVersion'");
        viewVersion = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.checkVersion();
            }
        });
    }

    /**
     * Only one unbind is allowed; a second call throws because target is already null. Subclasses
     * must call super.
     */
    @Override
    @CallSuper
    public void unbind() {
        MeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping view references stops the fragment from holding its destroyed view tree.
        target.mLoginImg = null;
        target.mLoginTv = null;
        target.mAppVersionTv = null;
        target.mNewVersionImg = null;
        target.mNewMessageImg = null;
        target.mBabyDataLayout = null;
        target.mEmergencyLayout = null;

        // Listeners are cleared so the views no longer reference target after unbinding.
        viewLoginImg.setOnClickListener(null);
        viewLoginImg = null;
        viewLoginTxt.setOnClickListener(null);
        viewLoginTxt = null;
        viewBabyData.setOnClickListener(null);
        viewBabyData = null;
        viewEmergencyContact.setOnClickListener(null);
        viewEmergencyContact = null;
        viewMyData.setOnClickListener(null);
        viewMyData = null;
        viewMyMessage.setOnClickListener(null);
        viewMyMessage = null;
        viewRegisterProtocol.setOnClickListener(null);
        viewRegisterProtocol = null;
        viewUserPrivate.setOnClickListener(null);
        viewUserPrivate = null;
        viewAbout.setOnClickListener(null);
        viewAbout = null;
        viewVersion.setOnClickListener(null);
        viewVersion = null;
    }
}
