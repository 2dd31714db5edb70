/*
 * Shows the add-device screen with three tabs and lays a guide over the tab layout once that
 * layout is measured. The guide's slide or click ends the screen. It records the next guide step
 * in SeatsApp.guideStep, posts a SHOW_MASK_GUIDE event and opens MainActivity with "showMaskGuide"
 * set. guideShown makes sure that hand-off happens at most once for each guide shown. While the
 * screen is open, the title bar's back image does nothing and the back key ends the process.
 */
package com.elnomex.seats.ui.main;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.binioter.guideview.GuideBuilder;
import com.elnomex.seats.guide.AddDeviceGuide;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.main.MaskGuideContract;
import com.elnomex.seats.eventbus.AppRelatedEvent;
import com.elnomex.seats.presenter.main.MaskGuidePresenter;
import com.gyf.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

public class AddDeviceGuideActivity extends BaseActivity<MaskGuidePresenter> implements MaskGuideContract.View {
    private static final String TAG = AddDeviceGuideActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    /**
     * Set once the guide has been acted on, so later slide callbacks from the same guide are
     * ignored.
     */
    private boolean guideShown;

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_add_guide;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        // The status bar gets dark text and the bar_bg colour, and content is fitted below the
        // system bars.
        mImmersionBar.fitsSystemWindows(true).statusBarDarkFont(true, 0.2f).statusBarColor(R.color.bar_bg).init();
    }

    @Override
    public void processLogic() {
        mTitleTv.setText(R.string.add_device);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.nearby_device));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.scan_code_add));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.hand_add));
        // The guide is aimed at mTabLayout, so it waits for the first layout pass; the listener
        // removes itself so the guide is shown only once.
        mTabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mTabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showGuide();
            }
        });
    }

    @OnClick(R.id.back_img)
    public void onBack() {
        // The title bar's back button does nothing while the guide is shown.
    }

    @Override
    public void onBackPressed() {
        // System.exit(0) ends the whole process, so the back key leaves the app rather than
        // returning to an earlier screen.
        System.exit(0);
    }

    private void showGuide() {
        // Step 1 marks that the add-device guide is the one on screen.
        SeatsApp.guideStep = 1;
        GuideBuilder builder = new GuideBuilder();
        builder.O000000o(mTabLayout).O000000o(150).O00000Oo(0).O00000o0(0);
        builder.O000000o(new GuideBuilder.O00000Oo() {
            @Override
            public void O000000o() {
            }

            @Override
            public void O00000Oo() {
            }
        });
        builder.O000000o(new GuideBuilder.O000000o_2() {
            @Override
            public void O000000o(GuideBuilder.SlideState slideState) {
                // Only a left, right or click result moves on; any other slide state leaves the
                // guide in place.
                if (slideState == GuideBuilder.SlideState.LEFT || slideState == GuideBuilder.SlideState.RIGHT || slideState == GuideBuilder.SlideState.CLICK) {
                    if (!guideShown) {
                        guideShown = true;
                        Intent intent = new Intent(AddDeviceGuideActivity.this, MainActivity.class);
                        intent.putExtra("showMaskGuide", true);
                        // Left or click sets step 2, for example to continue the guide in
                        // MainActivity, while right sets step 0.
                        if (slideState == GuideBuilder.SlideState.LEFT || slideState == GuideBuilder.SlideState.CLICK) {
                            SeatsApp.guideStep = 2;
                        } else {
                            SeatsApp.guideStep = 0;
                        }
                        // The event is posted before MainActivity starts, so screens already
                        // listening receive it first.
                        EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.SHOW_MASK_GUIDE));
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
        // guideShown is reset before the guide is shown, so the callback above fires once per
        // call.
        guideShown = false;
        builder.O000000o(new AddDeviceGuide());
        builder.O000000o().O000000o(this);
    }

    @Override
    public void dismissGuide() {
        finish();
    }
}
