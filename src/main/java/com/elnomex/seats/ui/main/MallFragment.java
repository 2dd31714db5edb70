/*
 * Shows the page named by the mall_host string resource in an X5WebView under a title bar. An
 * error view reloads the page when tapped, but only if a network check passes. processLogic sets
 * up the status bar and title and starts the first load. onPause and onResume forward to the web
 * view, and onDestroy detaches the error view and clients before destroying it. Back presses step
 * back through the web history before the host handles them.
 */
package com.elnomex.seats.ui.main;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseFragment;
import com.elnomex.seats.contract.main.MallContract;
import com.elnomex.seats.presenter.main.MallPresenter;
import com.elnomex.seats.widget.X5WebView;
import com.gyf.barlibrary.ImmersionBar;

public class MallFragment extends BaseFragment<MallPresenter> implements MallContract.View {
    private final static String TAG = MallFragment.class.getSimpleName();
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.back_img)
    View mBackImg;
    @BindView(R.id.webView)
    X5WebView mX5WebView;
    @BindView(R.id.custom_err_view)
    View mCustomErrView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mall;
    }

    @Override
    public void processLogic() {
        // Makes room for the status bar above the title bar before the immersion settings are
        // applied.
        ImmersionBar.setTitleBar(mActivity, mTitleBar);
        mImmersionBar.statusBarDarkFont(true).keyboardEnable(true).navigationBarWithKitkatEnable(false).init();

        mTitleTv.setText(R.string.market);
        // INVISIBLE hides the back button but keeps its layout space, so the title does not shift.
        mBackImg.setVisibility(View.INVISIBLE);

        mCustomErrView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry happens only when checkNetwork returns true, and onResume revives the
                // web view before the reload.
                if (NetworkUtils.checkNetwork(SeatsApp.getInstance(), true)) {
                    mX5WebView.onResume();
                    mX5WebView.loadUrl(getString(R.string.mall_host));
                }
            }
        });
        mX5WebView.setCustomErrView(mCustomErrView);
        // This cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        mX5WebView.setActivity((MainActivity) mActivity);
        mX5WebView.loadUrl(getString(R.string.mall_host));

    }

    @Override
    public void onPause() {
        super.onPause();
        mX5WebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mX5WebView.onResume();
        // resumeTimers is called as well, so timers stopped by an earlier pauseTimers call start
        // again.
        mX5WebView.resumeTimers();
    }

    @Override
    public void onDestroy() {
        // onDestroy nulls this field itself, so the check keeps a repeated or early call from
        // failing.
        if (mX5WebView != null) {
            // The error view and both clients are cut before destroy, so the destroyed web view
            // keeps no references back to this fragment.
            mX5WebView.setCustomErrView(null);
            mX5WebView.stopLoading();
            mX5WebView.setWebChromeClient(null);
            mX5WebView.setWebViewClient(null);
            mX5WebView.destroy();
            // Once this is null, onBackPressed returns false and leaves the press to the host.
            mX5WebView = null;
        }
        super.onDestroy();
    }

    /**
     * 回退按钮
     *
     * @return 是否拦截
     */
    @Override
    public boolean onBackPressed() {
        // Example: after opening two pages, the first back press returns to the earlier page and
        // yields true. On the first page canGoBack is false, so false is returned.
        boolean handle = false;
        if (mX5WebView != null && mX5WebView.canGoBack()) {
            mX5WebView.goBack();
            handle = true;
        }
        return handle;
    }

    /**
     * 每次选中时调用
     */
    @Override
    public void updateDataWhenSelected() {
        // Dark status bar text is applied again each time this tab is shown, and this is skipped
        // if the bar was never set up.
        if (mImmersionBar != null)
            mImmersionBar.statusBarDarkFont(true).init();
    }
}
