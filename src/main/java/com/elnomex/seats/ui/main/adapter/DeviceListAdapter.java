/*
 * Binds Device entries into main_device_list_item_view rows and supports partial refreshes. A full
 * bind goes through convert into bindDevice, which runs all five part binders: name, icon,
 * connection, upgrade and alarm. onBindViewHolder routes every bind through bindWithPayloads. When
 * an Integer payload is given, that method reruns only the matching binder, so a change such as
 * new upgrade progress leaves the rest of the row alone.
 */
package com.elnomex.seats.ui.main.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.widget.RoundProgressBar;

import java.util.List;

public class DeviceListAdapter extends com.chad.library.adapter.base.BaseQuickAdapter {

    public DeviceListAdapter(List<Device> data, int deviceType) {
        super(R.layout.main_device_list_item_view, data);
        O00000o0 = deviceType;
    }

    protected void bindDevice(BaseViewHolder holder, Device device) {
        bindName(holder, device);
        bindIcon(holder, device);
        bindConnectStatus(holder, device);
        bindUpgradeStatus(holder, device);
        bindAlarmStatus(holder, device);
    }

    public void bindWithPayloads(BaseViewHolder holder, int position, List<Object> payloads) {
        // No payload means a full bind; calling super here, and not this class's override, avoids
        // looping back into bindWithPayloads.
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // The position is offset by the value of O0000O0o before the item is looked up; a null
            // item skips binding entirely.
            Device device = (Device) getItem(position-O0000O0o());
            if (device != null) {
                // An Integer payload refreshes only one part of the item
                Object command = payloads.get(0);
                // Only the first payload is read. Example: a payload list of [3] rebinds just the
                // upgrade state, 7 matches no case and changes nothing, and a non-Integer payload
                // falls back to a full bind with null payloads.
                if (command instanceof Integer) {
                    int ordinal = (Integer) command;
                    switch (ordinal) {
                        case 0:
                            bindIcon(holder, device);
                            break;
                        case 1:
                            bindName(holder, device);
                            break;
                        case 2:
                            bindConnectStatus(holder, device);
                            break;
                        case 3:
                            bindUpgradeStatus(holder, device);
                            break;
                        case 4:
                            bindAlarmStatus(holder, device);
                            break;
                        default:
                            break;
                    }
                } else {
                    super.onBindViewHolder(holder, position, null);
                }
            }
        }
    }

    private void bindName(BaseViewHolder holder, Device device) {
        holder.setText(R.id.tv_device_name, device.getDeviceName());
    }

    private void bindIcon(BaseViewHolder holder, Device device) {

        // A device id of "-1" gets the fixed demo-device icon instead of a loaded image.
        if (device.getDeviceId().equals("-1")) {
            Drawable iconDrawable = ContextCompat.getDrawable(SeatsApp.getInstance(), R.mipmap.icon_mask_guide_demo_device);
            holder.setImageDrawable(R.id.img_device_icon, iconDrawable);
        } else {

            Drawable drawable = AppUtils.loadDeviceImage(device);
            Drawable iconDrawable;
            // Falls back to the default icon when no image could be loaded for the device.
            if (drawable != null) {
                iconDrawable = drawable;
            } else {
                iconDrawable = ContextCompat.getDrawable(SeatsApp.getInstance(), R.mipmap.icon_device_default);
            }
            holder.setImageDrawable(R.id.img_device_icon, iconDrawable);
        }
    }

    private void bindConnectStatus(BaseViewHolder holder, Device device) {
        // Any status other than CONNECTED, including null, takes the second branch, which also
        // switches the name to the disconnected colour.
        if (device.getConnectStatus() == Device.ConnectStatus.CONNECTED) {
            holder.O00000Oo(R.id.img_device_conn_status, R.mipmap.icon_device_connect);
            holder.O000000o(R.id.tv_device_conn_status, R.string.connected);
            holder.setTextColor(R.id.tv_device_name, ContextCompat.getColor(mContext, R.color.card_device_name_con_color));
        } else {
            holder.O00000Oo(R.id.img_device_conn_status, R.mipmap.icon_device_disconnect);
            holder.O000000o(R.id.tv_device_conn_status, R.string.not_connect);
            holder.setTextColor(R.id.tv_device_name, ContextCompat.getColor(mContext, R.color.card_device_name_discon_color));
        }
    }

    private void bindUpgradeStatus(BaseViewHolder holder, Device device) {
        // Three cases: NOT hides both overlays, FAIL shows only the failure overlay, and any other
        // status counts as in progress, showing the progress overlay set to device.getPercent().
        if (device.getUpgradeStatus() == Device.UpgradeStatus.NOT) {
            holder.O00000Oo(R.id.upgrade_layout, false);
            holder.O00000Oo(R.id.upgrade_fail_layout, false);
        } else if (device.getUpgradeStatus() == Device.UpgradeStatus.FAIL) {
            holder.O00000Oo(R.id.upgrade_layout, false);
            holder.O00000Oo(R.id.upgrade_fail_layout, true);
        } else {
            holder.O00000Oo(R.id.upgrade_layout, true);
            holder.O00000Oo(R.id.upgrade_fail_layout, false);

            RoundProgressBar progressBar = (RoundProgressBar) holder.getView(R.id.round_progress_bar);
            progressBar.setProgress(device.getPercent());
        }
    }

    private void bindAlarmStatus(BaseViewHolder holder, Device device) {
        if(device.isAlarmStatus()) {
            holder.O00000Oo(R.id.alarm_layout, true);
        } else {
            holder.O00000Oo(R.id.alarm_layout, false);
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindDevice(helper, ((Device)item));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Overrides the payload variant so that every bind, full or partial, passes through
        // bindWithPayloads.
        bindWithPayloads(((BaseViewHolder) holder), position, payloads);
    }
}
