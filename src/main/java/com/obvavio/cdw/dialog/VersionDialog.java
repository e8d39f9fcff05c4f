/*
 * Shows a centred dialog that offers an app update, with a message and two buttons. Cancel reports
 * 0 and dismisses the dialog. Update reports 1 but leaves the dialog open, so the caller closes it
 * later with dismissDialog. The window takes 80% of the screen width, and touching outside does
 * not close it.
 */
package com.obvavio.cdw.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavio.cdw.R;

public class VersionDialog {
	/**
	 * Holds the latest dialog shown; dismissDialog and the cancel handler both close it through
	 * this field.
	 */
	private static Dialog dlg;

	private VersionDialog() {}

	/**
	 * 版本更新弹出框 0取消 1更新
	 */
	public static Dialog showSheet(final Context context, final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener,
			String content) {

		dlg = new Dialog(context, R.style.dialog);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_version_dialog, null);

		// The context must be an Activity, or this cast throws ClassCastException.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Window window = dlg.getWindow();
		Display display = windowManager.getDefaultDisplay();

		window.getDecorView().setPadding(0, 0, 0, 0);
		window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		// 80% of the display width, as in the other centred dialogs.
		params.width = (int) (display.getWidth() * 0.8);

		dlg.getWindow().setAttributes(params);

		TextView tv_version_dialog_content = (TextView) layout.findViewById(R.id.tv_version_dialog_content);
		TextView tv_version_dialog_cancel = (TextView) layout.findViewById(R.id.tv_version_dialog_cancel);
		TextView tv_version_dialog_update = (TextView) layout.findViewById(R.id.tv_version_dialog_update);

		tv_version_dialog_content.setText(content);

		tv_version_dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel reports 0 and closes the dialog at once.
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});

		tv_version_dialog_update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 开始下载后由调用方dismissDialog关闭
				actionSheetSelected.onClick(1);
			}
		});

		// 调整dialog位置
		android.view.Window wnd = dlg.getWindow();
		WindowManager.LayoutParams lp = wnd.getAttributes();
		lp.x = 0;
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);

		// Touching outside does not close it; the back key cancels it and reaches only
		// cancelListener.
		dlg.setCanceledOnTouchOutside(false);
		if (null != cancelListener) {
			dlg.setOnCancelListener(cancelListener);
		}
		dlg.setContentView(layout);
		dlg.show();
		// The shown dialog is returned, which also allows the caller to dismiss it directly.
		return dlg;
	}

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	/**
	 * Closes whichever dialog showSheet created most recently; this does nothing if showSheet has
	 * never been called.
	 */
	public static void dismissDialog() {
		if (dlg != null) {
			dlg.dismiss();
		}
	}
}
