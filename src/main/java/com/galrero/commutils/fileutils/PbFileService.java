/*
 * Reads and writes files in the app's private files directory, copies bundled assets into it, and
 * offers small byte-array helpers. Static methods take a Context on each call. Instance methods
 * use the Context given to the constructor and reach files through openFileInput/openFileOutput,
 * or by joining a path onto getFilesDir. openFile and closeFile share the outputStream field, so
 * each openFile should be matched by closeFile before the next one. Most methods print or log
 * failures and return a fallback such as null, false, -1, -2 or an empty string; saveDataToFile
 * rethrows them instead.
 */
package com.galrero.commutils.fileutils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;

import org.apache.http.util.EncodingUtils;

public class PbFileService {
    public final static String ENTER = "\n";
    private Context context;
	/**
	 * Raw stream from the latest openFile call, closed by closeFile; a second openFile replaces it
	 * without closing the earlier one.
	 */
	private FileOutputStream outputStream;
    public final static String UTF8 = "UTF-8";
	
	public PbFileService(Context context) {  
        this.context = context;
    }

	/**
	 * A null argument is skipped and an IOException from close is swallowed, so finally blocks can
	 * pass streams that were never opened.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// Ignore
			}
		}
	}

	/**
	 * 递归复制assets中的所有文件，到/data/data/xxxxx/files
	 * @param context
	 * @param path "/"写在右边
	 * @throws IOException
	 */
	public static void copyAssetDirToFiles(Context context, String path) throws IOException {
		// 创建本地目录
		File dir = new File(context.getFilesDir() + "/" + path);
		// mkdir creates only the last level; this works because each recursion level creates its
		// parent directory before any child is copied into it.
		if (!dir.exists())
			dir.mkdir();
		// Entries are classified by listing them: one with children is recursed into as a
		// directory, and one with none is copied as a file, so an empty asset directory also goes
		// to copyAssetFileToFiles.
		AssetManager assetManager = context.getAssets();
		// 获取本地目录下一级所有目录以及文件名
		String[] fileNames = assetManager.list(path);
		// 循环遍历目录
		for (String fileName : fileNames) {
			// 获取当前的资源路径,例如：/games/luxing,身为Java开发者,请自动忽略File.separator问题
			String source = path + "/" + fileName;
			// 获取当前资源路径下一级目录
			String[] fileNames2 = assetManager.list(source);
			// 如果还有目录,递归调用
			if (fileNames2.length != 0)
				copyAssetDirToFiles(context, source);
			else
				// 如果没有目录了，则执行文件复制
				copyAssetFileToFiles(context, source);
		}
	}

	/**
	 * 复制assets中的单个文件，到/data/data/xxxxx/files
	 * @param path 以文件路径传入，比如：a/b.obj
	 * @throws IOException
	 */
	public static void copyAssetFileToFiles(Context context, String path) throws IOException {
		// Both streams start as null so the finally block can close whichever ones were actually
		// opened.
		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		// 获取AssetManager
		AssetManager assetManager = context.getAssets();

		// 获取文件输入流，并放到缓冲区
		try {
			in = new BufferedInputStream(assetManager.open(path));

			// 创建本地文件
			File file = new File(context.getFilesDir() + "/" + path);
			// createNewFile leaves an existing file in place, and the FileOutputStream below
			// truncates it, so earlier contents are overwritten; the parent directory must already
			// exist.
			file.createNewFile();
			// 获取文件输出流，并放到缓冲区
			out = new BufferedOutputStream(new FileOutputStream(file));

			// Copies in chunks and writes only the c bytes read. A 20000-byte asset is read as
			// 8192, 8192 and 3616 bytes.
			byte[] bt = new byte[8192];
			int c;
			// 循环输出
			while ((c = in.read(bt)) != -1)
				out.write(bt, 0, c);
		} catch (Exception e) {
			// The failure is only printed, so the caller gets no sign that the copy failed.
			e.printStackTrace();
		} finally {
			// 释放文件流资源
			close(in);
			close(out);
		}
	}
	
