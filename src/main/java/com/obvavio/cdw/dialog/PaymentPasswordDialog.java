/*
 * Shows a centered payment dialog that displays a money amount and a description and asks for a
 * password in a PwdEditText. The soft keyboard is requested as the dialog opens. When PwdEditText
 * reports that input is finished, the dialog closes and the entered string is passed to the
 * caller. The close icon only dismisses the dialog and sends nothing back. The last dialog shown
 * is kept in a static field for dismissDialog.
 */
package com.obvavio.cdw.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.view.PwdEditText;

public class PaymentPasswordDialog {
	private static Dialog dlg;

	private PaymentPasswordDialog() {}

	/**
	 * 支付密码弹窗
	 */
	public static Dialog showSheet(final Context context, final OnActionSheetSelected actionSheetSelected, String money, String content) {

		dlg = new Dialog(context, R.style.dialog);
		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflate.inflate(R.layout.activity_payment_password_dialog, null);

		// context must be an Activity for this cast, or showSheet throws ClassCastException.
		WindowManager windowManager = ((Activity) context).getWindowManager();
		Window window = dlg.getWindow();
		Display display = windowManager.getDefaultDisplay();

		window.getDecorView().setBackgroundColor(Color.TRANSPARENT);

		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		// The dialog takes 90% of the display width; on a 1080-pixel display that is (int)(1080 *
		// 0.9) = 972 pixels.
		params.width = (int) (display.getWidth() * 0.9);

		dlg.getWindow().setAttributes(params);

		TextView tv_payment_password_money = (TextView) layout.findViewById(R.id.tv_payment_password_money);
		TextView tv_payment_password_content = (TextView) layout.findViewById(R.id.tv_payment_password_content);
		PwdEditText pet_payment_password = (PwdEditText) layout.findViewById(R.id.pet_payment_password);
		ImageView iv_payment_password_delete = (ImageView) layout.findViewById(R.id.iv_payment_password_delete);

		// 弹出软键盘
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(pet_payment_password, 0);
		// toggleSoftInput flips the current keyboard state, so its result depends on whether
		// showSoftInput above had already opened it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		// money and content are shown as given, with no formatting here.
		tv_payment_password_money.setText(money);
		tv_payment_password_content.setText(content);

		iv_payment_password_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This path never calls actionSheetSelected, so the caller receives neither a
				// password nor a cancel signal.
				dlg.dismiss();
			}
		});

		pet_payment_password.setOnInputFinishListener(new PwdEditText.OnInputFinishListener() {

			@Override
			public void onInputFinish(String pwd) {
				// The dialog is closed before the callback runs, so a callback that calls
				// showSheet again replaces dlg only after this one is gone.
				dlg.dismiss();
				actionSheetSelected.onClick(pwd);
			}
		});

		// 调整dialog位置
		android.view.Window wnd = dlg.getWindow();
		WindowManager.LayoutParams lp = wnd.getAttributes();
		lp.x = 0;
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);

		// Outside touches do not close the dialog; only the close icon, a finished input or the
		// back key can.
		dlg.setCanceledOnTouchOutside(false);

		dlg.dismiss();
		dlg.setContentView(layout);
		dlg.show();

		return dlg;
	}

	public static void dismissDialog() {
		if (dlg != null) {
			dlg.dismiss();
		}
	}

	public interface OnActionSheetSelected {
		void onClick(String password);
	}
}
