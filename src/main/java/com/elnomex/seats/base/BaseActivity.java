/*
 * Base screen that creates a presenter reflectively from the class's generic type argument and
 * attaches itself as that presenter's view, then calls the processLogic hook. Subclasses supply
 * getLayoutId and may override processLogic; onDestroy detaches the presenter and releases view
 * bindings and the status-bar helper. The screen also records itself as SeatsApp.currentActivity,
 * finishes on auth-error and kick-off events unless told not to, and keeps at most one progress
 * dialog on screen.
 */
package com.elnomex.seats.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.eventbus.CommonEvent;
import com.elnomex.seats.widget.CloudDialog;
import com.gyf.barlibrary.ImmersionBar;

import java.lang.reflect.ParameterizedType;

public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity
        implements BaseView {

    private static final String TAG = BaseActivity.class.getSimpleName();
    public T mPresenter;

    protected Activity mContext;
    protected CloudDialog mDialog;
    protected ImmersionBar mImmersionBar;
    private Unbinder mUnBinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        int layoutId = getLayoutId();
        // A layout id of -1 finishes the activity at once with no binding or presenter; the null
        // checks in onDestroy cover that path.
        if (layoutId == -1) {
            finish();
        } else {
            setContentView(layoutId);
            SeatsApp.currentActivity = this;
            mContext = this;
            mUnBinder = ButterKnife.bind(this);
            if (isImmersionBarEnabled()) {
                initImmersionBar();
            }

            try {
                // Needs the subclass's direct superclass to be parameterized with a presenter
                // class that has a public no-argument constructor. A raw superclass makes the cast
                // throw, and a presenter without such a constructor makes newInstance throw.
                Class<T> clazz = (Class<T>) ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
                mPresenter = clazz.newInstance();
            } catch (Exception e) {
                LogUtils.logWarning(TAG, e.getMessage());
                // finish only schedules the close, so the method carries on: it skips attachView
                // because mPresenter is null and still runs processLogic.
                finish();
            }
            if (mPresenter != null) {
                mPresenter.attachView(this);
            }

            try {
                processLogic();
            } catch (Exception e) {
                // Any exception from the subclass setup closes the screen rather than leaving it
                // half-built.
                finish();
                LogUtils.logWarning(TAG, "processLogic exception finish: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset here so the field points back to this activity when it returns on top of another.
        SeatsApp.currentActivity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.hideKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        if (mUnBinder != null) {
            mUnBinder.unbind();
        }
        if (mImmersionBar != null) {
            mImmersionBar.destroy();//不调用该方法，如果界面init过immersionBar，则会导致内存泄露
        }
    }

    /**
     * 初始化沉浸式
     */
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    protected void initImmersionBar() {
        //在BaseActivity里初始化
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true)
                .keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING).init();
    }

    @Override
    public void showErrorMsg(String msg) {
        AppUtils.showMessage(msg);
    }

    @Override
    public void showErrorMsg(int resId) {
        AppUtils.showMessageRes(resId);
    }

    @Override
    public void handleCommonEvent(CommonEvent commonEvent) {
        if (commonEvent.getId() == CommonEvent.MessageId.AUTH_ERROR_CODE) {
            // Subclasses override needFinishAtCommonEvent to stay open; by default both event ids
            // close the screen, and other ids are ignored.
            if (needFinishAtCommonEvent(commonEvent)) {
                finish();
            }
        } else if (commonEvent.getId() == CommonEvent.MessageId.KICK_OFF) {
            if (needFinishAtCommonEvent(commonEvent)) {
                finish();
            }
        }
    }

    public boolean needFinishAtCommonEvent(CommonEvent commonEvent) {
        return true;
    }
	
    protected abstract int getLayoutId();

    protected void processLogic() throws Exception { }

    public CloudDialog getDialog() {
        return mDialog;
    }

    public void showProcessDialog(String message) {
        // A dialog already showing is kept as it is, so a second call while it shows changes
        // nothing, not even the title; after closeDialog or dismissal a fresh dialog is created.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = WidgetFactory.createDefault(this);
            mDialog.setTitle(message);
            mDialog.setCountdownEnabled(false);
            mDialog.show();
        }
    }

    public void showProcessDialog(String message, int seconds, boolean cancelable) {
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = WidgetFactory.createDefault(this);
            mDialog.setTitle(message);
            mDialog.setCountdownSeconds(seconds);
            mDialog.setCancelable(cancelable);
            mDialog.show();
        }
    }

    public void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
