package com.solnotor.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Bitmap loading for thumbnails. */
public class BitmapUtils {

	/** Longest side, in pixels, that readBitMap aims for. */
	private static final int MAX_SIDE = 400;

	/**
	 * Decodes a local image file down-sampled (by a power of two) to about MAX_SIDE pixels on its
	 * longest side, in RGB_565, so thumbnails can be decoded on the UI thread. Null when the file
	 * is missing or not an image.
	 */
	public static Bitmap readBitMap(String filePath) {
		if (filePath == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int side = Math.max(options.outWidth, options.outHeight);
		if (side <= 0) {
			return null;
		}
		int sample = 1;
		while (side / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
