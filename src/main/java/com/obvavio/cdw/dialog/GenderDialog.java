/*
 * Shows a full-width option sheet pinned to the bottom of the screen with male, female and cancel
 * entries. It reports the tapped entry to the caller as 0, 1 or 2 and then closes itself. Each
 * showSheet call replaces the dialog held in the static field, and disMissDialog closes whichever
 * one was shown last.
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

public class GenderDialog {
	/**
	 * Holds only the most recently created dialog, so a sheet from an earlier call can no longer
	 * be closed through disMissDialog.
	 */
	private static Dialog dlg;

	private GenderDialog() {}

	/**
	 * android 仿ios设置性别dialog
	 */
	public static Dialog showSheet(final Context context, final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {

		dlg = new Dialog(context, R.style.dialog);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_gender_dialog, null);

		// The cast needs context to be an Activity; any other Context type throws
		// ClassCastException here.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Window window = dlg.getWindow();
		Display display = windowManager.getDefaultDisplay();

		window.getDecorView().setPadding(20, 0, 20, 20);
		window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		// The sheet takes the display's full width, and the decor padding above keeps 20 pixels
		// clear at the sides and bottom.
		params.width = display.getWidth();

		dlg.getWindow().setAttributes(params);

		TextView tv_gender_male = (TextView) layout.findViewById(R.id.tv_gender_male);
		TextView tv_gender_female = (TextView) layout.findViewById(R.id.tv_gender_female);
		TextView tv_head_cancel = (TextView) layout.findViewById(R.id.tv_head_cancel);

		tv_gender_male.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The codes are 0 for male, 1 for female and 2 for cancel, and the callback runs
				// before the dialog is closed.
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});

		tv_gender_female.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(1);
				dlg.dismiss();
			}
		});

		tv_head_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(2);
				dlg.dismiss();
			}
		});

		// 调整dialog位置
		android.view.Window wnd = dlg.getWindow();
		WindowManager.LayoutParams lp = wnd.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);

		// A touch outside does not close the sheet, but the back key still cancels it, which
		// reaches cancelListener when one was passed.
		dlg.setCanceledOnTouchOutside(false);
		if (null != cancelListener) {
			dlg.setOnCancelListener(cancelListener);
		}
		dlg.dismiss();
		dlg.setContentView(layout);
		dlg.show();

		return dlg;
	}

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	public static void disMissDialog() {
		if (dlg != null) {
			dlg.dismiss();
		}
	}
}
