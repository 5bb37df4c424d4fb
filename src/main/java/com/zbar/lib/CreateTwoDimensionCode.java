/*
 * Encodes text as a QR code bitmap with black modules on white, using a UTF-8 character set and a
 * one-module margin.
 */
package com.zbar.lib;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class CreateTwoDimensionCode {

	/**
	 * 把文字编码成 w x h 的黑白二维码图片; 空内容抛 WriterException(调用方只捕获它)
	 */
	public static Bitmap Create2DCode(String text, int w, int h) throws WriterException {
		// Empty or null text is reported as the same checked WriterException the encoder throws.
		if (text == null || text.length() == 0) {
			throw new WriterException("二维码内容为空");
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		// The matrix can be larger than w x h when the code needs more modules, so the loops and
		// the bitmap take the matrix's own size.
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row by row, at index y * width + x, and every pixel is fully
				// opaque.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
