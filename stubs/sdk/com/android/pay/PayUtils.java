// Stand-in for the Alipay billing SDK wrapper (com.android.pay): no payment is ever made here,
// so payAli answers unpaid (onFilded). Only a test's own call to setPaidForTest(true) makes it
// answer paid. The answer is posted on the main looper, as the real payment returns later.
package com.android.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PayUtils {

	private static boolean paid;

	/** 仅供测试调用：让支付宝支付回答已支付 */
	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	/**
	 * 支付宝支付
	 * @param activity 发起支付的页面
	 * @param info 订单信息
	 * @param listener 支付结果
	 */
	public static void payAli(Activity activity, String info, final OnPayListener listener) {
		final boolean answer = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (answer) {
					listener.onSucceed();
				} else {
					listener.onFilded(new ErrorInfo("支付宝支付未完成"));
				}
			}
		});
	}
}
