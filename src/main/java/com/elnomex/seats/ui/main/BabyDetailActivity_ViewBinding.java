/*
 * Binds a BabyDetailActivity's view fields and click handlers to views found under a given root
 * view, and later undoes that binding. The constructor looks up each id with Butter Knife's Utils
 * and stores the view into the activity's fields. For each clickable view it also keeps a private
 * reference and attaches a DebouncingOnClickListener that calls one activity method. unbind works
 * only once: it nulls target first, so a second call throws IllegalStateException. It then clears
 * every activity field and detaches every listener.
 */
package com.elnomex.seats.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnomex.seats.R;

public class BabyDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets this to null, and that null is how it marks
   * the binding as already cleared.
   */
  private BabyDetailActivity target;

  /**
   * The clickable views are also kept here, apart from the activity fields, so unbind can still
   * reach them to remove listeners after it has nulled the fields.
   */
  private View finishView;

  private View deleteView;

  private View loadingFailView;

  private View nameLayoutView;

  private View birthdayLayoutView;

  private View sexLayoutView;

  private View weightLayoutView;

  private View heightLayoutView;

  private View backView;

  /**
   * Every lookup below is required. A missing id or a view of the wrong type makes Utils throw,
   * and the quoted string names the field or method for the error. The layout must therefore
   * contain all of these ids.
   */
  @UiThread
  public BabyDetailActivity_ViewBinding(final BabyDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitleTv'", TextView.class);
    target.mTitleBar = Utils.findRequiredView(source, R.id.title_bar, "field 'mTitleBar'");
    // The finish button is both a field and a click target. It is fetched as a plain View so the
    // same reference can be stored in finishView, then cast to Button for the field.
    view = Utils.findRequiredView(source, R.id.btn_fun_text, "field 'mFinishBt' and method 'setBabyInfo'");
    target.mFinishBt = Utils.castView(view, R.id.btn_fun_text, "field 'mFinishBt'", Button.class);
    finishView = view;
    // The handler captures the final constructor parameter, not this.target. It would keep calling
    // the activity after this.target is nulled, which is why unbind removes each listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBabyInfo();
      }
    });
    target.mName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mName'", TextView.class);
    target.mBirthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'mBirthday'", TextView.class);
    target.mSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'mSex'", TextView.class);
    target.mWeight = Utils.findRequiredViewAsType(source, R.id.tv_weight, "field 'mWeight'", TextView.class);
    target.mHeight = Utils.findRequiredViewAsType(source, R.id.tv_height, "field 'mHeight'", TextView.class);
    target.mSecretTip = Utils.findRequiredViewAsType(source, R.id.tv_secret_tip, "field 'mSecretTip'", TextView.class);
    target.mNameImg = Utils.findRequiredViewAsType(source, R.id.img_name, "field 'mNameImg'", ImageView.class);
    target.mBirthdayImg = Utils.findRequiredViewAsType(source, R.id.img_birthday, "field 'mBirthdayImg'", ImageView.class);
    target.mSexImg = Utils.findRequiredViewAsType(source, R.id.img_sex, "field 'mSexImg'", ImageView.class);
    target.mWeightImg = Utils.findRequiredViewAsType(source, R.id.img_weight, "field 'mWeightImg'", ImageView.class);
    target.mHeightImg = Utils.findRequiredViewAsType(source, R.id.img_height, "field 'mHeightImg'", ImageView.class);
    // Although the field name says button, the view is cast to TextView, so any TextView subclass
    // in the layout satisfies it.
    view = Utils.findRequiredView(source, R.id.bt_delete, "field 'mDeleteBt' and method 'onDeleteClick'");
    target.mDeleteBt = Utils.castView(view, R.id.bt_delete, "field 'mDeleteBt'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteClick();
      }
    });
    target.mInfoLayout = Utils.findRequiredViewAsType(source, R.id.info_layout, "field 'mInfoLayout'", LinearLayout.class);
    // The loading-fail LinearLayout is both a field and a click target that calls onFailClick.
    view = Utils.findRequiredView(source, R.id.loading_fail, "field 'mLoadingFail' and method 'onFailClick'");
    target.mLoadingFail = Utils.castView(view, R.id.loading_fail, "field 'mLoadingFail'", LinearLayout.class);
    loadingFailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFailClick();
      }
    });
    // The five row layouts are stored as plain View fields with no cast, and each row's click
    // calls its own setter method on the activity.
    view = Utils.findRequiredView(source, R.id.name_layout, "field 'mNameLayout' and method 'onSetBabyName'");
    target.mNameLayout = view;
    nameLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetBabyName();
      }
    });
    view = Utils.findRequiredView(source, R.id.birthday_layout, "field 'mBirthdayLayout' and method 'onSetBirthday'");
    target.mBirthdayLayout = view;
    birthdayLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetBirthday();
      }
    });
    view = Utils.findRequiredView(source, R.id.sex_layout, "field 'mSexLayout' and method 'onSetSex'");
    target.mSexLayout = view;
    sexLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetSex();
      }
    });
    view = Utils.findRequiredView(source, R.id.weight_layout, "field 'mWeightLayout' and method 'onSetWeight'");
    target.mWeightLayout = view;
    weightLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetWeight();
      }
    });
    view = Utils.findRequiredView(source, R.id.height_layout, "field 'mHeightLayout' and method 'onSetHeight'");
    target.mHeightLayout = view;
    heightLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSetHeight();
      }
    });
    // back_img binds only a method, so no activity field is set and backView is the only reference
    // kept.
    view = Utils.findRequiredView(source, R.id.back_img, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  /**
   * Must be called at most once. The order is: mark as cleared, null the activity's view fields,
   * then detach and drop the listener views.
   */
  @Override
  @CallSuper
  public void unbind() {
    BabyDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mTitleBar = null;
    target.mFinishBt = null;
    target.mName = null;
    target.mBirthday = null;
    target.mSex = null;
    target.mWeight = null;
    target.mHeight = null;
    target.mSecretTip = null;
    target.mNameImg = null;
    target.mBirthdayImg = null;
    target.mSexImg = null;
    target.mWeightImg = null;
    target.mHeightImg = null;
    target.mDeleteBt = null;
    target.mInfoLayout = null;
    target.mLoadingFail = null;
    target.mNameLayout = null;
    target.mBirthdayLayout = null;
    target.mSexLayout = null;
    target.mWeightLayout = null;
    target.mHeightLayout = null;

    // Clearing each listener releases the anonymous handler, which holds the activity, before the
    // stored view reference is dropped.
    finishView.setOnClickListener(null);
    finishView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    loadingFailView.setOnClickListener(null);
    loadingFailView = null;
    nameLayoutView.setOnClickListener(null);
    nameLayoutView = null;
    birthdayLayoutView.setOnClickListener(null);
    birthdayLayoutView = null;
    sexLayoutView.setOnClickListener(null);
    sexLayoutView = null;
    weightLayoutView.setOnClickListener(null);
    weightLayoutView = null;
    heightLayoutView.setOnClickListener(null);
    heightLayoutView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
