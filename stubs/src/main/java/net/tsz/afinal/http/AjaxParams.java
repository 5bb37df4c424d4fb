// Stand-in for afinal's request parameters: text fields and file parts for FinalHttp; not the vendor's code.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();

	public AjaxParams() {
	}

	/** A null key or value is left out. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/** A file part: the request is then sent as multipart/form-data. */
	public void put(String key, File file) throws FileNotFoundException {
		if (file == null || !file.isFile()) {
			throw new FileNotFoundException(file == null ? "null" : file.getPath());
		}
		if (key != null) {
			fileParams.put(key, file);
		}
	}

	public String get(String key) {
		return urlParams.get(key);
	}

	public Map<String, String> getUrlParams() {
		return urlParams;
	}

	public Map<String, File> getFileParams() {
		return fileParams;
	}

	public boolean hasFiles() {
		return !fileParams.isEmpty();
	}

	/** The text fields as key=value&... with the values URL-encoded in charset. */
	public String getParamString(String charset) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(e.getKey(), charset)).append('=').append(encode(e.getValue(), charset));
		}
		return sb.toString();
	}

	public String getParamString() {
		return getParamString("UTF-8");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(getParamString());
		for (Map.Entry<String, File> e : fileParams.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append("=FILE");
		}
		return sb.toString();
	}

	private static String encode(String s, String charset) {
		try {
			return URLEncoder.encode(s, charset == null ? "UTF-8" : charset);
		} catch (UnsupportedEncodingException e) {
			try {
				return URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				return s;
			}
		}
	}
}
