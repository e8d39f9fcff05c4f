/*
 * Shows a bottom sheet of choices followed by a cancel button. One row is inflated for each string
 * in items. The callback receives the row's 1-based position, or 0 for cancel, and every choice
 * closes the sheet. The window spans the full display width with side and bottom padding and sits
 * at the bottom of the screen.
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

public class PhoneDialog {
	/**
	 * Holds the latest sheet; the row and cancel handlers dismiss through it.
	 */
	private static Dialog dlg;

	private PhoneDialog() {}

	/**
	 * android 仿ios底部选择dialog 条目从1开始编号,0取消
	 */
	public static Dialog showSheet(final Context context, final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener,
			String[] items, String cancel) {

		dlg = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.activity_phone_dialog, null);

		// The context must be an Activity, or this cast throws ClassCastException.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Window window = dlg.getWindow();
		Display display = windowManager.getDefaultDisplay();

		// 20 px of padding on the left, right and bottom, and none at the top.
		window.getDecorView().setPadding(20, 0, 20, 20);
		window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		// Full display width, unlike the other dialogs, which use 80%.
		params.width = display.getWidth();

		dlg.getWindow().setAttributes(params);

		LinearLayout ll_phone_dialog_items = (LinearLayout) layout.findViewById(R.id.ll_phone_dialog_items);
		TextView tv_phone_dialog_cancel = (TextView) layout.findViewById(R.id.tv_phone_dialog_cancel);

		// 逐条添加条目
		for (int i = 0; i < items.length; i++) {
			// A new final copy for each pass, so each row's handler reports its own number. For
			// example, items {"A", "B"} report 1 and 2, leaving 0 for cancel. An empty array shows
			// only the cancel button.
			final int whichButton = i + 1;
			// The parent is passed so the row's layout parameters are resolved, while false leaves
			// adding the row to addView below.
			TextView tv_item = (TextView) inflater.inflate(R.layout.activity_phone_dialog_item, ll_phone_dialog_items, false);
			tv_item.setText(items[i]);
			tv_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The callback runs first and the dismiss follows.
					actionSheetSelected.onClick(whichButton);
					dlg.dismiss();
				}
			});
			ll_phone_dialog_items.addView(tv_item);
		}

		tv_phone_dialog_cancel.setText(cancel);
		tv_phone_dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel always reports 0.
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});

		// 调整dialog位置
		android.view.Window wnd = dlg.getWindow();
		WindowManager.LayoutParams lp = wnd.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// Anchors the sheet to the bottom of the screen.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);

		// Touching outside does not close it; the back key cancels it and reaches only
		// cancelListener.
		dlg.setCanceledOnTouchOutside(false);
		if (null != cancelListener) {
			dlg.setOnCancelListener(cancelListener);
		}
		dlg.setContentView(layout);
		dlg.show();
		// The shown sheet is returned to the caller.
		return dlg;
	}

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}
}
