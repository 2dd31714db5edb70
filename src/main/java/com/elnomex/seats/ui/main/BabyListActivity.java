/*
 * Shows the user's baby list in a RecyclerView, with an empty-state layout and a tap-to-retry
 * error layout, and leaves loading to BabyListPresenter. processLogic sets the title, requests a
 * load, builds the adapter and sets up item clicks. Results come back through the contract
 * callbacks: showBabyList and showToast each choose which of the list, empty and error views is
 * visible. Tapping an item starts BabyDetailActivity with that item packed in a bundle.
 */
package com.elnomex.seats.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.main.BabyListContract;
import com.elnomex.seats.model.bean.BabyInfoBean;
import com.elnomex.seats.presenter.main.BabyListPresenter;
import com.elnomex.seats.ui.main.adapter.BabyListAdapter;
import com.elnomex.seats.widget.TopOffsetItemDecoration;
import com.gyf.barlibrary.ImmersionBar;

import java.util.List;

public class BabyListActivity extends BaseActivity<BabyListPresenter> implements BabyListContract.View{
    private static final String TAG = BabyListActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.no_baby_layout)
    View mNoBabyLayout;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.error_layout)
    View mErrorLayout;

    private BabyListAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_baby_list;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.my_baby);

        // The adapter is created only after this call, so the presenter must not call showBabyList
        // before processLogic returns, or adapter would still be null.
        mPresenter.loadBabyList();
                /**
                 * RecyclerView
                 */
                mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                // The adapter starts with no data and is filled later by setNewData in
                // showBabyList.
                adapter = new BabyListAdapter(null);
                mRecyclerView.setAdapter(adapter);
                mRecyclerView.setHasFixedSize(true);// 使用setHasFixedSize(true)时表示 RecyclerView 大小不会改变，但是 item 内容改变会自适应调整大小
                mRecyclerView.setItemAnimator(null);// 关闭RecyclerView更新动画
                mRecyclerView.addItemDecoration(new TopOffsetItemDecoration(20));

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // LogUtils.logError is used here only to trace which item position was tapped.
                LogUtils.logError(TAG, "onItemClick position:" + position);
                Intent intent = new Intent(BabyListActivity.this, BabyDetailActivity.class);
                Bundle bundle = new Bundle();
                // The tapped item is read from the callback's adapter and cast to BabyInfoBean. It
                // goes under key "babyInfo" inside a bundle stored under "babyInfoBundle", so the
                // receiving activity must use both keys.
                bundle.putParcelable("babyInfo", (BabyInfoBean) adapter.getItem(position));
                intent.putExtra("babyInfoBundle", bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void showBabyList(List<BabyInfoBean> babyInfoBeanList) {
        closeDialog();
        mErrorLayout.setVisibility(View.GONE);
        if(babyInfoBeanList.isEmpty()) {
            mRecyclerView.setVisibility(View.GONE);
            mNoBabyLayout.setVisibility(View.VISIBLE);
        }else {
            mRecyclerView.setVisibility(View.VISIBLE);
            mNoBabyLayout.setVisibility(View.GONE);
            adapter.setNewData(babyInfoBeanList);
        }

    }

    @Override
    public void showToast(String msg) {
        closeDialog();
        mRecyclerView.setVisibility(View.GONE);
        mNoBabyLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        if (NetworkUtils.checkNetwork(this, true))
            AppUtils.showMessage(msg);
    }

    @Override
    public void showProgress() {
        mPresenter.loadBabyList();
    }

    @OnClick(R.id.error_layout)
    public void reGetBabyList() {
        if (NetworkUtils.checkNetwork(this, true)) {
            showProcessDialog(getString(R.string.operating));
            mPresenter.loadBabyList();
        }
    }

    @OnClick(R.id.back_img)
    public void onBack() {
        finish();
    }
}
