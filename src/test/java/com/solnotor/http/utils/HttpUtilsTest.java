/*
 * Runs the GET, multipart POST and file-download requests against an HttpServer started fresh for
 * each test. The server's handlers store the request's query, Content-Type and body in volatile
 * fields. The listener appends each message's Bundle to got. Every request is started and joined
 * through run before the test asserts, so a test can check what the server received and what the
 * listener got.
 */
package com.solnotor.http.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/** The maker's http utilities against a tiny server where the hosts file points api.example (127.0.0.N). */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
	/**
	 * The download payload: 5000 bytes filled in setUp with i cast to byte, so the values repeat
	 * every 256 bytes.
	 */
	private static final byte[] FILE = new byte[5000];
	/**
	 * The listener is called on the request's thread while the test thread reads the list, hence a
	 * concurrent list.
	 */
	private final List<Bundle> got = new CopyOnWriteArrayList<Bundle>();
	private final RequestHttpListener listener = msg -> got.add(msg.getData());
	private HttpServer server;
	private String base;
	/**
	 * Written on the server's executor threads and read on the test thread.
	 */
	private volatile String query, contentType;
	private volatile byte[] body;

	@Before
	public void setUp() throws IOException {
		for (int i = 0; i < FILE.length; i++) {
			FILE[i] = (byte) i;
		}
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		// A backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 0), 0);
		// A cached pool lets handlers run concurrently. The /silent handler never replies or
		// closes, so it keeps its thread busy.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/echo", ex -> {
			query = ex.getRequestURI().getQuery();
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			// The body is read before replying, so the fields are set before the client sees any
			// response.
			body = ex.getRequestBody().readAllBytes();
			// With no query string the reply reads "got null", as the multipart test expects.
			reply(ex, ("got " + query).getBytes(UTF_8));
		});
		server.createContext("/file", ex -> reply(ex, FILE));
		server.createContext("/silent", ex -> { });
		server.start();
		base = "http://api.example:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// A delay of 0 does not wait for open exchanges such as the one /silent leaves hanging.
		server.stop(0);
	}

	private static void reply(HttpExchange ex, byte[] data) throws IOException {
		// A fixed length sets Content-Length, which the download test checks through TOTAL_LENGTH.
		ex.sendResponseHeaders(200, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

	private static void run(Thread t) throws InterruptedException {
		t.start();
		// Waits at most 15 s, so a request that hangs fails the test instead of blocking it.
		t.join(15000);
		assertFalse(t.isAlive());
	}

	private static ArrayList<KeyValue<String, Object>> params(Object... kv) {
		ArrayList<KeyValue<String, Object>> list = new ArrayList<KeyValue<String, Object>>();
		// Arguments come as name/value pairs. An odd count runs past the array, and a non-String
		// name fails the cast.
		for (int i = 0; i < kv.length; i += 2) {
			list.add(new KeyValue<String, Object>((String) kv[i], kv[i + 1]));
		}
		return list;
	}

	@Test
	public void getSendsItsParamsAndHandsTheBodyToTheListener() throws Exception {
		RequestHttpGetThread get = new RequestHttpGetThread(listener, base + "/echo", params("city", "重庆", "page", 2));
		get.setTag(7);
		run(get);
		// Each pair is followed by '&', including the last one.
		assertEquals("city=重庆&page=2&", query);
		Bundle b = got.get(0);
		assertEquals(HttpConst.ACTION_SUCCESS, b.getInt(HttpConst.ACTION_RESULT));
		assertEquals(7, b.getInt(HttpConst.CUSTOM_TAG));
		assertEquals("got city=重庆&page=2&", new String(b.getByteArray(HttpConst.DATA_ARR), UTF_8));
	}

	@Test
	public void multipartPostDeliversFieldsAndFile() throws Exception {
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), "JPEG-BYTES".getBytes(UTF_8));
		run(new RequestHttpPostThread(listener, base + "/echo", params("content", new StringBody("好评", UTF_8),
				"img", new FileBody(photo, "image/jpeg"))));
		String sent = new String(body, UTF_8);
		assertTrue(contentType.startsWith("multipart/form-data; boundary="));
		assertTrue(sent.contains("name=\"content\"") && sent.contains("\r\n\r\n好评\r\n"));
		assertTrue(sent.contains("name=\"img\"; filename=\"" + photo.getName() + "\"") && sent.contains("\r\n\r\nJPEG-BYTES\r\n"));
		assertEquals(HttpConst.ACTION_SUCCESS, got.get(0).getInt(HttpConst.ACTION_RESULT));
		// Uploaded fields and files go only in the body, so the server's query is null.
		assertEquals("got null", new String(got.get(0).getByteArray(HttpConst.DATA_ARR), UTF_8));
	}

	@Test
	public void downloadWritesTheFileWithRisingProgressThenSuccess() throws Exception {
		File out = File.createTempFile("download", ".bin");
		run(new Thread(new RequestFileRunnable(listener, base + "/file", out.getPath())));
		assertArrayEquals(FILE, Files.readAllBytes(out.toPath()));
		// At least five progress messages plus the final success.
		assertTrue(got.size() >= 6);
		long done = 0;
		for (Bundle b : got.subList(0, got.size() - 1)) {
			assertEquals(HttpConst.ACTION_TRANSFER, b.getInt(HttpConst.ACTION_RESULT));
			assertEquals(FILE.length, b.getLong(HttpConst.TOTAL_LENGTH));
			// Every progress message reports the full length and a strictly rising current length,
			// and the last one reaches 5000.
			assertTrue(b.getLong(HttpConst.CURRENT_LENGTH) > done);
			done = b.getLong(HttpConst.CURRENT_LENGTH);
		}
		assertEquals(FILE.length, done);
		assertEquals(HttpConst.ACTION_SUCCESS, got.get(got.size() - 1).getInt(HttpConst.ACTION_RESULT));
	}

	@Test
	public void failuresReachTheListenerWithTheirHttpConstErrors() throws Exception {
		// Each run joins before the next starts, so the entries in got follow this order: no
		// /missing context (ERROE_RESPONSE), an unencoded space in the URL (ERROR_OTHER), the 300
		// ms limits against /silent (ERROR_TIME_OUT), and an output file in a directory that does
		// not exist (ERROR_IO).
		run(new RequestHttpGetThread(listener, base + "/missing"));
		run(new RequestHttpGetThread(listener, base + "/echo?q=a b"));
		RequestHttpPostThread post = new RequestHttpPostThread(listener, base + "/silent", null);
		post.setConnectTime(300);
		post.setRequestTime(300);
		run(post);
		run(new Thread(new RequestFileRunnable(listener, base + "/file", new File("no-such-dir", "x.bin").getPath())));
		int[] want = { HttpConst.ERROE_RESPONSE, HttpConst.ERROR_OTHER, HttpConst.ERROR_TIME_OUT, HttpConst.ERROR_IO };
		assertEquals(want.length, got.size());
		for (int i = 0; i < want.length; i++) {
			assertEquals(HttpConst.ACTION_FAIL, got.get(i).getInt(HttpConst.ACTION_RESULT));
			assertEquals(want[i], got.get(i).getInt(HttpConst.ERROR_TYPE));
			// A failure message never carries response data.
			assertFalse(got.get(i).containsKey(HttpConst.DATA_ARR));
		}
	}
}
