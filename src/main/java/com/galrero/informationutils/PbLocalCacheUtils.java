/*
 * Caches news bodies as private files in the app's files directory, one file per URL, with each
 * file name made by stripping path characters from the URL.
 */
package com.galrero.informationutils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PbLocalCacheUtils {
	private Context context;

	public PbLocalCacheUtils(Context context) {
		this.context = context;
	}

	/**
	 * 根据url请求本地缓存数据
	 * 
	 * @param url
	 * @return
	 */
	public String getNewsFromLocal(String url) {
		try {
			String fullFileName = "";
			String result = "";

			// Both patterns are single literal characters, so e.g. "a:b/c?d=1" becomes the name
			// "abc?d=1"; URLs that differ only in those characters share a file.
			String fileName = url.replaceAll(File.pathSeparator, "").replaceAll(File.separator, "");
			fullFileName = String.format("%s/%s", context.getFilesDir().getPath(), fileName);

			if (new File(fullFileName).exists()) {
				InputStreamReader reader = new InputStreamReader(context.openFileInput(fileName));
				BufferedReader bufferedReader = new BufferedReader(reader);
				String data = "";
				// readLine drops line terminators, so a multi-line body comes back joined into one
				// line.
				while ((data = bufferedReader.readLine()) != null)
					result += data;
				reader.close();
				return result;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 将数据写入本地缓存
	 * 
	 * @param url
	 * @param content
	 */
	public void putNewsToLocal(String url, String content) {
		try {
			String filename = url.replaceAll(File.pathSeparator, "").replaceAll(File.separator, "");
			if (!filename.isEmpty()) {
				// MODE_PRIVATE replaces any earlier file for the same URL; content is written in
				// the platform default charset.
				FileOutputStream fileOutputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
				fileOutputStream.write(content.getBytes());
				fileOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