	/**
	 * Returns null when the file is missing (size -1), is empty, or cannot be deserialized. The
	 * size check avoids building an ObjectInputStream on an empty file, which would fail while
	 * reading the stream header.
	 */
	public static Object readObject(Context context, Object obj, String fileName) {
		Object object = null;
		if (new PbFileService(context.getApplicationContext()).getFileSize(fileName) > 0) {
			try {
				FileInputStream fileInputStream = context.openFileInput(fileName);
				ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
				object = objectInputStream.readObject();
				fileInputStream.close();
				objectInputStream.close();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return object;
	}
	
	/**
	 * Replaces the file with the serialized object. Returns false on any IOException, including
	 * NotSerializableException when the object cannot be serialized.
	 */
	public static Boolean saveObject(Context context, Object object, String fileName) {
		try {
			FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(object);
			fileOutputStream.close();
			objectOutputStream.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * mode goes straight to openFileOutput, for example MODE_PRIVATE to overwrite or MODE_APPEND
	 * to add. Returns null if the file cannot be opened; the local variable shadows the field.
	 */
	public DataOutputStream openFile(String fileName, int mode) {
		DataOutputStream outputStream = null;
		try {			
			this.outputStream = context.openFileOutput(fileName, mode);
			outputStream = new DataOutputStream(this.outputStream);
		} catch (FileNotFoundException e) {
			PbLog.e("PbFileService____", "openFile Error! -- FileNotFoundException");
		}
		return outputStream;
	}
	
	/**
	 * A null stream does nothing. Otherwise the wrapper is flushed and closed, then the raw stream
	 * saved by openFile is closed.
	 */
	public void closeFile(DataOutputStream stream) {
		if (null != stream) {
			try {
				stream.flush();
				stream.close();
				if (null != this.outputStream) {
					this.outputStream.close();
				}
			} catch (FileNotFoundException e) {
				PbLog.e("PbFileService____", "closeFile Error! -- FileNotFoundException");
			} catch (IOException e) {
				PbLog.e("PbFileService____", "closeFile Error! -- IOException");
			}
		}
	}
	
	/**
	 * A length larger than content.length throws IndexOutOfBoundsException, which is not caught
	 * here.
	 */
	public void writeFile(DataOutputStream stream, byte[] content, int length) {		
		if (null != stream) {
			try {
				stream.write(content, 0, length);
			} catch (IOException e) {
				PbLog.e("PbFileService____", "writeFile Error! -- IOException");
			}
		}		
	}
	
	public boolean deleteFile(String fileName) {
		return context.deleteFile(fileName);
	}
	
	/**
	 * available() on a freshly opened local file gives its full size. The result is -1 for a
	 * missing file and -2 for a read error.
	 */
	public int getFileSize(String fileName) {
		FileInputStream fileInputStream = null;
		int iDataSize = -1;
		try {			
			fileInputStream = context.openFileInput(fileName);
			iDataSize = fileInputStream.available();
		} catch (FileNotFoundException e) {
			return -1;
		} catch (IOException e) {
			return -2;
		}
		return iDataSize;
	}
	
	public int readFile(String fileName, byte[] byteArray) {
		final int BUFFER_SIZE = 1024;
		FileInputStream fileInputStream = null;
		int iDataSize = 0;
		try {			
			fileInputStream = context.openFileInput(fileName);
			byte[] data = new byte[BUFFER_SIZE];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();	
			// Counts every byte read. A 3000-byte file is read as 1024, 1024 and 952 bytes, so
			// iDataSize is 3000; with a 2048-byte array it is then cut to 2048.
			while (true) {
	          int amount = fileInputStream.read(data);
	          if (amount == -1)
	              break;
	          bos.write(data, 0, amount);
	          iDataSize +=amount;
	        }
	        bos.close();
	        // As much of the file as byteArray holds is copied into it after it is cleared. The return
	        // value is the byte count copied, or -1 for a missing file and -2 for a read error.
	        iDataSize = Math.min(iDataSize, byteArray.length);
	        memcpy(byteArray, bos.toByteArray(), iDataSize);
		} catch (FileNotFoundException e) {
			iDataSize = -1;
			PbLog.e("PbFileService____", "readFile Error! -- FileNotFoundException");
		} catch (IOException e) {
			iDataSize = -2;
			PbLog.e("PbFileService____", "readFile Error! -- IOException");
		}
		return iDataSize;
	}

    /**
     * Buffers the whole stream in memory, then replaces the file through saveToFile. bRet reflects
     * only the reading step, because saveToFile logs its own errors. The caller keeps the stream
     * and must close it.
     */
    public boolean copyFile(InputStream resource, String filename) {
        boolean bRet = false;
        try {
            byte[] data = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while (true) {
                int amount = resource.read(data);
                if (amount == -1)
                    break;
                bos.write(data, 0, amount);
            }
            bos.close();
            int nSize = bos.size();
            saveToFile(filename, bos.toByteArray(), nSize);
            bRet = true;
        } catch (IOException ex) {

        }
        return bRet;

    }

	/**
	 * Overwrites the file, since append is false.
	 */
	public static void saveDataToFile(final File f, final String data) {
		saveDataToFile(f, data, false);
	}
	/**
	 * Synchronized on the class, so calls from different threads run one at a time. A null data
	 * throws before the try block. The text is encoded with the platform default charset and
	 * decoded as UTF-8, and the writer also uses the default charset. Creating the file needs an
	 * existing parent directory.
	 */
	public static synchronized void saveDataToFile(final File f, final String data, final boolean append) {
		 OutputStreamWriter out = null;
		 String outStr = EncodingUtils.getString(data.getBytes(), UTF8);
		 FileOutputStream fs = null;
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			 fs = new FileOutputStream(f, append);
			 out = new OutputStreamWriter(fs);
			out.append(outStr);
			out.flush();
		 } catch (Exception e) {
			 throw new RuntimeException(e);
		 } finally {
			// Closing fs before out loses nothing, because out was already flushed.
			close(fs);
			close(out);
		 }
	}
	
	/**
	 * MODE_PRIVATE replaces the whole file with byteArray[0..length-1].
	 */
	public void saveToFile(String fileName, byte[] byteArray, int length) {
		try {
			FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			dataOutputStream.write(byteArray, 0, length);
			dataOutputStream.flush();
			dataOutputStream.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			PbLog.e("PbFileService____", "saveToFile Error! -- FileNotFoundException");
		} catch (IOException e) {
			PbLog.e("PbFileService____", "saveToFile Error! -- IOException");
		}
	}
	
	/**
	 * Writes length bytes starting at Offset. With Offset 4 and length 10, it writes
	 * byteArray[4..13].
	 */
	public void saveToFile(String fileName, byte[] byteArray, int Offset, int length) {
		try {
			FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			dataOutputStream.write(byteArray, Offset, length);
			dataOutputStream.flush();
			dataOutputStream.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			PbLog.e("PbFileService____", "saveToFile Error! -- FileNotFoundException");
		} catch (IOException e) {
			PbLog.e("PbFileService____", "saveToFile Error! -- IOException");
		}
	}
	
	/**
	 * MODE_APPEND adds bytes to the end of the file and creates the file if it is missing.
	 */
	public void saveToFileAppend(String fileName, byte[] byteArray, int length) {
		try {
			FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_APPEND);
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			dataOutputStream.write(byteArray, 0, length);
			dataOutputStream.flush();
			dataOutputStream.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			PbLog.e("PbFileService____", "saveToFile Error! -- FileNotFoundException");
		} catch (IOException e) {
			PbLog.e("PbFileService____", "saveToFile Error! -- IOException");
		}
	}

	/**
	 * mkdirs also creates missing parent directories; its result is ignored.
	 */
	public static void makeDir(String filesPath) {
		File f = new File(filesPath);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	public static String getInternalPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * 获取SD卡目录
	 * @return
	 */
	public static File getSDCardDirectory() {
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * byte数组深拷贝
	 * @param target
	 * @param source
	 * @param length
	 */
	public static void memcpy(byte[] target, byte[] source, int length) {
		// target is zeroed first, so bytes past length end up as 0. A target of size 5 and source
		// {1,2,3} with length 3 give {1,2,3,0,0}. length must not exceed either array's size.
		memset(target);
		for (int i = 0; i < length; i++) {
			target[i] = source[i];
		}
	}
	
	/**
	 * 十六进制全拷0操作
	 * @param a
	 */
	public static void memset(byte[] a) {
		memset(a, 0, a.length);
	}
	
	/**
	 * 从第nStartBit位开始设置iLen个元素为0
	 * @param a
	 * @param nStartBit
	 * @param iLen
	 */
	public static void memset(byte[] a, int nStartBit, int iLen) {
		// The count is clamped so writing stops at the end of the array. With a.length 10,
		// nStartBit 8 and iLen 5, nSize is 2, so only indexes 8 and 9 are zeroed.
		int nSize = Math.min(a.length - nStartBit, iLen);
		for (int nCount = 0;nCount < nSize;nCount++) {
			a[nStartBit + nCount] = 0;
		}
	}

	/**
	 * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8. Any exception
	 * leaves the result as "".
	 */
	public String readFileFromPath(String path) {
		String result = "";
		try {
			File file = new File(path);
			InputStream in = new FileInputStream(file);
			int length = in.available();
			byte [] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, UTF8);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns "" if the asset cannot be opened or read.
	 */
	public static String getFromAssets(Context context, String fileName){
        String Result = "";
        try { 
                InputStream in = context.getResources().getAssets().open(fileName);
                int length = in.available();
                byte [] buffer = new byte[length];
                in.read(buffer);
                Result = EncodingUtils.getString(buffer, UTF8);
                in.close();
        } catch (Exception e) { 
                e.printStackTrace();
        }
        
		return Result;
	}
	
	/**
	 * Same as readFileFromPath, but path is relative to the app files directory.
	 */
	public String readFileWithPath(String path) {
		String result = "";
		String mPth = context.getFilesDir().getAbsolutePath() + "/" +path;
		try {
			File file = new File(mPth);
			InputStream in = new FileInputStream(file);
			int length = in.available();
			byte [] buffer = new byte[length];
			in.read(buffer);
			result = EncodingUtils.getString(buffer, UTF8);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Null or empty content leaves the file untouched; otherwise the file is overwritten, and its
	 * parent directory must exist.
	 */
	public void saveFileWithPath(String path, String content) {
		if (null == content || content.isEmpty()) {
			return;
		}
		
		String mPth = context.getFilesDir().getAbsolutePath() + "/" +path;
		
		try {
			File file = new File(mPth);
			FileOutputStream outputStream = new FileOutputStream(file);
			DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
			// The UTF-8 bytes only decide whether to write; the bytes written come from
			// content.getBytes() in the default charset.
			byte[] arrayByte = EncodingUtils.getBytes(content, UTF8);
			if (null != arrayByte && arrayByte.length > 0) {
				dataOutputStream.write(content.getBytes());
			}
			dataOutputStream.flush();
			dataOutputStream.close();
			outputStream.close();
		} catch (FileNotFoundException e) {
			PbLog.e("PbFileService____", "saveFileWithPath Error! -- FileNotFoundException");
		} catch (IOException e) {
			PbLog.e("PbFileService____", "saveFileWithPath Error! -- IOException");
		}
	}

}
