// Stand-in backend for the app's servers (not the real server): the pictures its replies name, drawn in
// memory as small solid-colour PNGs whose colour comes from the file name.
package stubs.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class PlaceholderImage {
	private PlaceholderImage() {
	}

	/** Ads ("ad_...") are 16:9 banners, everything else a square. */
	static byte[] png(String name) {
		boolean banner = name.startsWith("ad_");
		int w = banner ? 320 : 120;
		int h = banner ? 180 : 120;
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
