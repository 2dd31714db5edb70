/*
 * Wraps an Android Dialog with a title, message, optional buttons, a list and an optional
 * auto-close countdown, and nested subclasses pick a layout and bind the views the base setters
 * use. The base constructor builds the Dialog with the app dialog style. Each subclass constructor
 * then sets its content view and looks up its own views, so a setter works only if that subclass
 * bound the view it touches. show starts the RxJava countdown when it is enabled, and completion,
 * a back-press cancel or dismiss each end it. dismiss releases the Dialog, the title and message
 * views and the context, so an instance serves one showing.
 */
package com.elnomex.seats.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CloudDialog {
	protected Dialog dialog;
	private Context context;
	protected TextView titleView, messageView; //对话框的标题和内容
	protected TextView cancelButton, confirmButton; //对话框的取消和确认按钮
	protected MTextView richMessageView; //带格式文本的对话框内容
	protected ListView listView;//列表选择框

	protected boolean countdownEnabled;//是否启用倒计时
	/**
	 * Number of one-second ticks. The first tick fires at once, so with the default 30 the
	 * countdown completes about 29 seconds after show.
	 */
	protected int countdownSeconds = 30;//倒计时限时
	/**
	 * Read only by the input dialogs' click handlers; their cancel button dismisses whatever this
	 * holds.
	 */
	protected boolean dismissOnConfirm = true;//点击确定时，是否对话框消失

	protected LinearLayout bottomLayout;// 底部布局

	protected DialogCallback cancelCallback;// 取消事件回调
	protected DialogCallback confirmCallback;// 确定事件回调
	/**
	 * Called on the main thread when the countdown completes, before the automatic dismiss.
	 */
	protected DialogCallback timeoutListener;// 倒计时结束回调
	/**
	 * Handle to the running countdown, kept so a back-press cancel or dismiss can stop it before
	 * it completes.
	 */
	private Disposable countdownDisposable;

	//构造方法
	public CloudDialog(Context context) {
		if (dialog != null) {
			dialog.dismiss();
		}
		this.context = context;
		try {
			dialog = new Dialog(this.context, R.style.all_dialog);
			// Tapping outside does not cancel by default; ListDialog and setCanceledOnTouchOutside
			// turn it on.
			dialog.setCanceledOnTouchOutside(false);
			// A back press cancels the dialog without going through dismiss. The countdown is
			// stopped here, or it would later fire timeoutListener and dismiss.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					cancelCountdown();
				}
			});
			// Keeps the keyboard hidden when the dialog opens, and pans the window instead of
			// resizing it when the keyboard appears.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		} catch (Exception e) {
			LogUtils.logWarning("CloudDialog", "new dialog error:" + e.getMessage());
		}
	}

	/**
	 * An empty or null label keeps the text from the layout, but the callback is always replaced,
	 * so passing null clears it. Needs cancelButton, which only InputDialog and NoBreakInputDialog
	 * bind.
	 */
	public void setCancelButton(String buttonString, DialogCallback callback) {
		if(!TextUtils.isEmpty(buttonString)){
			cancelButton.setText(buttonString);
		}
		cancelCallback = callback;
	}

	public void setConfirmButton(String buttonString, DialogCallback callback) {
		if(!TextUtils.isEmpty(buttonString)){
			confirmButton.setText(buttonString);
		}
		confirmCallback = callback;
	}

	/**
	 * Resolves the string resource through the stored context, so it must run before dismiss
	 * clears context.
	 */
	public void setCancelButton(int buttonString, DialogCallback callback) {
		setCancelButton(context.getResources().getString(buttonString), callback);
	}

	public void setConfirmButton(int buttonString, DialogCallback callback) {
		setConfirmButton(context.getResources().getString(buttonString), callback);
	}

	public void setCanceledOnTouchOutside(boolean yesOrNo){
		dialog.setCanceledOnTouchOutside(yesOrNo);
	}
	public void hideCancelButton() {
		// Only the input dialogs bind both buttons. The confirm button gets a different background
		// once it stands alone.
		if (cancelButton != null) {
			cancelButton.setVisibility(View.GONE);
			confirmButton.setBackgroundResource(R.drawable.bt_confirm_lrb_corner_bg);
		}
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getMessageView() {
		return messageView;
	}

	public void setDismissOnConfirm(boolean dismissOnConfirm) {
		this.dismissOnConfirm = dismissOnConfirm;
	}

	public void setCancelable(boolean cancalable) {
		dialog.setCancelable(cancalable);
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public Dialog getDialog() {
		return dialog;
	}

	public void show() {
		// Started just before dialog.show(), so the first tick is emitted as the dialog appears.
		if (countdownEnabled) {
			startCountdown();
		}
		if (dialog != null) {
			dialog.show();
		}
	}

	public void setCountdownSeconds(int countdownSeconds) {
		this.countdownSeconds = countdownSeconds;
	}

	private void startCountdown() {
		// intervalRange emits countdownSeconds values from 0, the first at once and then one per
		// second, and completes with the last one. Only completion is used. Ticks are timed on the
		// io scheduler and observed on the main thread, so the completion action can touch views.
		countdownDisposable = Observable.intervalRange(0, countdownSeconds, 0, 1, TimeUnit.SECONDS)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.doOnComplete(new Action() {
					@Override
					public void run() throws Exception {
						// The listener runs before dismiss, so it can still read the dialog's
						// views.
						if (timeoutListener != null)
							timeoutListener.onAction();
						if (dialog != null)
							dismiss();
					}
				})
				.subscribe();
	}

	private void cancelCountdown() {
		if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
			countdownDisposable.dispose();
		}
	}

	public void dismiss() {
		// Stops a pending countdown, so a dialog closed early does not later fire timeoutListener.
		if (countdownEnabled) {
			cancelCountdown();
		}
		if (dialog != null && dialog.isShowing()) {
			// The keyboard is hidden while the dialog is still showing, because hideSoftInput
			// finds the window token through the dialog's current focus.
			hideSoftInput();
			// An IllegalArgumentException from Dialog.dismiss is only logged, and the references
			// below are released anyway.
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				LogUtils.logWarning("CloudDialog", "dialog dismiss error:" + e.getMessage());
			}
			// Clearing dialog makes isShowing return false and show do nothing afterwards.
			dialog = null;
		}
		// setTitle, setMessage and the resource-id setters need these fields, so they cannot be
		// used after dismiss.
		titleView = null;
		messageView = null;
		context = null;
	}

	private void hideSoftInput() {
		// Uses the application's InputMethodManager. It acts only when a focused view in the
		// dialog has a window token.
		InputMethodManager inputMethodManager = (InputMethodManager) SeatsApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			if (dialog.getCurrentFocus() != null && dialog.getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
				// After hiding the keyboard, the current activity's window gets the same
				// always-hidden, adjust-pan mode the dialog uses.
				Activity curActivity = (Activity) SeatsApp.currentActivity;
				curActivity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			}
		}
	}

	public void setMessage(String message) {
		// An empty or null message hides the view instead of leaving a blank line. This base
		// version writes to messageView, which ListDialog does not bind.
		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
	}

	public void setTitle(String title) {
		// Same rule as setMessage: an empty or null title hides the view.
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}

	public void setTitle(int title) {
		setTitle(context.getResources().getString(title));
	}

	public void setItems(String[] str) {
		// str must not be null. Null or empty entries are dropped, so {"A", "", "B"} shows two
		// rows. Each row is a one-entry map whose key listview_item_name the SimpleAdapter binds
		// to the row view with the same id.
		List<Map<String, String>> listData = new ArrayList<>();
		for (String s : str) {
			Map<String, String> listItem = new HashMap<String, String>(16);
			if (!TextUtils.isEmpty(s)) {
				listItem.put("listview_item_name", s);
				listData.add(listItem);
			}
		}
		SimpleAdapter adapter = new SimpleAdapter(context, listData, R.layout.listview_dialog_item,
				new String[]{"listview_item_name"},
				new int[]{R.id.listview_item_name});
		// Needs listView, which only ListDialog binds.
		listView.setAdapter(adapter);
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * 是否启用倒计时
	 *
	 * @param countdownEnabled
	 */
	public void setCountdownEnabled(boolean countdownEnabled) {
		this.countdownEnabled = countdownEnabled;
	}

	//对话框回调
	public interface DialogCallback {
		/**
		 * Called on the main thread, from a button click or from countdown completion.
		 */
		void onAction();
	}

	//倒计时结束后自动关闭的对话框
	public static class ProcessDialog extends CloudDialog {

		public ProcessDialog(Context context) {
			super(context);
			// With the countdown on, show starts it and the dialog closes itself when it
			// completes. This layout binds no buttons, so the button setters cannot be used.
			countdownEnabled = true;
			dialog.setContentView(R.layout.dialogprocess);

			titleView = (TextView) dialog.findViewById(R.id.title);
			messageView = (TextView) dialog.findViewById(R.id.content);
		}
	}

	public static class ListDialog extends CloudDialog implements View.OnClickListener {

		public ListDialog(Context context) {
			super(context);
			// No countdown, and tapping outside cancels. Rows come from setItems, and row clicks
			// are handled through getListView.
			countdownEnabled = false;
			dialog.setContentView(R.layout.listview_dialog);

			titleView = (TextView) dialog.findViewById(R.id.title);
			listView = (ListView) dialog.findViewById(R.id.dialog_listview);

			dialog.setCanceledOnTouchOutside(true);
		}

		@Override
		public void onClick(View v) {
		}
	}

	//内容用MTextView显示，可切换为输入模式的对话框
	public static class NoBreakInputDialog extends CloudDialog implements View.OnClickListener {

		private EditText editText;
		private boolean editMode;
		/**
		 * Last text given to setMessage in edit mode. Confirm stays disabled while the input
		 * equals it or is empty.
		 */
		String originalText;

		public NoBreakInputDialog(Context context) {
			this(context, false);
		}

		public NoBreakInputDialog(Context context, boolean isEditMode) {
			super(context);
			this.editMode = isEditMode;
			countdownEnabled = false;
			dialog.setContentView(R.layout.dialog_no_break);

			bottomLayout = (LinearLayout) dialog.findViewById(R.id.layout_bottom);
			titleView = (TextView) dialog.findViewById(R.id.title);
			richMessageView = (MTextView) dialog.findViewById(R.id.content);
			editText = (EditText) dialog.findViewById(R.id.edit);
			cancelButton = (TextView) dialog.findViewById(R.id.cancle);
			confirmButton = (TextView) dialog.findViewById(R.id.confirm);
			cancelButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);

			// In edit mode the rich text view is hidden and the EditText shown. Confirm stays
			// disabled until the watcher sees a non-empty change.
			if (isEditMode) {
				richMessageView.setVisibility(View.GONE);
				editText.setVisibility(View.VISIBLE);
				confirmButton.setEnabled(false);
				editText.addTextChangedListener(new EmptyTextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Example: after setMessage("Seat 3"), typing back to "Seat 3" or clearing
						// the field disables confirm, and any other text enables it.
						if (s.toString().equals(originalText) || TextUtils.isEmpty(s.toString())) {
							confirmButton.setEnabled(false);
						} else {
							confirmButton.setEnabled(true);
						}
					}
				});
			} else {
				confirmButton.setEnabled(true);
			}
		}

		@Override
		public void setMessage(String message) {
			// A null message is ignored, where the base version hides the view.
			if (message != null) {
				if (editMode) {
					// originalText is set before setText because setText fires onTextChanged,
					// which compares against it. In this order the pre-filled text leaves confirm
					// disabled.
					originalText = message;
					editText.setText(message);
					// Puts the cursor after the pre-filled text.
					editText.setSelection(message.length());
				} else {
					richMessageView.setMText(message);
				}
			}
		}

		@Override
		public TextView getMessageView() {
			// Returns the MTextView, because this layout leaves messageView unbound.
			return richMessageView;
		}

		@Override
		public void onClick(View v) {
			// The confirm id means confirm. Any other clicked view, here only the cancel button,
			// is treated as cancel.
			if (v.getId() == R.id.confirm) {
				if (confirmCallback != null)
					confirmCallback.onAction();
				// dialog is checked again because the callback may already have dismissed it. When
				// dismissOnConfirm is false the dialog stays open.
				if (dialog != null && dismissOnConfirm)
					dismiss();
			} else {
				if (cancelCallback != null)
					cancelCallback.onAction();
				// Cancel dismisses whatever dismissOnConfirm holds.
				if (dialog != null)
					dismiss();
			}
		}
	}

	//可切换为输入模式的对话框
	public static class InputDialog extends CloudDialog implements View.OnClickListener {

		private EditText editText;
		private boolean editMode;
		String originalText;

		public InputDialog(Context context) {
			this(context, false);
		}

		public InputDialog(Context context, boolean isEditMode) {
			super(context);
			this.editMode = isEditMode;
			countdownEnabled = false;
			// Same flow as NoBreakInputDialog, but the read-only content is a plain TextView bound
			// to messageView, so the base getMessageView applies.
			dialog.setContentView(R.layout.dialog);

			bottomLayout = (LinearLayout) dialog.findViewById(R.id.layout_bottom);
			titleView = (TextView) dialog.findViewById(R.id.title);
			messageView = (TextView) dialog.findViewById(R.id.content);
			editText = (EditText) dialog.findViewById(R.id.edit);
			cancelButton = (TextView) dialog.findViewById(R.id.cancle);
			confirmButton = (TextView) dialog.findViewById(R.id.confirm);
			cancelButton.setOnClickListener(this);
			confirmButton.setOnClickListener(this);

			if (isEditMode) {
				messageView.setVisibility(View.GONE);
				editText.setVisibility(View.VISIBLE);
				confirmButton.setEnabled(false);
				editText.addTextChangedListener(new EmptyTextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						if (s.toString().equals(originalText) || TextUtils.isEmpty(s.toString())) {
							confirmButton.setEnabled(false);
						} else {
							confirmButton.setEnabled(true);
						}
					}
				});
			} else {
				confirmButton.setEnabled(true);
			}
		}

		@Override
		public void setMessage(String message) {
			if (message != null) {
				if (editMode) {
					// originalText is set first so the initial setText leaves confirm disabled.
					originalText = message;
					editText.setText(message);
					editText.setSelection(message.length());
				} else {
					// Unlike the base setMessage, an empty string is written instead of hiding the
					// view.
					messageView.setText(message);
				}
			}
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.confirm) {
				if (confirmCallback != null)
					confirmCallback.onAction();
				if (dialog != null && dismissOnConfirm)
					dismiss();
			} else {
				if (cancelCallback != null)
					cancelCallback.onAction();
				if (dialog != null)
					dismiss();
			}
		}
	}

	/**
	 * No-op TextWatcher, so the input dialogs override only onTextChanged. As an inner class, each
	 * instance belongs to a CloudDialog.
	 */
	public class EmptyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
