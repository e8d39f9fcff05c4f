/*
 * Shows a centred dialog that invites the user to register, with a message and two buttons. The
 * callback receives 0 for cancel and 1 for register, and the dialog dismisses itself after either
 * one. The window takes 80% of the screen width with a transparent background, and touching
 * outside does not close it.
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

public class HomeDialog {
	/**
	 * Holds the latest dialog shown; both button handlers dismiss through it.
	 */
	private static Dialog dlg;

	private HomeDialog() {}

	/**
	 * 首页引导注册弹出框 0取消 1注册
	 */
	public static Dialog showSheet(final Context context, final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener,
			String content) {

		dlg = new Dialog(context, R.style.dialog);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_home_dialog, null);

		// The context must be an Activity, or this cast throws ClassCastException.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Window window = dlg.getWindow();
		Display display = windowManager.getDefaultDisplay();

		window.getDecorView().setPadding(0, 0, 0, 0);
		window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		// 80% of the display width; for example, 720 px gives 576 px.
		params.width = (int) (display.getWidth() * 0.8);

		dlg.getWindow().setAttributes(params);

		TextView tv_home_dialog_content = (TextView) layout.findViewById(R.id.tv_home_dialog_content);
		TextView tv_home_dialog_cancel = (TextView) layout.findViewById(R.id.tv_home_dialog_cancel);
		TextView tv_home_dialog_register = (TextView) layout.findViewById(R.id.tv_home_dialog_register);

		// Only the message is set from the caller; the button texts come from the layout.
		tv_home_dialog_content.setText(content);

		tv_home_dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs first and the dismiss follows.
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});

		tv_home_dialog_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 1 means register; the dialog closes right after the callback.
				actionSheetSelected.onClick(1);
				dlg.dismiss();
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
		// The shown dialog is returned to the caller.
		return dlg;
	}

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}
}
