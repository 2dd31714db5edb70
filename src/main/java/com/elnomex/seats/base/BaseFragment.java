/*
 * Base fragment that keeps its inflated view across onDestroyView and reuses it. Each time a view
 * is created it builds and attaches a presenter from the generic type argument, and it detaches
 * that presenter in onDestroyView. Subclasses fill in getLayoutId and processLogic. Unlike
 * BaseActivity, setup failures are only logged and nothing is closed. Common events are ignored by
 * default, and each showProcessDialog call builds a new dialog.
 */
package com.elnomex.seats.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.eventbus.CommonEvent;
import com.elnomex.seats.widget.CloudDialog;
import com.gyf.barlibrary.ImmersionBar;

import java.lang.reflect.ParameterizedType;

public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements BaseView {

    private static final String TAG = BaseFragment.class.getSimpleName();
    protected T mPresenter;
    protected FragmentActivity mActivity;
    protected Context mContext;
    protected View mView;
    protected CloudDialog mDialog;
    private Unbinder mUnBinder;
    protected ImmersionBar mImmersionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured here for showProcessDialog, which builds its dialogs on this activity.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A reused view may still sit in its old container. It must be removed before it is
        // returned, since a view can have only one parent, and it is bound again because
        // onDestroyView unbound it.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            mUnBinder = ButterKnife.bind(this, mView);
        } else {
            // Inflated without a parent, so the root element's layout attributes from XML are not
            // applied.
            mView = inflater.inflate(getLayoutId(), null);
            mUnBinder = ButterKnife.bind(this, mView);
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        try {
            // Same generic-type rule as BaseActivity. Each onViewCreated builds a new presenter,
            // which pairs with the detach in onDestroyView.
            Class<T> clazz = (Class<T>) ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            mPresenter = clazz.newInstance();
        } catch (Exception e) {
            LogUtils.logWarning(TAG, e.getMessage());
        }
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        try {
            // Sharing one try means a failure in initImmersionBar also skips processLogic.
            if(isImmersionBarEnabled()){
                initImmersionBar();
            }
            processLogic();
        } catch (Exception e) {
            LogUtils.logWarning(TAG, "processLogic exception finish: " + e.getMessage());
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
    protected void initImmersionBar() {
        //在BaseFragment里初始化
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING).init();
    }

    /**
     * 初始化沉浸式
     */
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    protected abstract int getLayoutId();

    protected void processLogic() throws Exception { }

    public void updateDataWhenSelected() { }

    public void showMaskGuide() { }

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
    }

    public boolean onBackPressed() { return false; }

    public CloudDialog getDialog() {
        return mDialog;
    }

    /**
     * Always replaces mDialog, even while one is showing; an earlier dialog is then no longer
     * referenced, so closeDialog dismisses only the latest.
     */
    public void showProcessDialog(String message) {
        mDialog = WidgetFactory.createDefault(mActivity);
        mDialog.setTitle(message);
        mDialog.setCountdownEnabled(false);
        mDialog.show();
    }

    public void showProcessDialog(String message, int seconds, boolean cancelable) {
        mDialog = WidgetFactory.createDefault(mActivity);
        mDialog.setTitle(message);
        mDialog.setCountdownSeconds(seconds);
        mDialog.setCancelable(cancelable);
        mDialog.show();
    }

    public void closeDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
