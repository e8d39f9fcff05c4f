// Stand-in for the Alipay billing SDK wrapper (com.android.pay): why a payment was not made.
package com.android.pay;

public class ErrorInfo {

	private String error;

	public ErrorInfo(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
