// Stand-in for the Alipay billing SDK wrapper (com.android.pay): no payment is ever made here,
// so payAli always answers unpaid (onFilded). The answer is posted on the main looper, as the
// real payment returns later.
package com.android.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PayUtils {

	/**
	 * 支付宝支付
	 * @param activity 发起支付的页面
	 * @param info 订单信息
	 * @param listener 支付结果
	 */
	public static void payAli(Activity activity, String info, final OnPayListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onFilded(new ErrorInfo("支付宝支付未完成"));
			}
		});
	}
}
