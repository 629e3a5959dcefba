/*
 * Progress dialog meant to be built through createDialog, which applies the dialog style and
 * layout and centres the window. setMessage looks up its text view in that layout, so it works
 * only after createDialog has set it; a dialog made with the bare constructor has no such view.
 */
package com.valrato.customs.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.valrato.customs.R;

/**
 * 带提示文字的进度对话框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public void setMessage(String message) {
		TextView tvMessage = (TextView) findViewById(R.id.customprogressdialog_message);
		tvMessage.setText(message);
	}
}
