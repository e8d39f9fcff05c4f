/*
 * Shows a centred confirmation dialog with a title, a message and two buttons. The caller passes
 * the texts and a callback that receives 0 for cancel and 1 for confirm, and the dialog dismisses
 * itself after either button. The window is set to 80% of the screen width with no padding and a
 * transparent background, and touching outside does not close it.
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

/**
 * Static helper only; the private constructor prevents creating instances.
 */
public class CommonDialog {
	/**
	 * Holds the dialog from the latest showSheet call; the button handlers dismiss through this
	 * field.
	 */
	private static Dialog dlg;

	private CommonDialog() {}

	/**
	 * 通用提示弹出框 0取消 1确定
	 */
	public static Dialog showSheet(final Context context, final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener,
			String title, String content, String cancel, String sure) {

		dlg = new Dialog(context, R.style.dialog);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_common_dialog, null);

		// The context must be an Activity, otherwise this cast throws ClassCastException.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Window window = dlg.getWindow();
		Display display = windowManager.getDefaultDisplay();

		// Removes the window's default padding and background so that only the inflated layout is
		// drawn.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		// For example, a display 1080 px wide gives a dialog 864 px wide.
		params.width = (int) (display.getWidth() * 0.8);

		dlg.getWindow().setAttributes(params);

		TextView tv_common_dialog_title = (TextView) layout.findViewById(R.id.tv_common_dialog_title);
		TextView tv_common_dialog_content = (TextView) layout.findViewById(R.id.tv_common_dialog_content);
		TextView tv_common_dialog_cancel = (TextView) layout.findViewById(R.id.tv_common_dialog_cancel);
		TextView tv_common_dialog_sure = (TextView) layout.findViewById(R.id.tv_common_dialog_sure);

		tv_common_dialog_title.setText(title);
		tv_common_dialog_content.setText(content);
		tv_common_dialog_cancel.setText(cancel);
		tv_common_dialog_sure.setText(sure);

		tv_common_dialog_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before the dismiss, so it sees the dialog while it is still
				// showing.
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});

		tv_common_dialog_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(1);
				dlg.dismiss();
			}
		});

		// 调整dialog位置
		android.view.Window wnd = dlg.getWindow();
		WindowManager.LayoutParams lp = wnd.getAttributes();
		lp.x = 0;
		// Centres the dialog; x = 0 adds no horizontal offset.
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);

		// Touching outside does nothing; the back key still cancels, which calls cancelListener if
		// one was given, not actionSheetSelected.
		dlg.setCanceledOnTouchOutside(false);
		if (null != cancelListener) {
			dlg.setOnCancelListener(cancelListener);
		}
		// The content is attached after the window attributes are set up, and show comes last.
		dlg.setContentView(layout);
		dlg.show();
		// Returned so the caller can keep a handle and dismiss the dialog itself.
		return dlg;
	}

	/**
	 * whichButton is 0 for cancel and 1 for confirm.
	 */
	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}
}
