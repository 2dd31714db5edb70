/*
 * Shows a list of feedback targets, the app first and then each device from FeedbackListPresenter,
 * and returns the picked one to its caller. processLogic builds FeedbackTargetBean items and marks
 * the one whose device id arrived in the intent extra. It then hands the items to
 * FeedbackTargetAdapter in a vertical RecyclerView. A tap puts that bean's device id into a result
 * intent with RESULT_OK and finishes; the back image finishes without setting a result.
 */
package com.elnomex.seats.ui.main;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.main.FeedbackListContract;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.FeedbackTargetBean;
import com.elnomex.seats.presenter.main.FeedbackListPresenter;
import com.elnomex.seats.ui.main.adapter.FeedbackTargetAdapter;
import com.elnomex.seats.widget.TopOffsetItemDecoration;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

public class FeedbackListActivity extends BaseActivity<FeedbackListPresenter> implements FeedbackListContract.View {

    private static final String TAG = FeedbackListActivity.class.getSimpleName();

    @BindView(R.id.title_bar)
    View mTitleBar;

    @BindView(R.id.tv_title)
    TextView mTitleTv;

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    private FeedbackTargetAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_list;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.feedback_target);

        // Null when the caller has no device selected, in which case the app entry is marked
        // instead.
        String selectedDeviceId = getIntent().getStringExtra("intent_device_id");

        List<Device> dataList = mPresenter.getDevices();
        List<FeedbackTargetBean> beans = new ArrayList<FeedbackTargetBean>();
        // The app entry never gets a device id, so picking it returns whatever getDeviceId gives
        // for a bean without one.
        FeedbackTargetBean app = new FeedbackTargetBean();
        app.setTargetName(getString(R.string.app));
        beans.add(app);
        if (selectedDeviceId == null) {
            app.setSeleted(true);
        }

        for (Device device : dataList) {
            FeedbackTargetBean bean = new FeedbackTargetBean();
            bean.setTargetName(device.getDeviceName());
            bean.setDeviceId(device.getDeviceId());
            beans.add(bean);
            // equals is called on the device's id, so a null selectedDeviceId never matches;
            // devices with equal ids would each be marked.
            if (device.getDeviceId().equals(selectedDeviceId)) {
                bean.setSeleted(true);
            }
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new FeedbackTargetAdapter(beans);

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        // No item animator is set, since this class fills the list once and never changes it.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new TopOffsetItemDecoration(20));


        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
                LogUtils.logError(TAG, "onItemClick position:" + position);

                FeedbackTargetBean feedbackTargetBean = (FeedbackTargetBean) baseAdapter.getItem(position);
                Intent intent = new Intent();
                // A null item leaves the intent without the extra, and FeedbackActivity reads a
                // missing id as the app target.
                if (feedbackTargetBean != null) {
                    intent.putExtra("intent_device_id", feedbackTargetBean.getDeviceId());
                }
                setResult(RESULT_OK, intent);
                finish();
            }

        });


    }

    @OnClick(R.id.back_img)
    public void onBack() {
        finish();
    }
}
