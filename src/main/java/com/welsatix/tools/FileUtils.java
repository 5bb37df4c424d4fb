package com.welsatix.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class FileUtils {

	/**
	 * copy a raw resource into a file in the app's databases directory<br/>
	 * like this
	 * copyFile(this,R.raw.data,"data.db",0)
	 * 
	 * @param context
	 * @param sourcefileid
	 *            sourcefile id is in R.raw
	 * @param destfile
	 *            target file name
	 * @param model
	 *            position in the target file to start writing at
	 * @return
	 */
	public static boolean copyFile(Context context, int sourcefileid, String destfile, int model) {
		boolean finish = false;
		// An empty or null name only logs and returns false. No directory or file is touched.
		if (TextUtils.isEmpty(destfile)) {
			Log.e("result", "copyFile filename can not be null !");
		} else {
			String path = context.getDatabasePath(destfile).getParent() + "/";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			String allname = path + destfile;
			InputStream is = null;
			RandomAccessFile raf = null;
			try {
				is = context.getResources().openRawResource(sourcefileid);
				raf = new RandomAccessFile(allname, "rw");
				// Writing begins at byte offset model. Mode "rw" does not truncate by itself, so
				// the file is cut at the end of the written data once the copy is done.
				raf.seek(model);
				int len = 0;
				byte[] buffer = new byte[1024];
				// read returns -1 at end of stream. The loop also stops on a 0-byte read.
				while ((len = is.read(buffer)) > 0) {
					raf.write(buffer, 0, len);
				}
				raf.setLength(raf.getFilePointer());
				// true is set only after every chunk has been written. Any IOException leaves it
				// false.
				finish = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				finish = false;
			} catch (IOException e) {
				e.printStackTrace();
				finish = false;
			} finally {
				try {
					if (raf != null) {
						raf.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return finish;
	}

	/**
	 * copy from a file to other path
	 * 
	 * @param fromfilename
	 * @param toDirPath
	 * @param append
	 * @return
	 */
	public static boolean copyFile(String fromfilename, String toDirPath, boolean append) {
		boolean finish = false;
		// Either name empty or null logs and returns false. A missing source is handled the same
		// way below.
		if (TextUtils.isEmpty(fromfilename) || TextUtils.isEmpty(toDirPath)) {
			Log.e("result", "copyFile filename can not be null !");
		} else {
			File file = new File(fromfilename);
			if (!file.exists()) {
				Log.e("result", "fromfile bot exist !");
			} else {
				File tfile = new File(toDirPath);
				if (!tfile.exists()) {
					tfile.mkdirs();
				}
				FileInputStream ins = null;
				FileOutputStream os = null;
				FileChannel in = null;
				FileChannel out = null;
				try {
					ins = new FileInputStream(file);
					in = ins.getChannel();
					// With append true, bytes are added after the target's existing content
					// instead of replacing it.
					os = new FileOutputStream(tfile.isDirectory() ? new File(tfile, file.getName()) : tfile, append);
					out = os.getChannel();
					// Copies from position 0 for the source size as it is at this moment.
					in.transferTo(0, in.size(), out);
					finish = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					finish = false;
				} catch (IOException e) {
					e.printStackTrace();
					finish = false;
				} finally {
					try {
						if (out != null) {
							out.close();
						}
						if (in != null) {
							in.close();
						}
						if (os != null) {
							os.close();
						}
						if (ins != null) {
							ins.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return finish;
	}
}
