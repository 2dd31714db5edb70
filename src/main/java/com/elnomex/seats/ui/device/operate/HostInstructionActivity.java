/*
 * Shows a plain help screen, opened from the host label in the device user list; processLogic only
 * fits the title bar and sets the title, and the back arrow finishes it.
 */
package com.elnomex.seats.ui.device.operate;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.device.operate.HostInstructionContract;
import com.elnomex.seats.presenter.device.operate.HostInstructionPresenter;
import com.gyf.barlibrary.ImmersionBar;

public class HostInstructionActivity extends BaseActivity<HostInstructionPresenter>
        implements HostInstructionContract.View{

    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_host_instruction;
    }

    @Override
    public void processLogic() {
        // Lets ImmersionBar fit mTitleBar under the status bar before the title text is set.
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.help);
    }

    @OnClick(R.id.back_img)
    public void onBackClick() {
        finish();
    }
}
