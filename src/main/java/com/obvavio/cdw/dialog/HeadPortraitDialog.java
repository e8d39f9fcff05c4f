/*
 * Shows a full-width choice sheet at the bottom of the screen with photograph, album and cancel
 * entries. The tapped entry is passed to the caller as 0, 1 or 2, and after that the dialog
 * closes. The static field keeps only the dialog from the latest showSheet call, and that is the
 * one disMissDialog can dismiss.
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

public class HeadPortraitDialog {
	/**
	 * Overwritten on every showSheet call, so only the latest sheet is reachable from
	 * disMissDialog.
	 */
	private static Dialog dlg;

	private HeadPortraitDialog() {}

	/**
	 * android 仿ios更换头像dialog
	 */
	public static Dialog showSheet(final Context context, final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
		dlg = new Dialog(context, R.style.dialog);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_head_portrait_dialog, null);

		// Casting to Activity means showSheet fails with ClassCastException when handed a plain
		// application Context.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Window window = dlg.getWindow();
		Display display = windowManager.getDefaultDisplay();

		window.getDecorView().setPadding(20, 0, 20, 20);
		window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		// The width equals the display width, with 20-pixel side and bottom padding set on the
		// decor view above.
		params.width = display.getWidth();

		dlg.getWindow().setAttributes(params);

		TextView tv_head_photograph = (TextView) layout.findViewById(R.id.tv_head_photograph);
		TextView tv_head_album = (TextView) layout.findViewById(R.id.tv_head_album);
		TextView tv_head_cancel = (TextView) layout.findViewById(R.id.tv_head_cancel);

		tv_head_photograph.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Photograph maps to 0, album to 1 and cancel to 2, and each handler calls back
				// first and dismisses afterwards.
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});

		tv_head_album.setOnClickListener(new View.OnClickListener() {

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

		// Taps outside are ignored; pressing back still cancels, and that reaches cancelListener
		// only if a non-null one was supplied.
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
