/*
 * Popup menu for one device card with three actions, each passing the device from setDevice to a
 * DeviceMenuListener. initAttributes sets the menu layout and its size from dimension resources,
 * and initViews wires the three buttons.
 */
package com.elnomex.seats.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.model.bean.Device;

public class DeviceMenuPopup extends com.zyyoona7.popup.BasePopup<DeviceMenuPopup> {
	private TextView toTopButton;
	private TextView modifyButton;
	private TextView deleteButton;
	private Device device;
	private DeviceMenuListener listener;

	/**
	 * Factory over the protected constructor.
	 */
	public static DeviceMenuPopup create(Context context) {
		return new DeviceMenuPopup(context);
	}

	protected DeviceMenuPopup(Context context) {
		setContext(context);
	}

	@Override
	protected void initAttributes() {
		// Width and height come from the application's resources as pixel offsets, not from the
		// passed context.
		setContentView(R.layout.device_card_menu,
				SeatsApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.main_card_menu_w),
				SeatsApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.main_card_menu_h));
		O000000o(true);
	}

	@Override
	protected void initViews(View view, DeviceMenuPopup popup) {
		toTopButton = (TextView) O000000o(R.id.tv_to_top);
		modifyButton = (TextView) O000000o(R.id.tv_modify);
		deleteButton = (TextView) O000000o(R.id.tv_delete);
		// Each click notifies the listener, if one is set, with the device current at click time,
		// then calls O0000OOo. The device is null if setDevice was never called.
		toTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onToTop(device);
				}
				O0000OOo();
			}
		});
		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onModify(device);
				}
				O0000OOo();
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete(device);
				}
				O0000OOo();
			}
		});
	}

	/**
	 * Set before the popup is shown, so the actions report the right card.
	 */
	public void setDevice(Device device) {
		this.device = device;
	}

	public void setListener(DeviceMenuListener listener) {
		this.listener = listener;
	}

	public interface DeviceMenuListener {
		void onToTop(Device device);

		void onModify(Device device);

		void onDelete(Device device);
	}
}
