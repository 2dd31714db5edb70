/*
 * Runs a voice conversation screen: permissions are requested through the presenter, then a
 * greeting is queued, and the voice button starts speech recognition whose results the presenter
 * feeds back through showVoiceText. Each newly bound last list item is revealed by a chain of
 * animations: the adapter's bound callback hides the item, a layout listener flies the bottom
 * avatar image to the item's avatar, the move's end starts a progress animation, and that
 * animation's end slides the item's mask away. All listeners act on the shared selectedHolder, and
 * the animating flag makes showVoiceText queue entries in voiceBeans until the mask slide ends and
 * the queue is flushed.
 */
package com.elnomex.seats.ui.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.ble.VoiceManager;
import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.main.VoiceContract;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.VoiceBean;
import com.elnomex.seats.presenter.main.VoicePresenter;
import com.elnomex.seats.ui.main.adapter.VoiceListAdapter2;
import com.elnomex.seats.widget.CloudDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class VoiceActivity2 extends BaseActivity<VoicePresenter> implements VoiceContract.View {
    private static final String TAG = VoiceActivity2.class.getSimpleName();
    @BindView(R.id.img_anni_bottom)
    ImageView mAnniImgBottom;
    @BindView(R.id.img_ripple)
    ImageView mVoiceRippleImg;
    @BindView(R.id.tab_voice_out_circle_img)
    ImageView mVoiceCircleImg;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    /**
     * Set only by addGreeting on first use; moveListener then speaks the voice_tip_speak_2 answer
     * once and clears it, so later showings of that tip stay silent.
     */
    private boolean speakPending;
    /**
     * Holder most recently reported as the last bound item; every animation listener reads and
     * updates this holder, so a newer bind redirects the rest of the chain.
     */
    private VoiceListAdapter2.VoiceViewHolder selectedHolder;
    /**
     * True from the fly-in start until the mask slide ends. While it is true, showVoiceText only
     * queues items.
     */
    private boolean animating;
    /**
     * Full conversation in order; it can hold more entries than the adapter while animating is
     * true, and the surplus is pushed by translateListener.
     */
    private List<VoiceBean> voiceBeans = new ArrayList<>();
    private VoiceListAdapter2 adapter;
    private RxPermissions rxPermissions;
    private AnimationDrawable rippleAnimation;
    private AnimationDrawable circleAnimation;
    private TranslateAnimation leftTranslate;
    private TranslateAnimation rightTranslate;
    private Animation itemProgressAnimation;
    private TranslateAnimation moveAnimation;
    private boolean ready = true;
    private String lastText = null;
    private AnimationSet animationSet;
    /**
     * Shared by every fly-in set, fading the bottom image from transparent to opaque.
     */
    private AlphaAnimation fadeAnimation = new AlphaAnimation(0f, 1.f);
    /**
     * Window position of mAnniImgBottom, measured once; startX of -1 means not yet measured.
     */
    private int startY;
    private int startX = -1;
    private LinearLayoutManager layoutManager;

    /**
     * Waits for layout so the item's avatar has its final window position, and removes itself so
     * each bound item starts only one fly-in; while selectedHolder is null it stays registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (selectedHolder != null) {
                selectedHolder.rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                animateToBottomImage(selectedHolder.avatarImg, selectedHolder.answer);
            }
        }
    };

    /**
     * Hides the new item until the fly-in ends, then asks for a callback after its next layout
     * pass.
     */
    private VoiceListAdapter2.OnLastItemBoundListener itemClickListener = new VoiceListAdapter2.OnLastItemBoundListener() {
        @Override
        public void onItemBound(VoiceListAdapter2.VoiceViewHolder holder) {
            selectedHolder = holder;
            holder.rootView.setVisibility(View.INVISIBLE);
            holder.rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    };

    /**
     * Ends the chain: hides the mask and clears animating, then shows entries queued meanwhile,
     * e.g. 5 beans against 3 adapter items gives replaceItems with 5 and a scroll to index 4.
     */
    private Animation.AnimationListener translateListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (selectedHolder != null) {
                selectedHolder.maskText.setVisibility(View.GONE);
            }
            animating = false;
            if (voiceBeans.size() > adapter.getItemCount()) {
                if (adapter != null && mRecyclerView != null) {
                    adapter.replaceItems(voiceBeans);
                    mRecyclerView.scrollToPosition(voiceBeans.size() - 1);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * The progress image stands in for the item's content while it plays; its end reveals the
     * content and slides the mask, to the left for user items and to the right for answers, since
     * isLeft is the negation of answer.
     */
    private Animation.AnimationListener progressListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (selectedHolder != null) {
                selectedHolder.progressImg.setVisibility(View.VISIBLE);
                selectedHolder.contentLayout.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (selectedHolder != null) {
                selectedHolder.progressImg.setVisibility(View.INVISIBLE);
                selectedHolder.contentLayout.setVisibility(View.VISIBLE);
                startItemAnimation(selectedHolder.maskText, !selectedHolder.answer);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * On start, answer text is sent to the presenter for speech, except an empty text,
     * voice_tip_speak_1 (spoken directly by addGreeting) and voice_tip_speak_2 unless speakPending
     * is set.
     */
    private Animation.AnimationListener moveListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (mAnniImgBottom != null) {
                mAnniImgBottom.setVisibility(View.VISIBLE);
                if (selectedHolder != null && selectedHolder.answer) {
                    String s = selectedHolder.contentText.getText().toString();
                    if (!TextUtils.isEmpty(s) && !s.equals(mContext.getString(R.string.voice_tip_speak_1))) {
                        if (mContext.getString(R.string.voice_tip_speak_2).equals(s)) {
                            if (speakPending) {
                                speakPending = false;
                            } else {
                                return;
                            }
                        }
                        mPresenter.speak(selectedHolder.contentText.getText().toString());
                    }
                }

            }
        }

        // Hands the image over to the real item: the flying copy is hidden, the item shown, and
        // the progress step of the chain begins.
        @Override
        public void onAnimationEnd(Animation animation) {
            if (mAnniImgBottom != null) {
                mAnniImgBottom.setVisibility(View.INVISIBLE);
                if (selectedHolder != null) {
                    selectedHolder.rootView.setVisibility(View.VISIBLE);
                    selectedHolder.avatarImg.setVisibility(View.VISIBLE);
                    selectedHolder.progressImg.startAnimation(itemProgressAnimation);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    private Handler handler = new Handler();
    private int retryCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice2;
    }

    @Override
    public void processLogic() {
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new VoiceListAdapter2(this, new ArrayList<VoiceBean>());
        adapter.setLastItemListener(itemClickListener);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(null);
        rxPermissions = new RxPermissions(this);
        rippleAnimation = (AnimationDrawable) mVoiceRippleImg.getBackground();
        circleAnimation = (AnimationDrawable) mVoiceCircleImg.getBackground();
        mPresenter.requestPermissions(rxPermissions, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mVoiceRippleImg.setVisibility(View.INVISIBLE);
        mVoiceCircleImg.setVisibility(View.INVISIBLE);
        leftTranslate = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.voice_left_translate);
        rightTranslate = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.voice_right_translate);
        leftTranslate.setAnimationListener(translateListener);
        rightTranslate.setAnimationListener(translateListener);
        itemProgressAnimation = AnimationUtils.loadAnimation(this, R.anim.voice_item_progress);
        itemProgressAnimation.setAnimationListener(progressListener);
    }

    @Override
    public void showNoPermission() {
        AppUtils.showMessageRes(R.string.tip_lack_permission);
        VoiceManager.getInstance().cancelAsr();
        if (rippleAnimation.isRunning()) {
            rippleAnimation.selectDrawable(0);
            rippleAnimation.stop();
        }
        if (circleAnimation.isRunning()) {
            circleAnimation.selectDrawable(0);
            circleAnimation.stop();
        }
        mVoiceRippleImg.setVisibility(View.INVISIBLE);
        mVoiceCircleImg.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        LogUtils.logError(TAG, "onPause");
        super.onPause();
    }

    @OnClick(R.id.voice_bt_layout)
    public void onVoiceBtClick() {
        if (!rippleAnimation.isRunning()) {
            rippleAnimation.start();
        }
        if (!circleAnimation.isRunning()) {
            circleAnimation.start();
        }
        mVoiceRippleImg.setVisibility(View.VISIBLE);
        mVoiceCircleImg.setVisibility(View.VISIBLE);
        VoiceManager.getInstance().stopSpeaking();
        VoiceManager.getInstance().startAsr();
    }

    @Override
    public void hideProgress() {
        if (rippleAnimation.isRunning()) {
            rippleAnimation.selectDrawable(0);
            rippleAnimation.stop();
        }
        if (circleAnimation.isRunning()) {
            circleAnimation.selectDrawable(0);
            circleAnimation.stop();
        }
        mVoiceRippleImg.setVisibility(View.INVISIBLE);
        mVoiceCircleImg.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showVoiceText(String content, boolean isAnswer) {
        VoiceBean voiceBean = new VoiceBean(content, isAnswer);
        voiceBeans.add(voiceBean);
        if (!animating) {
            adapter.replaceItems(voiceBeans);
            mRecyclerView.scrollToPosition(voiceBeans.size() - 1);
        }
    }

    @Override
    public void showDeviceList(final List<Device> devices) {
        if (devices != null && !devices.isEmpty()) {
            String[] itemArray = new String[devices.size()];
            for (int i = 0; i < devices.size(); i++) {
                itemArray[i] = devices.get(i).getDeviceName();
            }
            final CloudDialog dialog = WidgetFactory.createByType(this, 2);
            dialog.setTitle(getString(R.string.sel_device));
            dialog.setItems(itemArray);
            dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mPresenter.selectDevice(devices.get(position));
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows voice_tip_speak_1 at once, then queues voice_tip_speak_2 without refreshing the
     * adapter, so it appears through translateListener's flush after the first item's animation.
     * On first use the first tip is spoken here and speakPending lets the second one be spoken
     * too, and the stored flag is then cleared so later visits stay silent.
     */
    private void addGreeting() {
        VoiceBean voiceBean = new VoiceBean(getString(R.string.voice_tip_speak_1), true);
        voiceBeans.add(voiceBean);
        if (CacheManager.getInstance().getBoolean("firstUseSpeech", true)) {
            speakPending = true;
            mPresenter.speak(voiceBean.getContent());
            CacheManager.getInstance().putValues(new String[]{"firstUseSpeech"}, new Boolean[]{false});
        }
        adapter.replaceItems(voiceBeans);
        voiceBean = new VoiceBean(getString(R.string.voice_tip_speak_2), true);
        voiceBeans.add(voiceBean);
    }

    @Override
    public void showPermissionResult(Permission permission) {
        LogUtils.logDebug(TAG, "Permission result " + permission);
        if (permission.granted) {
            if (canWriteSettings()) {
                addGreeting();
            } else {
                requestWriteSettings();
            }
        } else if (permission.shouldShowRequestPermissionRationale) {
            // Denied permission without ask never again
            AppUtils.showMessageRes(R.string.tip_open_need_permission);
            finish();
        } else {
            AppUtils.showMessageRes(R.string.tip_lack_permission_restart);
            finish();
        }
    }

    /**
     * Below API 23 this returns true, so the settings page is never opened there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(SeatsApp.getInstance());
    }

    /**
     * Opens the system write-settings page for this package; request code 1 is the case handled in
     * onActivityResult.
     */
    @TargetApi(23)
    private void requestWriteSettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 1);
    }


    @TargetApi(23)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // If the permission is still not granted, the screen closes with a message, so the
                // greeting is added only once it is granted.
                if (Settings.System.canWrite(this)) {
                    LogUtils.logDebug(TAG, "onActivityResult write settings granted");
                    addGreeting();
                } else {
                    AppUtils.showMessageRes(R.string.tip_lack_permission);
                    finish();
                }
                break;
        }
    }

    @Override
    public void showPermissionError(Throwable e) {
        LogUtils.logWarning(TAG, "onError:" + e.getMessage());
    }

    @Override
    public void showToast(String msg) {
        AppUtils.showMessage(msg);
    }

    @OnClick(R.id.img_close)
    public void onBack() {
        finish();
    }

    @Override
    protected void onDestroy() {
        VoiceManager.getInstance().stopAsr();
        VoiceManager.getInstance().stopSpeaking();
        if (rippleAnimation != null && rippleAnimation.isRunning()) {
            rippleAnimation.selectDrawable(0);
            rippleAnimation.stop();
        }
        if (circleAnimation.isRunning()) {
            circleAnimation.selectDrawable(0);
            circleAnimation.stop();
        }
        if (leftTranslate != null) {
            leftTranslate.cancel();
        }
        if (rightTranslate != null) {
            rightTranslate.cancel();
        }
        if (itemProgressAnimation != null) {
            itemProgressAnimation.cancel();
        }
        if (animationSet != null) {
            animationSet.cancel();
        }
        super.onDestroy();
    }

    /**
     * Both directions end in translateListener, so the flag reset and queue flush happen either
     * way.
     */
    private void startItemAnimation(View view, boolean isLeft) {
        if (isLeft) {
            view.startAnimation(leftTranslate);
        } else {
            view.startAnimation(rightTranslate);
        }
    }

    // Moves the bottom avatar image from its own position to the given view's position
    private void animateToBottomImage(View v, boolean isAnswer) {
        // Set first, so results arriving during the fly-in are only queued.
        animating = true;
        mAnniImgBottom.setImageResource(isAnswer ? R.mipmap.icon_voice_robot : R.mipmap.icon_voice_user);
        int[] location = new int[2];
        v.getLocationInWindow(location);
        // Measured only on the first call; later calls reuse it, because an animation that does
        // not fill after leaves the image's layout position where it was.
        if (startX == -1) {
            int[] targetLocation = new int[2];
            mAnniImgBottom.getLocationInWindow(targetLocation);
            startX = targetLocation[0];
            startY = targetLocation[1];
        }
        LogUtils.logError(TAG, "start x, y: " + startX + "," + startY);
        LogUtils.logError(TAG, "end x, y: " + location[0] + "," + location[1]);
        // Offsets run from the bottom image to the target: with start 500,1600 and target 40,300,
        // the image moves by -460 and -1300, up and to the left.
        moveAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -(startX - location[0]),
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, -(startY - location[1]));
        moveAnimation.setZAdjustment(1);
        fadeAnimation.setZAdjustment(1);
        animationSet = new AnimationSet(true);
        animationSet.addAnimation(moveAnimation);
        animationSet.addAnimation(fadeAnimation);
        // The set's duration and accelerating interpolator apply to both the move and the fade;
        // without fill after, the image snaps back, but moveListener hides it on end.
        animationSet.setDuration(400);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setFillAfter(false);
        animationSet.setFillBefore(true);
        animationSet.setRepeatCount(0);
        animationSet.setZAdjustment(1);
        animationSet.setAnimationListener(moveListener);
        mAnniImgBottom.startAnimation(animationSet);
    }
}
