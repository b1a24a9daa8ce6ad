/*
 * Static logging helper: each level method writes to Logcat only while DEVELOPEMENT is on, and
 * then also hands the entry to a LogToFile instance if setLogToFile has built one and enableLog is
 * still true. saveLogToFiles is a separate path that appends a formatted entry to a monthly text
 * file on external storage, first pruning the log folder once its files pass maxBytes.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

public final class PbLog {

	private static final String TAG = "pobo-log";

	public static final String DEFAULT_TAG = "PbLog";

	/**
	 * 调试模式的开关
	 */
	public static boolean DEVELOPEMENT = false;

	/**
	 * Built at most once, by setLogToFile; stays null if its constructor throws, which keeps file
	 * output off even when enableLog is true.
	 */
	private static LogToFile mLoggerToFile;

	/**
	 * 日志导出到文件的开关，默认是关闭的。
	 */
	public static boolean enableLog = false;

	public static final String PB_MSGLOG_PATH = "/PbMobile/PbLog/";

	/**
	 * Pruning threshold for the summed size of regular files in the log folder: 1024*1024 bytes,
	 * i.e. 1 MiB.
	 */
	private static long maxBytes = 1024*1024;

	private PbLog()
	{

	}

	/**
	 * Builds a CRLF-separated block of date, file and message lines, starting with a line break so
	 * appended entries stay apart in the file.
	 */
	private static String formatEntry(String message) {
		Date datato = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		String dateString = formatter.format(datato);
		Throwable stack = new Throwable();
		StackTraceElement[] elems = stack.getStackTrace();
		String fileName = elems[0].getFileName();
		StringBuilder builder = new StringBuilder();
		builder.append("\r\n");
		builder = builder.append("date:" + dateString);
		builder = builder.append("\r\n");
		builder = builder.append("file:" + fileName);
		builder = builder.append("\r\n");
		builder = builder.append("msg:" + message);
		builder = builder.append("\r\n");
		return builder.toString();
	}

	// 删除最老的日志
	private static void deleteOldestLogs(File logFileDir) {
		long sum = 0;
		File[] originFiles = logFileDir.listFiles();
		if (originFiles != null) {
			for (File file : originFiles) {
				if (file.isFile()) {
					sum += file.length();
				}
			}
		}

		if (sum > maxBytes) {
			Comparator<File> byDate = new Comparator<File>() {
				public int compareFiles(File file1, File file2) {
					int result = 1;
					// Names follow the MM-yyyy.txt pattern from saveLogToFiles: removing "txt" and
					// splitting on "-" leaves the month at index 0 and the year at index 1, so the
					// year is compared first and the month breaks ties, putting the oldest file
					// first.
					String[] vaules1 = file1.getName().replace("txt", "").split("-");
					String[] vaules2 = file2.getName().replace("txt", "").split("-");
					if (!vaules1[1].equals(vaules2[1])) {
						result = vaules1[1].compareTo(vaules2[1]);
					} else if (!vaules1[0].equals(vaules2[0])) {
						result = vaules1[0].compareTo(vaules2[0]);
					}
					return result;
				}

				@Override
				public int compare(File object1, File object2) {
					return compareFiles(object1, object2);
				}
			};
			SortedSet<File> smap = new TreeSet<File>(byDate);
			smap.addAll(Arrays.asList(originFiles));
			Iterator<File> iterator = smap.iterator();
			int size = smap.size();
			int count = 0;
			while (iterator.hasNext()) {
				File logFile = iterator.next();
				
				if (logFile.delete()) {
					count++;
				}
				
				// Stops after size/3 successful deletions, e.g. 7 files stop after 2; with fewer
				// than 3 files size/3 is 0, so the loop deletes them all unless the first deletion
				// fails.
				if (count == size / 3) {//删除最老的1/3
					break;
				}
			}
		}
	}

	/**
	 * Logging for level: DEBUG, with TAG = DEFAULT_TAG。
	 */
	public static void d(String msg) {
		// Logcat output and file output are both gated on DEVELOPEMENT; enableLog on its own
		// writes nothing.
		if (DEVELOPEMENT) {
			Log.d(DEFAULT_TAG, msg);
			if (mLoggerToFile != null && enableLog) {
				mLoggerToFile.log(Log.DEBUG, DEFAULT_TAG, msg);
			}
		}
	}

	/**
	 * Logging for level: DEBUG。
	 */
	public static void d(String tag, String msg) {
		if (DEVELOPEMENT) {
			Log.d(tag, msg);
			if (mLoggerToFile != null && enableLog) {
				mLoggerToFile.log(Log.DEBUG, tag, msg);
			}
		}
	}

	/**
	 * Logging for level: ERROR, with TAG = DEFAULT_TAG。
	 */
	public static void e(String msg) {
		if (DEVELOPEMENT) {
			Log.e(DEFAULT_TAG, msg);
			if (mLoggerToFile != null && enableLog) {
				mLoggerToFile.log(Log.ERROR, DEFAULT_TAG, msg);
			}
		}
	}

	/**
	 * Logging for level: ERROR.
	 */
	public static void e(String tag, String msg) {
		if (DEVELOPEMENT) {
			Log.e(tag, msg);
			if (mLoggerToFile != null && enableLog) {
				mLoggerToFile.log(Log.ERROR, tag, msg);
			}
		}
	}

	/**
	 * Logging for level: INFO, with TAG = DEFAULT_TAG。
	 */
	public static void i(String msg) {
		if (DEVELOPEMENT) {
			Log.i(DEFAULT_TAG, msg);
			if (mLoggerToFile != null && enableLog) {
				mLoggerToFile.log(Log.INFO, DEFAULT_TAG, msg);
			}
		}
	}

	/**
	 * Logging for level: INFO。
	 */
	public static void i(String tag, String msg) {
		if (DEVELOPEMENT) {
			Log.i(tag, msg);
			if (mLoggerToFile != null && enableLog) {
				mLoggerToFile.log(Log.INFO, tag, msg);
			}
		}
	}

	public static void saveLogToFiles(String logInfo) throws IOException
	{
		String state = Environment.getExternalStorageState();
		// When external storage is not mounted, nothing is written and no exception is raised.
		if (Environment.MEDIA_MOUNTED.equals(state)) {// 存在SD卡
			String path = Environment.getExternalStorageDirectory().getPath() + PB_MSGLOG_PATH;
			File logFileDir = new File(path);
			if(!logFileDir.exists()){
				// Pruning is skipped on the call that creates the folder, since the folder starts
				// empty.
				logFileDir.mkdirs();//如果不存在就新建文件夹
			}else{
				deleteOldestLogs(logFileDir);//如果存在就删除最老的日志文件
			}
			String formatLogInfo = formatEntry(logInfo);//获取格式化后的日志
			SimpleDateFormat formatter = new SimpleDateFormat("MM-yyyy");
			// One file per month: every entry written in the same month is appended to the same
			// MM-yyyy.txt file.
			String filename = formatter.format(new Date()).concat(".txt");
			File logFile = new File(logFileDir, filename);
			// The true flag opens the file in append mode; an IOException from opening or writing
			// reaches the caller.
			FileOutputStream outputStream = new FileOutputStream(logFile,true);
			outputStream.write(formatLogInfo.getBytes());// 输出
			outputStream.close();
		}
	}

	public static void setLogCat(boolean debug) {
		DEVELOPEMENT = debug;
	}

	public static void setLogToFile(Context context, boolean debug) {
		// enableLog changes on every call, but the logger is built only on the first enabling
		// call; turning it off keeps the instance and only stops further file writes.
		enableLog = debug;
		if (enableLog && mLoggerToFile == null) {
			try {
				mLoggerToFile = new LogToFile(context);
			} catch (RuntimeException e) {
				Log.e(TAG, e.toString());
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 * Logging for level: VERBOSE, with TAG = DEFAULT_TAG。
	 */
	public static void v(String msg) {
		if (DEVELOPEMENT) {
			Log.v(DEFAULT_TAG, msg);
			if (mLoggerToFile != null && enableLog) {
				mLoggerToFile.log(Log.VERBOSE, DEFAULT_TAG, msg);
			}
		}
	}

	/**
	 * Logging for level: VERBOSE。
	 */
	public static void v(String tag, String msg) {
		if (DEVELOPEMENT) {
			Log.v(tag, msg);
			if (mLoggerToFile != null && enableLog) {
				mLoggerToFile.log(Log.VERBOSE, tag, msg);
			}
		}
	}

	/**
	 * Logging for level: WARN, with TAG = DEFAULT_TAG。
	 */
	public static void w(String msg) {
		if (DEVELOPEMENT) {
			Log.w(DEFAULT_TAG, msg);
			if (mLoggerToFile != null && enableLog) {
				mLoggerToFile.log(Log.WARN, DEFAULT_TAG, msg);
			}
		}
	}

	/**
	 * Logging for level: WARN。
	 */
	public static void w(String tag, String msg) {
		if (DEVELOPEMENT) {
			Log.w(tag, msg);
			if (mLoggerToFile != null && enableLog) {
				mLoggerToFile.log(Log.WARN, tag, msg);
			}
		}
	}
}
