/*
 * Shows a centered error dialog at 80% of the display width, holding the given error text and one
 * confirm button. Tapping confirm reports 0 to the caller and closes the dialog. The dialog and
 * the Activity's WindowManager are kept in static fields, and a dialog still open from an earlier
 * call is closed before a new one is built.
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

public class ServiceErrorDialog {
	private static Dialog dlg;
	/**
	 * Set from the Activity on every showSheet call and only read within that call.
	 */
	private static WindowManager windowManager;

	private ServiceErrorDialog() {}

	/**
	 * 服务器出错弹出框
	 */
	public static Dialog showSheet(final Context context, final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener,
			String error) {

		// context must be an Activity because of the cast below, and actionSheetSelected must be
		// non-null. cancelListener may be null. A dialog still open from an earlier call is
		// closed first.
		dismissDialog();
		dlg = new Dialog(context, R.style.dialog);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_service_error_dialog, null);

		windowManager = ((Activity) context).getWindowManager();
		Window window = dlg.getWindow();
		Display display = windowManager.getDefaultDisplay();

		// Padding is cleared, so the 80% width below is the dialog's whole visible width.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		// On a 1080-pixel display this gives (int)(1080 * 0.8) = 864 pixels.
		params.width = (int) (display.getWidth() * 0.8);

		dlg.getWindow().setAttributes(params);

		TextView tv_service_error = (TextView) layout.findViewById(R.id.tv_service_error);
		TextView tv_service_error_sure = (TextView) layout.findViewById(R.id.tv_service_error_sure);

		tv_service_error.setText(error);

		tv_service_error_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the only button, so 0 is the only code this dialog ever reports.
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});

		// 调整dialog位置
		android.view.Window wnd = dlg.getWindow();
		WindowManager.LayoutParams lp = wnd.getAttributes();
		lp.x = 0;
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);

		// Touches outside the dialog are ignored, so the user has to confirm or press back, and
		// back reaches cancelListener only when one was given.
		dlg.setCanceledOnTouchOutside(false);
		if (null != cancelListener) {
			dlg.setOnCancelListener(cancelListener);
		}
		dlg.setContentView(layout);
		dlg.show();
		return dlg;
	}

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	public static void dismissDialog() {
		if (dlg != null) {
			dlg.dismiss();
		}
	}
}
