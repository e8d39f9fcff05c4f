// Stand-in for the Alipay billing SDK wrapper (com.android.pay): the answer of a payment.
package com.android.pay;

public interface OnPayListener {

	/** 支付成功 */
	void onSucceed();

	/** 支付失败 */
	void onFilded(ErrorInfo errorInfo);
}
