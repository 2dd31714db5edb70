/*
 * Builds a web view through the SuperWebX5 builder chain inside the fragment's root layout and
 * loads the mall_host page. The chain uses a full-size layout, no progress indicator and a
 * WebViewContainer configuration. A posted task then sets the background colour and reserves space
 * at the bottom equal to the tab bar image's height. processLogic sets up the title and status
 * bar. onDestroy stops loading, clears child views, stops cookie sync and releases superWebX5.
 * Back presses are answered by superWebX5.O00000o().
 */
package com.elnomex.seats.ui.main;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseFragment;
import com.elnomex.seats.contract.main.MallContract;
import com.elnomex.seats.presenter.main.MallPresenter;
import com.elnomex.seats.widget.WebViewContainer;
import com.fanneng.android.web.O00000o0;
import com.fanneng.android.web.SuperWebX5;
import com.fanneng.android.web.progress.BaseIndicatorView;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;

public class MallFragment2 extends BaseFragment<MallPresenter> implements MallContract.View {
    private final static String TAG = MallFragment2.class.getSimpleName();
    @BindView(R.id.fragment_root_layout)
    LinearLayout mFragmentRootLayout;
    /**
     * Built in onViewCreated and set to null in onDestroy, so onBackPressed and onDestroy both
     * check it for null.
     */
    private SuperWebX5 superWebX5;
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.back_img)
    View mBackImg;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mall2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view is cast to LinearLayout, so the layout's root must be one. The values -1,
        // -1 are MATCH_PARENT for both width and height.
        superWebX5 = SuperWebX5.O000000o(this)
                .O000000o((LinearLayout) view, new LinearLayout.LayoutParams(-1, -1))
                .O000000o(getIndicatorView())
                .O000000o(createWebConfig())
                .O000000o()
                .O000000o()
                .O000000o(getString(R.string.mall_host));
        // The Handler posts to the current thread's queue, so this runs after onViewCreated
        // returns rather than during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                superWebX5.O00000oO().O00000oO().setBackgroundColor(ContextCompat.getColor(mActivity,R.color.main_bg));
                WebView meb = superWebX5.O00000oO().O00000Oo();
                if (meb != null){
                    // Pad the bottom by the height of the tab bar background
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds makes decodeResource fill only the size fields, so no
                    // bitmap is allocated and only outHeight is used.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(getResources(), R.mipmap.bg_main_tab, options);
                    meb.setPadding(0, 0, 0, options.outHeight);
                }
            }
        });
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(mActivity, mTitleBar);
        mImmersionBar.statusBarDarkFont(true).keyboardEnable(true).navigationBarWithKitkatEnable(false).init();

        // The title here uses R.string.mall, not the market string used by MallFragment.
        mTitleTv.setText(R.string.mall);
        mBackImg.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike MallFragment, these lifecycle methods do not pause or resume any web view.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cleanup is wrapped so a failure in any step still reaches super.onDestroy in finally,
        // and the error is only printed.
        try {
            if (superWebX5 != null) {
                superWebX5.O00000Oo().O000000o();
                WebView meb = superWebX5.O00000oO().O00000Oo();
                if (meb != null) {
                    meb.stopLoading();
                    meb.removeAllViewsInLayout();
                    meb.removeAllViews();
                    CookieSyncManager.getInstance().stopSync();
                }

                // superWebX5 is set to null after its last call, so a later onBackPressed returns
                // false.
                superWebX5.O0000Oo0();
                superWebX5 = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }

    /**
     * 回退按钮
     *
     * @return 是否拦截
     */
    @Override
    public boolean onBackPressed() {
        // Returns false when the web view was never built or was already released. Otherwise the
        // result of O00000o decides whether the press is consumed.
        return superWebX5 != null && superWebX5.O00000o();
    }

    /**
     * 每次选中时调用
     */
    @Override
    public void updateDataWhenSelected() {
        if (mImmersionBar != null)
            mImmersionBar.statusBarDarkFont(true).init();
    }
    /**
     * Returning null gives the builder no indicator, and a subclass can override this method to
     * supply one.
     */
    protected BaseIndicatorView getIndicatorView(){
        return null;
    }
    @Nullable
    protected O00000o0 createWebConfig() {
        return new WebViewContainer(getActivity());
    }

}
