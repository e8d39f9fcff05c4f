/*
 * Builds a loading dialog that outside taps cannot dismiss, and closes it only while it is
 * showing, so toggleDialog can be called whether or not the dialog was ever shown.
 */
package com.obvavio.cdw.tools;

import android.app.Dialog;
import android.content.Context;

import com.obvavio.cdw.R;

/**
 * @description 公用界面(加载框)
 **/
public class UIManager {

	/**
	 * 加载框,调用方show(),请求结束后toggleDialog()
	 */
	public static Dialog getLoadingDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.tools_loading_dialog);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 取消加载: 显示中则关闭
	 */
	public static void toggleDialog(Dialog dialog) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
