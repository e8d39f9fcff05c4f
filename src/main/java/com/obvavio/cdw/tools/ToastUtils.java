/*
 * Shows a long custom toast centred on screen, built from the activity_toast layout with the text
 * placed in tv_toast_error. The last toast is kept in a static field, and each new one cancels it
 * first. A new message therefore replaces the one on screen instead of waiting behind it.
 * BaseFragment.onPause calls cancelToast to clear it.
 */
package com.obvavio.cdw.tools;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvavio.cdw.R;
import com.obvavio.cdw.config.MyApplication;

/**
 * @description 自定义布局Toast
 */
public class ToastUtils {
	
	/**
	 * Holds the last toast from either showToast overload; cancelToast acts only on this one.
	 */
	private static Toast toast;
	
	private static Toast myToast;
	
	/**
	 * 显示自定义Toast
	 * @param text
	 */
	public static void showToast(Context context,String text){
		cancelToast();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastView = inflater.inflate(R.layout.activity_toast, null);
		TextView tv_toast_error = (TextView) toastView.findViewById(R.id.tv_toast_error);
		tv_toast_error.setText(text);
		toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastView);
		toast.show();
	}
	
	/**
	 * 显示自定义Toast
	 * @param text
	 */
	public static void showToast(String text){
		cancelToast();
		// Uses the application context, so this overload works where no activity is at hand.
		LayoutInflater inflater = (LayoutInflater) MyApplication.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View toastView = inflater.inflate(R.layout.activity_toast, null);
		TextView tv_toast_error = (TextView) toastView.findViewById(R.id.tv_toast_error);
		tv_toast_error.setText(text);
		toast = new Toast(MyApplication.instance);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastView);
		toast.show();
	}

	/**
	 * 取消ToastUtils
	 */
	public static void cancelToast(){
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * 取消MyToast
	 */
	public static void cancelMyToast(){
		if (myToast != null) {
			myToast.cancel();
		}
	}

}
