/*
 * Debug logging helpers that write through Log.e only while isDebugEnable is true. Long text is
 * split into pieces of at most 4000 characters, and each piece is logged as its own entry.
 */
package com.obvavio.cdw.tools;

import android.util.Log;

import com.android.volley.VolleyError;

/**
 * @description 日志输出
 **/
public class DebugUtility {
	/**
	 * Public and mutable, so setting it to false at runtime silences both methods.
	 */
	public static boolean isDebugEnable = true;

	/**
	 * Writes the message to Log.e with tag DEBUG, split into chunks of
	 * at most 4000 characters.
	 */

	public static void showLog(String outputStr) {
		if (isDebugEnable) {
			outputStr = "======" + outputStr;
			int outputStrLength = outputStr.length();
			int maxSingleLogLength = 4000;
			// The piece count is rounded up. A 9000-character string, counting the "======"
			// prefix, gives ceil(2.25) = 3 pieces: 0–4000, 4000–8000 and 8000–9000.
			int i = (int) Math.ceil(outputStrLength / ((double) maxSingleLogLength));
			for (int j = 0; j < i; j++) {
				int startIndex = j * maxSingleLogLength;
				int endIndex = (j + 1) * maxSingleLogLength;
				if (outputStr.length() < maxSingleLogLength)
					Log.e("DEBUG", outputStr);
				else if (endIndex >= outputStr.length())
					Log.e("DEBUG", outputStr.substring(startIndex));
				else
					Log.e("DEBUG", outputStr.substring(startIndex, endIndex));
			}
		}
	}

	/**
	 * Show the Log.e at console.
	 */
	public static void showErrorLog(String outputStr, VolleyError error) {
		if (isDebugEnable) {
			int outputStrLength = outputStr.length();
			int maxSingleLogLength = 4000;
			int i = (int) Math.ceil(outputStrLength / ((double) maxSingleLogLength));
			for (int j = 0; j < i; j++) {
				int startIndex = j * maxSingleLogLength;
				int endIndex = (j + 1) * maxSingleLogLength;
				// Unlike showLog there is no prefix, so an empty string gives zero pieces and
				// neither the message nor the error is logged. Each piece repeats the error's
				// stack trace.
				if(outputStr.length() < maxSingleLogLength)
					Log.e("VOLLEY_ERROR", outputStr, error);		
				else if (endIndex >= outputStr.length())
					Log.e("VOLLEY_ERROR", outputStr.substring(startIndex), error);
				else
					Log.e("VOLLEY_ERROR", outputStr.substring(startIndex, endIndex), error);

			}
		}
	}

}
