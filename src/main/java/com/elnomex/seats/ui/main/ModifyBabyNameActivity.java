package com.elnomex.seats.ui.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.SimpleTextWatcher;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.main.ModifyBabyNameContract;
import com.elnomex.seats.presenter.main.ModifyBabyNamePresenter;
import com.elnomex.seats.widget.ClearEditText;
import com.gyf.barlibrary.ImmersionBar;

/**
 * 修改宝宝名称页面
 */
public class ModifyBabyNameActivity extends BaseActivity<ModifyBabyNamePresenter> implements ModifyBabyNameContract.View {
    private static final String TAG = ModifyBabyNameActivity.class.getSimpleName();

    @BindView(R.id.title_bar)
    View mTitleBar;

    @BindView(R.id.tv_title)
    TextView mTitleTv;

    @BindView(R.id.edit_baby_name)
    ClearEditText mBabyNameEdit;

    @BindView(R.id.btn_fun_text)
    Button mFinishBt;

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_baby_name;
    }

    /**
     * The Finish button starts disabled and becomes enabled only once the text watcher sees a
     * non-empty name.
     */
    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.baby_name);

        mFinishBt.setVisibility(View.VISIBLE);
        mFinishBt.setText(R.string.finish);
        mFinishBt.setEnabled(false);
        mBabyNameEdit.addTextChangedListener(textChangeListener);

        // 处理键盘联想的回车按键
        mBabyNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 输入框内容变化时切换完成按钮的可用状态
     */
    private SimpleTextWatcher textChangeListener = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(AppUtils.getTextOrNull(mBabyNameEdit))) {
                mFinishBt.setEnabled(true);
            } else {
                mFinishBt.setEnabled(false);
            }
        }
    };

    /**
     * Returns the name under "babyName" with RESULT_OK. Finish is enabled only while getTextOrNull
     * gives a non-empty value.
     */
    @OnClick(R.id.btn_fun_text)
    public void modifyNickName() {
        Intent data = new Intent();
        data.putExtra("babyName", AppUtils.getTextOrNull(mBabyNameEdit));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED and no "babyName" extra.
     */
    @OnClick(R.id.back_img)
    public void onBack() {
        finish();
    }

}
