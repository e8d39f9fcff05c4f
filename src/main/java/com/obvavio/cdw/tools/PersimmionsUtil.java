/*
 * Holds the shared request code for runtime permission requests.
 */
package com.obvavio.cdw.tools;

public class PersimmionsUtil {
	// 权限申请的请求码
	public static final int SDK_PERMISSION_REQUEST = 127;
}
