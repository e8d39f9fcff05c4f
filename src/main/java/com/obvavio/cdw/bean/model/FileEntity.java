/*
 * Holds one file for a form upload: field name, file name, content type, and either an open stream
 * or the whole content in memory. The constructor opens the file at path and, depending on
 * isStream, either keeps the stream or reads it fully into data and closes it.
 */
package com.obvavio.cdw.bean.model;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传文件
 */
public class FileEntity {
	/** 表单字段名 */
	private String parameterName;
	/** 文件名 */
	private String filname;
	/** 文件类型 */
	private String contentType;
	/** 文件流 */
	private InputStream inStream;
	/** 文件内容 */
	private byte[] data;

	/**
	 * @param isStream true 以流上传(只打开一次) false 先读入data
	 */
	public FileEntity(String parameterName, String path, String filname,
			String contentType, boolean isStream) {
		this.parameterName = parameterName;
		this.filname = filname;
		this.contentType = contentType;
		try {
			InputStream in = new FileInputStream(path);
			// A kept stream stays open, and whoever uploads it is responsible for closing it.
			if (isStream) {
				inStream = in;
			} else {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				// read returns -1 only at the end of the file, so the loop copies chunks of up to
				// 1024 bytes until then; a 2500-byte file needs at least three reads.
				while ((len = in.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				in.close();
				data = bos.toByteArray();
			}
		} catch (IOException e) {
			// A failure is only printed and the entity is still built: data is then null, and
			// inStream is null too if the file could not be opened.
			e.printStackTrace();
		}
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getFilname() {
		return filname;
	}

	public String getContentType() {
		return contentType;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public byte[] getData() {
		return data;
	}

}
