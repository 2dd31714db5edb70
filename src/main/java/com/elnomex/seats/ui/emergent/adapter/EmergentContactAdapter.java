/*
 * Binds each emergent contact bean to a row of emergent_list_item_view: it fills in the phone and
 * name, flags the signed-in user's own entry, and picks the row icon from the bean's enable flag.
 */
package com.elnomex.seats.ui.emergent.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.R;
import com.elnomex.seats.model.bean.EmergentContactBean;

import java.util.List;

/**
 * @FileName:com.elnomex.seats.ui.emergent.adapter.EmergentContactAdapter.java
 */
public class EmergentContactAdapter extends BaseQuickAdapter<EmergentContactBean, BaseViewHolder> {
    public EmergentContactAdapter(List<EmergentContactBean> list) {
        super(R.layout.emergent_list_item_view, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, EmergentContactBean item) {
        helper.setText(R.id.tv_phone, item.getTelephone());
        helper.setText(R.id.tv_name, item.getName());
        // The host label replaces the forward arrow when the telephone matches the session user's
        // telephone or isSelf is set. A null telephone goes to the else branch even when isSelf is
        // true.
        if (null != item.getTelephone() && (item.getTelephone().equals(UserSession.getInstance().getUser().getTelephone()) || item.isSelf())) {
            helper.getView(R.id.img_go_next).setVisibility(View.GONE);
            helper.getView(R.id.tv_name_host).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.img_go_next).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_name_host).setVisibility(View.GONE);
        }
        // Both branches call helper.O00000Oo with the same view id and differ only in the enabled
        // or disabled mipmap.
        if (item.isEnable()) {
            helper.O00000Oo(R.id.img_pre_icon, R.mipmap.icon_contact_enable);
        } else {
            helper.O00000Oo(R.id.img_pre_icon, R.mipmap.icon_contact_disable);
        }
    }
}
