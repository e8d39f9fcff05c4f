/*
 * Downloads an APK from a given URL into a fixed file on a background thread, shows a dialog that
 * cannot be cancelled, then opens the package installer. The worker reports through mHandler with
 * three codes. DOWN_UPDATE redraws the bar from the shared progress field, DOWN_OVER closes the
 * dialog and installs, and DOWN_ERROR closes it and shows a toast. showDownloadDialog must run
 * first, because it creates the dialog and views the handler uses.
 */
package com.obvavio.cdw.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvavio.cdw.R;
import com.obvavio.cdw.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @description 版本更新: 下载安装包并安装
 **/
public class UpdateManager {
	/** 下载中 */
	private static final int DOWN_UPDATE = 1;
	/** 下载完成 */
	private static final int DOWN_OVER = 2;
	/** 下载失败 */
	private static final int DOWN_ERROR = 3;

	private Context mContext;
	/** 安装包地址 */
	private String apkUrl;
	/** 安装包保存位置 */
	private File apkFile = new File(Config.DOWNLOGO_PATH, "cdw.apk");
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView tv_progress;
	private int progress;

	/**
	 * Created without an explicit looper, the handler binds to the looper of the thread that
	 * builds the UpdateManager. That must be the UI thread for the view updates here to run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				tv_progress.setText(progress + "%");
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				ToastUtils.showToast(mContext.getResources().getString(R.string.tools_download_failed));
				break;
			}
		}
	};

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	/**
	 * 显示下载进度框并开始下载
	 */
	public void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.tools_update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.pb_tools_update);
		tv_progress = (TextView) v.findViewById(R.id.tv_tools_update_progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.tools_update_title).setView(v)
				.setCancelable(false).create();
		downloadDialog.show();
		new Thread(downApkRunnable).start();
	}

	/** 下载线程 */
	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// Creates the download folder if it is missing; FileOutputStream overwrites any
				// existing cdw.apk.
				apkFile.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				int numread;
				while ((numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					// When the server sends no length, getContentLength returns -1, so no progress
					// messages are sent and the bar stays put until DOWN_OVER. Example: 512000 of
					// 1024000 bytes gives 0.5 × 100 = 50.
					if (length > 0) {
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWN_UPDATE);
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				mHandler.sendEmptyMessage(DOWN_OVER);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			}
		}
	};

	/**
	 * 安装下载的apk
	 */
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer screen start even when mContext is not an activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
