/*
 * Shows one web page in a screen with a title bar. The title and URL come from the intent extras
 * "webViewTitle" and "webViewUrl". processLogic() builds a SuperWebX5 inside the bound root
 * layout. The back key is offered to that web view first. Both the title bar's back image and the
 * presenter's reloadPage callback close the screen.
 */
package com.elnomex.seats.ui.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.login.WebViewContract;
import com.elnomex.seats.presenter.login.WebViewPresenter;
import com.fanneng.android.web.SuperWebX5;
import com.fanneng.android.web.progress.BaseIndicatorView;
import com.gyf.barlibrary.ImmersionBar;

public class WebViewActivity extends BaseActivity<WebViewPresenter> implements WebViewContract.View {
    private static final String TAG = WebViewActivity.class.getSimpleName();

    @BindView(R.id.root_layout)
    ViewGroup mRootLayout;
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;

    private SuperWebX5 webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        // If the extra is absent, getStringExtra returns null and the title shows no text.
        String title = getIntent().getStringExtra("webViewTitle");
        mTitleTv.setText(title);
        String url = getIntent().getStringExtra("webViewUrl");
        LogUtils.logError(TAG, "webViewUrl : " + url);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The builder is given the root layout with match-parent params, the indicator from
        // createProgressIndicator() and, last, the URL.
        webView = SuperWebX5.O000000o(this).
                O000000o(mRootLayout,params).
                O000000o(createProgressIndicator()).
                O000000o().
                O000000o().
                O000000o(url);
    }

    /**
     * This returns null here; it is protected, so a subclass can supply its own indicator to the
     * builder.
     */
    protected BaseIndicatorView createProgressIndicator() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // 优先让webview 处理
        if (null == webView || !webView.O00000o()){
            // 如果webview 不处理的情况下，才去处理
            super.onBackPressed();
        }
    }

    @OnClick(R.id.back_img)
    public void onBack() {
        finish();
    }

    /**
     * The contract's reload request closes this screen rather than loading the page again.
     */
    @Override
    public void reloadPage() {
        finish();
    }
}
