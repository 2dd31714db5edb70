/*
 * Voice assistant screen: tapping the voice button plays two frame animations and starts speech
 * recognition through VoiceManager. Texts, each marked as an answer or not, are appended to a
 * list. processLogic asks the presenter for audio, phone-state, audio-settings and storage
 * permissions, and the outcome arrives in showPermissionResult. A grant still also needs the
 * system write-settings access before the welcome messages are added. The presenter then drives
 * the view through showVoiceText, hideProgress, showDeviceList and the toast and error callbacks,
 * and onDestroy stops recognition and speech.
 */
package com.elnomex.seats.ui.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.elnomex.seats.ui.main.adapter.VoiceContentAdapter;
import com.elnomex.seats.widget.CloudDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class VoiceActivity extends BaseActivity<VoicePresenter> implements VoiceContract.View {
    private static final String TAG = VoiceActivity.class.getSimpleName();

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.img_ripple)
    ImageView mVoiceRippleImg;
    @BindView(R.id.tab_voice_out_circle_img)
    ImageView mVoiceCircleImg;

    private RxPermissions rxPermissions;
    private AnimationDrawable rippleAnim;
    private AnimationDrawable circleAnim;

    /**
     * Backing list for the adapter. It is only appended to, and after each change the whole list
     * is passed to adapter.setNewData.
     */
    private List<VoiceBean> voiceBeans = new ArrayList<>();
    private VoiceContentAdapter adapter;
    private boolean firstUse = true;
    private String selectedDevice = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice;
    }

    @Override
    public void processLogic() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts empty. showVoiceText and addWelcomeMessages feed it voiceBeans.
        adapter = new VoiceContentAdapter(null);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setHasFixedSize(true);
        // Item animations are turned off, so rows appear without animation each time the list is
        // refreshed.
        mRecyclerView.setItemAnimator(null);
        rxPermissions = new RxPermissions(this);

        // Both images need AnimationDrawable backgrounds in the layout, or these casts throw
        // ClassCastException.
        rippleAnim = (AnimationDrawable) mVoiceRippleImg.getBackground();
        circleAnim = (AnimationDrawable) mVoiceCircleImg.getBackground();
        mPresenter.requestPermissions(rxPermissions, Manifest.permission.RECORD_AUDIO, Manifest.permission
                .READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Both animation images stay hidden until the voice button is tapped.
        mVoiceRippleImg.setVisibility(View.INVISIBLE);
        mVoiceCircleImg.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showNoPermission() {
        AppUtils.showMessageRes(R.string.tip_lack_permission);
        // Cancels any recognition in progress, then resets both animations before hiding them.
        VoiceManager.getInstance().cancelAsr();
        if (rippleAnim.isRunning()) {
            // selectDrawable(0) before stop leaves the animation on its first frame rather than
            // wherever it happened to be.
            rippleAnim.selectDrawable(0);
            rippleAnim.stop();
        }
        if (circleAnim.isRunning()) {
            circleAnim.selectDrawable(0);
            circleAnim.stop();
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
        // start runs only when the animation is not already running, so repeated taps don't
        // restart it.
        if (!rippleAnim.isRunning()) {
            rippleAnim.start();
        }
        if (!circleAnim.isRunning()) {
            circleAnim.start();
        }
        mVoiceRippleImg.setVisibility(View.VISIBLE);
        mVoiceCircleImg.setVisibility(View.VISIBLE);
        // Any speech output is stopped before recognition starts.
        VoiceManager.getInstance().stopSpeaking();
        VoiceManager.getInstance().startAsr();
    }

    @OnClick(2131296481)
    public void onBack() {
        finish();
    }

    @Override
    public void hideProgress() {
        // Same reset as in showNoPermission, but recognition is not cancelled here.
        if (rippleAnim.isRunning()) {
            rippleAnim.selectDrawable(0);
            rippleAnim.stop();
        }
        if (circleAnim.isRunning()) {
            circleAnim.selectDrawable(0);
            circleAnim.stop();
        }
        mVoiceRippleImg.setVisibility(View.INVISIBLE);
        mVoiceCircleImg.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showPermissionError(Throwable e) {
        LogUtils.logWarning(TAG, "onError:" + e.getMessage());
    }

    @Override
    public void showToast(String message) {
        AppUtils.showMessage(message);
    }

    @Override
    public void showVoiceText(String text, boolean isAnswer) {
        VoiceBean bean = new VoiceBean(text, isAnswer);
        voiceBeans.add(bean);
        // After the list is passed again, scrolling to size - 1 keeps the newest row in view, for
        // example row 4 of 5.
        adapter.setNewData(voiceBeans);
        mRecyclerView.scrollToPosition(voiceBeans.size() - 1);
    }

    @Override
    public void showDeviceList(final List<Device> deviceList) {
        // A null or empty list shows no dialog.
        if (deviceList == null || deviceList.isEmpty()) {
            return;
        }
        String[] deviceNames = new String[deviceList.size()];
        for (int i = 0; i < deviceList.size(); i++) {
            deviceNames[i] = deviceList.get(i).getDeviceName();
        }
        // Names are in deviceList order, so the tapped position pos maps straight back to
        // deviceList.get(pos).
        final CloudDialog dialog = WidgetFactory.createByType(VoiceActivity.this, 2);
        dialog.setTitle(getString(R.string.sel_device));
        dialog.setItems(deviceNames);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View view, final int pos, long l) {
                mPresenter.selectDevice(deviceList.get(pos));
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 添加欢迎语句
     */
    private void addWelcomeMessages() {
        // Both prompts are added as answers (isAnswer true).
        VoiceBean bean = new VoiceBean(getString(R.string.voice_tip_speak_1), true);
        voiceBeans.add(bean);
        VoiceBean bean2 = new VoiceBean(getString(R.string.voice_tip_speak_2), true);
        voiceBeans.add(bean2);
        adapter.setNewData(voiceBeans);
        // The prompts are spoken only on first use: firstUseSpeech defaults to true and is stored
        // as false after they are spoken.
        if (CacheManager.getInstance().getBoolean("firstUseSpeech", true)) {
            mPresenter.speakContents(voiceBeans);
            CacheManager.getInstance().putValues(new String[]{"firstUseSpeech"}, new Boolean[]{false});
        }
    }

    @Override
    public void showPermissionResult(Permission permission) {
        LogUtils.logDebug(TAG, "Permission result " + permission);
        // If granted, the welcome messages wait for write-settings access. A denial that still
        // allows asking again shows a hint, and a denial without that shows a restart hint. Both
        // denial paths close the screen.
        if (permission.granted) {
            if (canWriteSettings()) {
                addWelcomeMessages();
            } else {
                requestWriteSettings();
            }
        } else if (permission.shouldShowRequestPermissionRationale) {
            AppUtils.showMessageRes(R.string.tip_open_need_permission);
            finish();
        } else {
            AppUtils.showMessageRes(R.string.tip_lack_permission_restart);
            finish();
        }
    }

    private boolean canWriteSettings() {
        // Below API 23 there is no runtime write-settings check, so access counts as granted.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        } else {
            return Settings.System.canWrite(SeatsApp.getInstance());
        }
    }

    @TargetApi(23)
    private void requestWriteSettings() {
        // Opens the system page for this package's write-settings access. The answer comes back to
        // onActivityResult with request code 1.
        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        intent.setData(Uri.parse("package:" + this.getPackageName()));
        startActivityForResult(intent, 1);
    }

    @TargetApi(23)
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used by requestWriteSettings. While access is still missing,
        // the screen closes with a notice.
        if (requestCode == 1) {
            if (Settings.System.canWrite(this)) {
                LogUtils.logDebug(TAG, "onActivityResult write settings granted");
                addWelcomeMessages();
            } else {
                AppUtils.showMessageRes(R.string.tip_lack_permission);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends recognition and speech so the shared VoiceManager instance stops working for this
        // screen once it is gone.
        VoiceManager.getInstance().stopAsr();
        VoiceManager.getInstance().stopSpeaking();
        // The running animations are reset to their first frame and stopped.
        if (rippleAnim != null && rippleAnim.isRunning()) {
            rippleAnim.selectDrawable(0);
            rippleAnim.stop();
        }
        if (circleAnim.isRunning()) {
            circleAnim.selectDrawable(0);
            circleAnim.stop();
        }
    }
}
