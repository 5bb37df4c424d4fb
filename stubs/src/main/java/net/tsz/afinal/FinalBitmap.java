// Stand-in for afinal's FinalBitmap: loads images in the background through a Downloader, with a memory cache and an optional disk cache, and sets them on the main thread; not the vendor's code.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import net.tsz.afinal.bitmap.download.Downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * display sets the image at once when it is in the memory cache. Otherwise it shows the loading
 * image, records which address the view wants, and loads the image on a pool of three daemon
 * threads. The result is cached and set on the main thread only if the view still wants that
 * address.
 */
public class FinalBitmap {

	private static FinalBitmap instance;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap #" + (++count));
			t.setDaemon(true);
			return t;
		}
	});

	private Context context;
	private Downloader downloader = new DefaultDownloader();
	private String diskCachePath;
	private int loadingImage;
	private int loadfailImage;
	private boolean recycleImmediately = true;
	private boolean showOn2G3G = true;
	private final LruCache<String, Bitmap> memoryCache;
	/** The address each ImageView should show now: a late result for another address is dropped. */
	private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	private FinalBitmap(Context context) {
		this.context = context;
		// The memory cache size is fixed here at an eighth of the heap limit, capped at 32 MB, and
		// counted in bitmap bytes: a 128 MB heap gives 16 MB, and a 512 MB heap gives 32 MB rather
		// than 64. afinal's FinalBitmap instead lets the caller set this size through its
		// configuration methods.
		int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024);
		memoryCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(1, value.getRowBytes() * value.getHeight());
			}
		};
	}

	/** One shared loader for the process, so the configuration made in one place applies everywhere. */
	public static synchronized FinalBitmap create(Context ctx) {
		Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		if (instance == null) {
			instance = new FinalBitmap(app);
		} else {
			instance.context = app;
		}
		return instance;
	}

	public FinalBitmap configDiskCachePath(String path) {
		this.diskCachePath = path;
		return this;
	}

	public FinalBitmap configLoadingImage(int resId) {
		this.loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		this.loadfailImage = resId;
		return this;
	}

	public FinalBitmap configDownlader(Downloader downloader) {
		this.downloader = downloader == null ? new DefaultDownloader() : downloader;
		return this;
	}

	/** Kept for the callers; bitmaps are never recycled by this loader, the memory cache only drops them. */
	public FinalBitmap configRecycleImmediately(boolean recycleImmediately) {
		this.recycleImmediately = recycleImmediately;
		return this;
	}

	/** false: on a network other than Wi-Fi images are not downloaded (the loading image stays). */
	public FinalBitmap configShowOn2G3G(boolean showOn2G3G) {
		this.showOn2G3G = showOn2G3G;
		return this;
	}

	public boolean isShowOn2G3G() {
		return showOn2G3G;
	}

	public void display(ImageView imageView, String uri) {
		display(imageView, uri, 0, 0, null, null);
	}

	public void display(ImageView imageView, String uri, int width, int height) {
		display(imageView, uri, width, height, null, null);
	}

	public void display(final ImageView imageView, final String uri, final int width, final int height,
			final Bitmap loadingBitmap, final Bitmap failBitmap) {
		if (imageView == null) {
			return;
		}
		if (uri == null || uri.trim().length() == 0) {
			viewUrls.remove(imageView);
			showFail(imageView, failBitmap);
			return;
		}
		final String key = uri + "#" + width + "x" + height;
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			viewUrls.put(imageView, uri);
			imageView.setImageBitmap(cached);
			return;
		}
		viewUrls.put(imageView, uri);
		if (loadingBitmap != null) {
			imageView.setImageBitmap(loadingBitmap);
		} else if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		if (!showOn2G3G && !isWifi()) {
			return;
		}
		final Downloader loader = downloader;
		final String cachePath = diskCachePath;
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = load(loader, cachePath, uri, width, height);
				} catch (RuntimeException e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							memoryCache.put(key, result);
						}
						if (!uri.equals(viewUrls.get(imageView))) {
							return;
						}
						if (result != null) {
							imageView.setImageBitmap(result);
						} else {
							showFail(imageView, failBitmap);
						}
					}
				});
			}
		});
	}

	private void showFail(ImageView imageView, Bitmap failBitmap) {
		if (failBitmap != null) {
			imageView.setImageBitmap(failBitmap);
		} else if (loadfailImage != 0) {
			imageView.setImageResource(loadfailImage);
		}
	}

	private boolean isWifi() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
		} catch (SecurityException e) {
			return false;
		}
	}

	/** Runs in the background: disk cache, else the downloader (then written to the disk cache), then decoded. */
	private static Bitmap load(Downloader loader, String cachePath, String uri, int width, int height) {
		byte[] data = null;
		File cacheFile = null;
		if (cachePath != null && cachePath.length() > 0) {
			// Cache files are named by the MD5 hex of the address alone and are never removed
			// here, so the disk cache grows without limit. afinal's FinalBitmap bounds its disk
			// cache by a configurable size.
			cacheFile = new File(cachePath, md5(uri));
			if (cacheFile.isFile()) {
				data = readFile(cacheFile);
			}
		}
		if (data == null) {
			data = loader.download(uri);
			if (data == null || data.length == 0) {
				return null;
			}
			if (cacheFile != null) {
				writeFile(cacheFile, data);
			}
		}
		return decode(data, width, height);
	}

	private static Bitmap decode(byte[] data, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private static byte[] readFile(File file) {
		try {
			return FinalHttp.readAll(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}

	private static void writeFile(File file, byte[] data) {
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(s.hashCode());
		}
	}

	/** Used when no Downloader is configured: http(s) through HttpURLConnection, else a local file path. */
	private static class DefaultDownloader implements Downloader {
		@Override
		public byte[] download(String urlString) {
			String s = urlString.trim();
			String lower = s.toLowerCase();
			if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
				File file = new File(lower.startsWith("file://") ? s.substring(7) : s);
				return file.isFile() ? readFile(file) : null;
			}
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(s).openConnection();
				conn.setConnectTimeout(15 * 1000);
				conn.setReadTimeout(15 * 1000);
				if (conn.getResponseCode() / 100 != 2) {
					return null;
				}
				return FinalHttp.readAll(conn.getInputStream());
			} catch (IOException e) {
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
