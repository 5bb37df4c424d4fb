// Stand-in for the Juhe data SDK's request parameters; not the vendor's code.
package com.thinkland.sdk.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Parameters {

	private final List<String[]> params = new ArrayList<String[]>();

	public Parameters() {
	}

	/** Adds key=value; a null value is sent as an empty string. */
	public void add(String key, String value) {
		if (key != null) {
			params.add(new String[] { key, value == null ? "" : value });
		}
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	/** The first value given for key, or null. */
	public String getValue(String key) {
		for (String[] p : params) {
			if (p[0].equals(key)) {
				return p[1];
			}
		}
		return null;
	}

	public boolean contains(String key) {
		return getValue(key) != null;
	}

	/** key=value&... with keys and values URL-encoded in UTF-8. */
	public String toQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toQueryString();
	}
}
