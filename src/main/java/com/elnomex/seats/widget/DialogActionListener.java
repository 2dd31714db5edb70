/*
 * Two-method callback for reporting a dialog's confirm or cancel choice.
 */
package com.elnomex.seats.widget;

public interface DialogActionListener {
	void onConfirm();

	void onCancel();
}
