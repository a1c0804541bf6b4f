/*
 * Holds one file for a multipart upload: the file name to report, the file to read, the form field
 * name and the content type. SocketHttpRequester.post reads these to write each file part.
 */
package com.bm.student.uitl;

import java.io.File;

/**
 * 上传的文件
 */
public class FormFile {
	/** 文件名称 */
	private String filname;
	/** 上传的文件 */
	private File file;
	/** 表单字段名称 */
	private String parameterName;
	/** 内容类型 */
	private String contentType = "application/octet-stream";

	public FormFile(String filname, File file, String parameterName,
			String contentType) {
		this.filname = filname;
		this.file = file;
		this.parameterName = parameterName;
		// A null content type keeps application/octet-stream.
		if (contentType != null) {
			this.contentType = contentType;
		}
	}

	public String getFilname() {
		return filname;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
