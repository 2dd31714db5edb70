/*
 * Shows a scripted voice conversation behind a guide overlay, then moves on to the main screen
 * once the user slides or taps through the guide. processLogic fills a VoiceListAdapter2 with four
 * fixed messages. It then waits for the voice button's first layout pass before calling showGuide,
 * because the overlay is built around that view. The guide's slide callback reads resumeTime,
 * written in onResume, to reject an early right slide, and reads the jumped flag so that only one
 * gesture leads on. An accepted gesture sets SeatsApp.guideStep, posts SHOW_MASK_GUIDE on the
 * EventBus, starts MainActivity and finishes this screen.
 */
package com.elnomex.seats.ui.main;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.binioter.guideview.GuideBuilder;
import com.elnomex.seats.guide.VoiceGuide;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.main.MaskGuideContract;
import com.elnomex.seats.eventbus.AppRelatedEvent;
import com.elnomex.seats.model.bean.VoiceBean;
import com.elnomex.seats.presenter.main.MaskGuidePresenter;
import com.elnomex.seats.ui.main.adapter.VoiceListAdapter2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VoiceMaskGuideActivity extends BaseActivity<MaskGuidePresenter> implements MaskGuideContract.View {
    private static final String TAG = VoiceMaskGuideActivity.class.getSimpleName();

    @BindView(R.id.img_anni_bottom)
    ImageView mAnniImgBottom;
    @BindView(R.id.bt_voice_img)
    ImageView mVoiceImg;
    @BindView(R.id.tab_voice_out_circle_img)
    ImageView mVoiceCircleImg;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    /**
     * Holds the fixed messages; replaceItems copies them into the adapter's own list, so later
     * changes to this list don't reach the screen without another call.
     */
    private List<VoiceBean> voiceBeans = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private VoiceListAdapter2 voiceAdapter;

    /**
     * Set by the first accepted guide gesture so repeated callbacks can't start MainActivity
     * twice; showGuide resets it.
     */
    private boolean jumped;
    /**
     * Wall-clock time of the last onResume in milliseconds, used to time right slides.
     */
    private long resumeTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice2;
    }

    @Override
    public void processLogic() {
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // Starts empty; the real rows arrive through replaceItems below, which records the old
        // size of 0 so the new last row counts as newly added.
        voiceAdapter = new VoiceListAdapter2(this,new ArrayList<VoiceBean>());
        mRecyclerView.setAdapter(voiceAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(null);

        mAnniImgBottom.setVisibility(View.INVISIBLE);
        // Order matters: rows render in list order, and a true flag picks the left layout while
        // false picks the right one, so the third message is the only right-hand row.
        VoiceBean bean = new VoiceBean(getString(R.string.voice_tip_speak_1), true);
        voiceBeans.add(bean);

        VoiceBean bean2 = new VoiceBean(getString(R.string.voice_tip_speak_2), true);
        voiceBeans.add(bean2);

        VoiceBean bean3 = new VoiceBean(getString(R.string.open_fan),false);
        voiceBeans.add(bean3);

        VoiceBean bean4 = new VoiceBean(getString(R.string.device_not_connect), true);
        voiceBeans.add(bean4);

        voiceAdapter.replaceItems(voiceBeans);

        // Show the guide once the voice button has been laid out
        mVoiceImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A global layout callback runs on every layout pass, so removing the listener
                // first keeps the guide from being shown more than once.
                mVoiceImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                showGuide();
            }
        });
    }

    @OnClick(R.id.img_close)
    public void onBack(){
    }

    @Override
    public void onBackPressed() {
        // System.exit ends the whole process rather than returning to an earlier screen.
        System.exit(0);
    }

    public void showGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.O000000o(mVoiceImg).O000000o(150).O00000Oo(10).O00000o0(10);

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
                // Only left, right and click states can lead to MainActivity; any other state is
                // ignored.
                if (slideState == GuideBuilder.SlideState.LEFT ||
                        slideState == GuideBuilder.SlideState.RIGHT ||
                        slideState == GuideBuilder.SlideState.CLICK) {

                    boolean rightDirectionTimeOk = true;

                    // Ignore a right slide that arrives too soon after resuming
                    if (slideState == GuideBuilder.SlideState.RIGHT) {
                        // Example: a resume at 1000 ms and a right slide at 1200 ms give 200,
                        // which is under the 300 ms limit, so the slide is dropped and jumped
                        // stays false for a later gesture.
                        long time = System.currentTimeMillis() - resumeTime;

                        if (time < 300) {
                            rightDirectionTimeOk = false;
                        }
                    }

                    if (rightDirectionTimeOk && !jumped) {
                        jumped = true;
                        Intent intent = new Intent(VoiceMaskGuideActivity.this, MainActivity.class);
                        // Tells MainActivity to continue with its own mask guide.
                        intent.putExtra("showMaskGuide", true);

                        // Left and click set guideStep to 5; right sets it to 3.
                        if (slideState == GuideBuilder.SlideState.LEFT || slideState == GuideBuilder.SlideState.CLICK) {
                            SeatsApp.guideStep = 5;
                        } else {
                            SeatsApp.guideStep = 3;
                        }

                        EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.SHOW_MASK_GUIDE));
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });
        // Cleared before the guide is shown so that each new guide accepts one gesture.
        jumped = false;
        builder.O000000o(new VoiceGuide());
        builder.O000000o().O000000o(VoiceMaskGuideActivity.this);
    }

    @Override
    public void dismissGuide() {
        // Unlike the gesture path, this closes the screen without starting MainActivity or
        // changing SeatsApp.guideStep.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on every resume, so the 300 ms window restarts each time the screen comes back.
        resumeTime = System.currentTimeMillis();
    }
}
