/*
 * Measures and empties two cache folders: the internal cache always, and the external cache only
 * while external storage is mounted. getTotalCacheSize sums file lengths recursively and formats
 * the total with 1024-based units through StringUtil.formatNumber. clearAllCache deletes the
 * contents of both folders but keeps the two top folders themselves.
 */
package com.obvavio.cdw.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * @description 缓存大小统计与清除(内部缓存和外部缓存目录)
 **/
public class DataCleanManager {

	/**
	 * 缓存总大小,如"0.00M"、"12.34K"
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	/**
	 * 清除全部缓存
	 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/**
	 * 删除目录下的内容(保留目录本身)
	 */
	private static void deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			// Each subfolder is emptied before delete is called on it, because File.delete fails
			// on a non-empty folder.
			for (File child : dir.listFiles()) {
				if (child.isDirectory()) {
					deleteDir(child);
				}
				child.delete();
			}
		}
	}

	private static long getFolderSize(File file) {
		long size = 0;
		if (file != null && file.exists()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					// A folder adds no size of its own, only the lengths of the files beneath it.
					size += f.isDirectory() ? getFolderSize(f) : f.length();
				}
			}
		}
		return size;
	}

	/**
	 * 格式化大小: 空为0.00M,不足1M为K,不足1G为M,其余为G
	 */
	private static String getFormatSize(double size) {
		if (size == 0) {
			return "0.00M";
		}
		// Example: 1536 bytes is 1.5 KB and prints "1.50K". 2,097,152 bytes is 2048 KB, which is
		// not under 1024, so it moves on to megabytes and prints "2.00M".
		double kiloByte = size / 1024;
		if (kiloByte < 1024) {
			return StringUtil.formatNumber(kiloByte, 2) + "K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1024) {
			return StringUtil.formatNumber(megaByte, 2) + "M";
		}
		double gigaByte = megaByte / 1024;
		return StringUtil.formatNumber(gigaByte, 2) + "G";
	}
}
