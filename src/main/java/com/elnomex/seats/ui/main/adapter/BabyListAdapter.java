/*
 * Lists baby entries in baby_list_item_view rows through BaseQuickAdapter, and convert binds each
 * row's name text from its BabyInfoBean.
 */
package com.elnomex.seats.ui.main.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnomex.seats.R;
import com.elnomex.seats.model.bean.BabyInfoBean;

import java.util.List;

public class BabyListAdapter extends BaseQuickAdapter<BabyInfoBean, BaseViewHolder> {

    public BabyListAdapter(List<BabyInfoBean> babyInfoBeans) {
        super(R.layout.baby_list_item_view, babyInfoBeans);
    }

    @Override
    protected void convert(BaseViewHolder helper, BabyInfoBean item) {
        helper.setText(R.id.tv_baby_name, item.getBabyName());
    }
}
