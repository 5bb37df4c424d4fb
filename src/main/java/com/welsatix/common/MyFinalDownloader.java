/*
 * Fetches raw bytes for the afinal bitmap loader from an http(s) URL, a file: URI or a plain path,
 * and returns null instead of throwing when nothing can be read. download is the single entry
 * point: it picks a route by prefix and hands off to getFromHttp or getFromFile, and both read the
 * whole body into memory. The static list dowanLoadFaileURL is shared by every instance and only
 * grows, so a URL whose request threw once is skipped for the rest of the process.
 * FlushedInputStream wraps a stream so that skip keeps going until the requested count or the end
 * of the stream.
 */
package com.welsatix.common;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.bitmap.download.Downloader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class MyFinalDownloader implements Downloader {

    private static final String TAG = MyFinalDownloader.class.getSimpleName();
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * Shared across all instances and threads. Entries are added only when getFromHttp throws and
     * are never removed. contains compares with exact string equality, so the same address with
     * different case or spacing counts as a new one.
     */
    public static List<String> dowanLoadFaileURL = new ArrayList<String>();

    /**
     * Loads the bytes behind the given address: an http(s) URL, a file: URI
     * or a plain file path.
     *
     * @param urlString The address of the data to load.
     * @return the loaded bytes, or null if nothing could be read.
     */
    @Override
    public byte[] download(String urlString) {
        byte[] data = null;

        if (urlString == null) {
            return null;
        }

        if (urlString.trim().toLowerCase().startsWith("http")) {
            data = getFromHttp(urlString);
        } else if (urlString.trim().toLowerCase().startsWith("file:")) {
            try {
                // Malformed URI text raises URISyntaxException, which is logged below. The file is
                // read only if it exists and is readable; otherwise data stays null.
                File file = new File(new URI(urlString));
                if (file.exists() && file.canRead()) {
                    data = getFromFile(file);
                }
            } catch (URISyntaxException e) {
                Log.e(TAG, "Error in read from file - " + urlString + " : " + e);
            }
        } else {
            // Anything else is treated as a plain file path, and a relative path resolves against
            // the process working directory.
            File file = new File(urlString);
            if (file.exists() && file.canRead()) {
                data = getFromFile(file);
            }
        }

        return data;
    }

    /**
     * Copies the file into memory 1024 bytes at a time. Any exception is logged and yields null.
     * The stream is closed in finally on both paths, and a failed close is ignored.
     */
    private byte[] getFromFile(File f) {
        if (f == null) {
            return null;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int len = 0;
            while ((len = fis.read(data)) != -1) {
                baos.write(data, 0, len);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "Error in read from file - " + f + " : " + e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {}
            }
        }
        return null;
    }

    /**
     * An input stream whose skip does not stop early when the wrapped stream's skip returns 0
     * before the real end.
     */
    public class FlushedInputStream extends FilterInputStream {

        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                // When the inner skip makes no progress, one byte is read to tell a stall from the
                // end: -1 ends the loop, and any other value counts as one skipped byte. For
                // example, with n=10, an inner skip of 4, then 0 followed by a successful read,
                // then 5 gives a total of 10.
                if (bytesSkipped == 0L) {
                    int b = read();
                    if (b < 0) {
                        break;
                    } else {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;

        }
    }

    /**
     * Download the content of a URL. URLs that failed once are not requested again.
     *
     * @param urlString The URL to fetch
     * @return the downloaded bytes, or null otherwise
     */
    private byte[] getFromHttp(String urlString) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        FlushedInputStream in = null;
        HttpClient httpClient = null;
        InputStream is = null;
        if (dowanLoadFaileURL.contains(urlString)) {
            Log.e(TAG, "没有图片的地址，不再请求第二次..... ");
        } else {
            try {
                URI uri = new URI(urlString);
                HttpGet httpGet = new HttpGet(uri);
                // Each call builds its own client with 10-second connect and read timeouts and
                // shuts it down in finally, which releases its connections.
                httpClient = new DefaultHttpClient();
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                        10 * 1000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                HttpEntity httpEntity = httpResponse.getEntity();
                ByteArrayOutputStream baos = null;
                // Only a 200 status with a non-null entity produces bytes. Any other status, or a
                // missing entity, falls through to return null without recording the URL, so it
                // will be requested again next time.
                if (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()) {
                    if (httpEntity != null) {
                        is = httpEntity.getContent();
                        baos = new ByteArrayOutputStream();
                        byte[] data = new byte[1024];
                        int len = 0;
                        while ((len = is.read(data)) != -1) {
                            baos.write(data, 0, len);
                        }
                        baos.close();
                        is.close();
                        return baos.toByteArray();
                    }
                }
            } catch (Exception e) {
                // Only thrown exceptions (bad URI, timeout, read error) put the URL on the list
                // that blocks later requests.
                dowanLoadFaileURL.add(urlString);
                Log.e(TAG, "Error in downloadBitmap - " + urlString + " : " + e);
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                } catch (final IOException e) {}
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (final IOException e) {}
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
        return null;
    }

}
