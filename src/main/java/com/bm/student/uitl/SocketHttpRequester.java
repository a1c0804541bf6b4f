/*
 * Posts form fields and files to a URL as one multipart/form-data body over HttpURLConnection and
 * reports whether the reply code was 200. post writes every parameter part, then each file part
 * with its bytes streamed from disk, then the closing boundary, and only then reads the response
 * code.
 */
package com.bm.student.uitl;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 以multipart/form-data提交表单和文件
 */
public class SocketHttpRequester {

	/**
	 * Separates the parts of the body, so it must not occur inside any value or file content.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612";
	private static final String LINE_END = "\r\n";

	/**
	 * 提交数据到服务器
	 * 
	 * @param path
	 *            上传路径
	 * @param params
	 *            表单参数，key为参数名，value为参数值
	 * @param files
	 *            上传的文件
	 * @return 服务器返回200时为true
	 */
	public static boolean post(String path, Map<String, String> params,
			FormFile[] files) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
		// 10 s to connect and 20 s per read; a timeout leaves post as an exception.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + BOUNDARY);

		// Opening the output stream connects, so every header must be set before this line.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try {
			// 表单参数
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					// Each field becomes "--" + BOUNDARY, a Content-Disposition line, a blank
					// line, then the value and CRLF. A field a=1 adds those four lines, with 1 as
					// the last.
					sb.append("--").append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"")
							.append(entry.getKey()).append("\"")
							.append(LINE_END);
					sb.append(LINE_END);
					sb.append(entry.getValue()).append(LINE_END);
					// Names and values are encoded as UTF-8 and written without escaping.
					out.write(sb.toString().getBytes("UTF-8"));
				}
			}
			// 文件
			if (files != null) {
				for (FormFile formFile : files) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(BOUNDARY).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"")
							.append(formFile.getParameterName())
							.append("\"; filename=\"")
							.append(formFile.getFilname()).append("\"")
							.append(LINE_END);
					sb.append("Content-Type: ")
							.append(formFile.getContentType())
							.append(LINE_END);
					sb.append(LINE_END);
					out.write(sb.toString().getBytes("UTF-8"));

					// File bytes are copied in 4 KB chunks rather than loaded whole; the finally
					// closes the file even when a write fails.
					InputStream in = new FileInputStream(formFile.getFile());
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					// The CRLF after the file content ends the part before the next boundary.
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			// 结束
			out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			// Flushes the closing boundary written just above, whose two trailing dashes end the
			// body.
			out.flush();
		} finally {
			out.close();
		}

		// Any code other than 200, including other 2xx codes, gives false; the reply body is never
		// read.
		int code = conn.getResponseCode();
		conn.disconnect();
		return code == HttpURLConnection.HTTP_OK;
	}
}
