// Stand-in backend for the app's servers (not the real server): one parsed request. Parameters come from the
// query string and from a form body (application/x-www-form-urlencoded) or a multipart/form-data body, whose
// file parts land in files.
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {

	/** A file part of a multipart body. */
	public static final class Upload {
		public final String filename;
		public final String contentType;
		public final byte[] data;

		Upload(String filename, String contentType, byte[] data) {
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}

	public final String method;
	/** Normalised path, e.g. "/app_gateway/app/update_areas". */
	public final String path;
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	public final Map<String, Upload> files = new LinkedHashMap<String, Upload>();

	public Request(String method, String path) {
		this.method = method;
		this.path = path;
	}

	/** The parameter, or null when it is missing. */
	public String get(String name) {
		return params.get(name);
	}

	/** The parameter, or def when it is missing or empty. */
	public String get(String name, String def) {
		String v = params.get(name);
		return v == null || v.isEmpty() ? def : v;
	}

	/** The parameter as a number, or def when it is missing, empty or not a number. */
	public int getInt(String name, int def) {
		try {
			return Integer.parseInt(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public double getDouble(String name, double def) {
		try {
			return Double.parseDouble(params.get(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The parameter; a missing or empty one ends the call with an error reply. */
	public String require(String name) {
		String v = params.get(name);
		if (v == null || v.isEmpty()) {
			throw new ApiError("缺少参数: " + name);
		}
		return v;
	}

	static Request parse(HttpExchange ex, String path) throws IOException {
		Request r = new Request(ex.getRequestMethod(), path);
		parseForm(BackendServer.target(ex)[1], r.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(body, boundary(type), r);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), r.params);
		}
		return r;
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static String boundary(String contentType) {
		for (String part : contentType.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				String b = part.substring("boundary=".length());
				return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
			}
		}
		return "";
	}

	/** Splits the body on the boundary; the ISO-8859-1 view keeps one char per byte, so file bytes survive. */
	static void parseMultipart(byte[] body, String boundary, Request r) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = all.indexOf(delim);
		while (pos >= 0) {
			int start = pos + delim.length();
			if (all.startsWith("--", start)) {
				break;
			}
			int next = all.indexOf(delim, start);
			if (next < 0) {
				break;
			}
			String part = all.substring(start, next);
			if (part.startsWith("\r\n")) {
				part = part.substring(2);
			}
			if (part.endsWith("\r\n")) {
				part = part.substring(0, part.length() - 2);
			}
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd >= 0) {
				String head = new String(part.substring(0, headEnd).getBytes(StandardCharsets.ISO_8859_1),
						StandardCharsets.UTF_8);
				byte[] content = part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
				String name = headerAttr(head, "name");
				String filename = headerAttr(head, "filename");
				if (name != null) {
					if (filename != null) {
						r.files.put(name, new Upload(filename, partType(head), content));
					} else {
						r.params.put(name, new String(content, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static String headerAttr(String head, String attr) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase().startsWith("content-disposition:")) {
				continue;
			}
			for (String item : line.split(";")) {
				item = item.trim();
				if (item.startsWith(attr + "=")) {
					String v = item.substring(attr.length() + 1);
					return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
				}
			}
		}
		return null;
	}

	private static String partType(String head) {
		for (String line : head.split("\r\n")) {
			if (line.toLowerCase().startsWith("content-type:")) {
				return line.substring("content-type:".length()).trim();
			}
		}
		return "application/octet-stream";
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
