/*
 * Extracts a zip archive on an AsyncTask background thread into a target folder, then deletes the
 * archive in onPostExecute. extractZip turns each entry into a checked file under targetDir and
 * copies it with copyStream through ProgressReportingOutputStream, which publishes the running
 * byte count. I/O failures clear the success flag instead of propagating.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 用于解压缩的AsyncTask，通过publishProgress报告进度。 用法示例：  
 * <pre>
 * new PbZipExtractorTask(inPath, outPath, this, true).execute();</pre>
 * <p>
 * 解压完成后删除zip文件
 * 
 * 
 */
// 线程异步类
public class PbZipExtractorTask extends AsyncTask<Void, Integer, Long> {
	
	private final String logTag = "PbZipExtractorTask";
	private boolean success;
	private final File zipFile;
	private final File targetDir;
	private boolean overwrite;
	/**
	 * Running total across all entries, not per file, so progress climbs toward the total
	 * published at the start.
	 */
	private int extractedBytes = 0;

	private final Context context;

	public PbZipExtractorTask(String strainPath, String strOutPath,
			Context context, boolean bOverWrite) {
		zipFile = new File(strainPath);
		targetDir = new File(strOutPath);
		if (!targetDir.exists()) {
			if (!targetDir.mkdirs()) {
				Log.e(logTag, "Failed to make directories:"
						+ targetDir.getAbsolutePath());
			}
		}
		this.context = context;
		this.overwrite = bOverWrite;
		success = true;
	}

	/**
	 * 将流从InputStream拷贝到OutputStream，拷贝结束后关闭两个流。
	 * 
	 * @param input 源流
	 * @param output 目标流
	 * @return 拷贝的字节数
	 */
	private int copyStream(InputStream input, OutputStream output) {
		int nSize = 8 * 1024;
		byte[] buffer = new byte[nSize];
		BufferedInputStream bis = new BufferedInputStream(input, nSize);
		BufferedOutputStream bos = new BufferedOutputStream(output, nSize);
		int count = 0;
		try {
			while (true) {
				int readCount = bis.read(buffer, 0, nSize);
				// read returns -1 at end of stream; count holds the bytes copied so far, which is
				// also what a failed copy returns.
				if (readCount == -1) {
					break;
				}
				bos.write(buffer, 0, readCount);
				count += readCount;
			}
			bos.flush();
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	private long extractZip() {
		long nExtractedLength = 0;
		long extractedSize = 0;
		ZipFile zip = null;

		try {
			zip = new ZipFile(zipFile);
			extractedSize = totalEntrySize(zip);
			// Sent once as two values, current 0 and the summed uncompressed size; later calls
			// from the output stream send one value.
			publishProgress(0, (int) extractedSize);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String entryName = entry.getName();
				if (entry.isDirectory()) {
					continue;
				}
				// An entry name containing "../" throws a plain Exception that ends the loop;
				// files extracted before it remain.
				if (entryName != null && entryName.contains("../")) {// path is invalid !
					throw new Exception("A zip exception:" + "path is invalid : ../ !");
				}
				// An entry path containing NCDB is cut to start there, e.g. "data/x/NCDB/a.dat"
				// becomes "NCDB/a.dat", dropping the leading folders.
				int nBeginIndex = entryName.indexOf("NCDB", 0);
				if (nBeginIndex >= 0) {
					entryName = entryName.substring(nBeginIndex);
				}
				File target = new File(targetDir, entryName);
				String targetDirPath = targetDir.getCanonicalPath();
				// Canonical paths resolve links and leftover dot segments; the added separator
				// keeps a sibling such as out2 from passing as inside out.
				if (!target.getCanonicalPath().startsWith(targetDirPath + File.separator)) {
					throw new Exception("A zip exception:" + "path is outside the target directory : " + entryName);
				}
				if (!target.getParentFile().exists()) {
					Log.e(logTag,"make="+target.getParentFile().getAbsolutePath());
					target.getParentFile().mkdirs();
				}
				if (target.exists()) {
					if (context != null) {
						if (!overwrite) {
							
						}
					}
				}
				// FileOutputStream truncates an existing target, so an existing file gets
				// replaced.
				ProgressReportingOutputStream progressReportingOutputStream = new ProgressReportingOutputStream(
						target);
				InputStream inputStream = zip.getInputStream(entry);
				nExtractedLength += copyStream(inputStream,
						progressReportingOutputStream);
				progressReportingOutputStream.close();
			}
		} catch (ZipException e) {
			success = false;
			e.printStackTrace();
		} catch (IOException e) {
			success = false;
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return nExtractedLength;
	}

	private long totalEntrySize(ZipFile file) {
		long result = 0;
		for (Enumeration<? extends ZipEntry> entries = file.entries(); entries
				.hasMoreElements();) {
			ZipEntry entry = entries.nextElement();
			// getSize returns -1 when the size is unknown, so such entries add nothing to the
			// total.
			if (entry.getSize() >= 0) {
				result += entry.getSize();
			}
		}
		return result;
	}

	@Override
	protected Long doInBackground(Void... params) {
		return extractZip();
	}

	@Override
	protected void onPostExecute(Long aLong) {
		// Runs on the UI thread after the background work and removes the archive whether or not
		// extraction succeeded.
		if (zipFile.exists()) {
			zipFile.delete();// delete zip
		}
		if (!success) {
			// extract failed
		}
	}

	private final class ProgressReportingOutputStream extends FileOutputStream {

		public ProgressReportingOutputStream(File file)
				throws FileNotFoundException {
			super(file);
		}

		@Override
		public void write(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
			super.write(buffer, byteOffset, byteCount);
			// The BufferedOutputStream in copyStream calls this per flushed chunk of up to 8 KiB,
			// so progress comes in chunks rather than per byte.
			extractedBytes += byteCount;
			publishProgress(extractedBytes);
		}
	}

}
