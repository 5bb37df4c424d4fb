// Stand-in for the afinal image downloader interface: what FinalBitmap uses to fetch the bytes behind an address; not the vendor's code.
package net.tsz.afinal.bitmap.download;

public interface Downloader {

	/**
	 * @return the bytes behind urlString, or null when nothing could be read
	 */
	byte[] download(String urlString);
}
