package com.welsatix.constdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solnotor.android.utils.LG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the app keeps files. The image cache (downloaded images and camera shots) may be deleted
 * whole by "clear cache"; photos compressed for upload live elsewhere, because unsent sign-ups
 * keep their paths in the database.
 */
public class CacheM {

	/** Longest side, in pixels, of a photo compressed for upload. */
	private static final int UPLOAD_MAX_SIDE = 1280;
	private static final int UPLOAD_QUALITY = 80;

	/**
	 * The image cache directory, created if needed: on external storage when there is some (so
	 * the camera app can write its shot there), else in the app's own cache.
	 */
	public static String getImageCachePath(Context context) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		return dir(new File(base, "images")).getAbsolutePath();
	}

	/**
	 * Compresses the photo at srcPath for upload: scaled down to UPLOAD_MAX_SIDE on its longest
	 * side and saved as JPEG in the upload directory (outside the image cache). Returns the new
	 * file's path, or srcPath itself when it can't be decoded or written.
	 */
	public static String getCompressImagePath(Context context, String srcPath) {
		if (srcPath == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int side = Math.max(options.outWidth, options.outHeight);
		if (side <= 0) {
			return srcPath;
		}
		int sample = 1;
		while (side / (sample * 2) >= UPLOAD_MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return srcPath;
		}
		float scale = (float) UPLOAD_MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		File out = new File(getUploadPath(context), "upload_" + System.currentTimeMillis() + "_"
				+ new File(srcPath).getName().replaceAll("\\.[^.]*$", "") + ".jpg");
		boolean written = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			written = bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, fos);
			fos.close();
		} catch (IOException e) {
			LG.e(CacheM.class, "could not compress " + srcPath + ": " + e);
			written = false;
		} finally {
			bitmap.recycle();
		}
		if (!written) {
			out.delete();
			return srcPath;
		}
		return out.getAbsolutePath();
	}

	/** The directory of photos compressed for upload, created if needed. */
	private static File getUploadPath(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		return dir(new File(base, "upload"));
	}

	private static File dir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
