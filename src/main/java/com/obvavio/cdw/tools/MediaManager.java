/*
 * Starts a camera capture or a gallery pick for an activity. When that activity forwards its
 * onActivityResult here, the image File goes to the caller's Handler as a message with what=3. A
 * camera shot is written to a file chosen before launch and kept in a static field, so a second
 * capture started before the first result replaces that file. A gallery pick is copied from its
 * content URI into a new file in the same folder.
 */
package com.obvavio.cdw.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.obvavio.cdw.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * @description 拍照/相册取图,结果以what=3、obj=File发给调用方的handler
 **/
public class MediaManager {
	/** 拍照请求码 */
	public static final int CAMERA_REQUEST = 0x31;
	/** 相册请求码 */
	public static final int ALBUM_REQUEST = 0x32;
	/** 取图完成 */
	public static final int PHOTO_RESULT = 3;
	/** 拍照保存的文件 */
	private static File cameraFile;

	/**
	 * 拍照
	 */
	public static void getPhotoFromCamera(Activity activity) {
		File dir = new File(Config.DOWNLOGO_PATH);
		dir.mkdirs();
		// The timestamp in the name keeps successive images from overwriting each other, and
		// onActivityResult reads this static field back.
		cameraFile = new File(dir, "head_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		activity.startActivityForResult(intent, CAMERA_REQUEST);
	}

	/**
	 * 相册选图
	 */
	public static void getPhotoFromAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, ALBUM_REQUEST);
	}

	/**
	 * 在Activity的onActivityResult中调用
	 */
	public static void onActivityResult(Activity activity, Handler handler, int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results send nothing, and request codes other than the two here fall
		// through the switch without action.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case CAMERA_REQUEST:
			// The file was passed as EXTRA_OUTPUT, so the camera app has already written the image
			// there and data is not read.
			handler.obtainMessage(PHOTO_RESULT, cameraFile).sendToTarget();
			break;
		case ALBUM_REQUEST:
			// 选中的图片复制到应用目录
			Uri uri = data.getData();
			File dir = new File(Config.DOWNLOGO_PATH);
			dir.mkdirs();
			File file = new File(dir, "head_" + System.currentTimeMillis() + ".jpg");
			try {
				InputStream is = activity.getContentResolver().openInputStream(uri);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int len;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.close();
				is.close();
				handler.obtainMessage(PHOTO_RESULT, file).sendToTarget();
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showToast("获取图片失败");
			}
			break;
		}
	}
}
