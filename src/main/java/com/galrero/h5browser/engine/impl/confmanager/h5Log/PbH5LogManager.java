/*
 * Keeps one native log file, PbLog/Pbh5NativeLog under the app's files folder, and runs every
 * read, append and delete of it as a task on a single background thread. That executor runs tasks
 * one at a time in the order they were submitted. So a read sees all writes queued before it, and
 * trimming after an append never overlaps another access. writeLog and deleteLog return at once,
 * while readLog blocks its caller until the read task finishes. Dropping the oldest bytes keeps
 * the file at no more than 2097152 bytes.
 */
package com.galrero.h5browser.engine.impl.confmanager.h5Log;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PbH5LogManager {
    /**
     * A single worker thread that serializes all access to the log file.
     */
    private final ExecutorService executor;
    private static volatile PbH5LogManager instance = null;

    private PbH5LogManager() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static PbH5LogManager getInstance() {
        PbH5LogManager manager = instance;
        if (manager == null) {
            synchronized (PbH5LogManager.class) {
                manager = instance;
                if (manager == null) {
                    instance = manager = new PbH5LogManager();
                }
            }
        }
        return manager;
    }

    /**
     * Waits on the future, so the caller blocks behind any pending writes. Returns null when the
     * file doesn't exist, when reading fails, or when waiting is interrupted or the task throws.
     */
    public String readLog(){
        Future<String> submit = executor.submit(new ReadingFuture());
        String result = null;
        try {
            result = submit.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void writeLog(String content) {

        // Content over 2097152 characters is dropped without notice. Shorter content is queued.
        // Its UTF-8 size can still go over the byte limit, and then trimFile keeps only its tail.
        if (content.length() <= 2097152L) {
            executor.execute(new WritingRunnable(content));
        }
    }

    private static class ReadingFuture implements Callable {

        private final String logDir = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath().concat("/").concat("PbLog");

        @Override
        public Object call() throws Exception {
            return readContent();
        }

        /**
         * Runs on the caller's thread when readLog builds the task, so the folder exists before
         * the read is queued.
         */
        public ReadingFuture() {
            File local = new File(logDir);
            if (!local.exists())
                local.mkdirs();
        }

        public String readContent() throws Exception {
            String result = null;
            BufferedInputStream reader = null;
            ByteArrayOutputStream tempOut = null;
            String path = logDir.concat("/").concat("Pbh5NativeLog");
            File file = new File(path);

            if (file.exists()) {

                try {
                    // 按字节读取 以便按utf-8完整解码
                    reader = new BufferedInputStream(new FileInputStream(file));

                    tempOut = new ByteArrayOutputStream();

                    int temp = reader.read();

                    while (temp != -1) {
                        tempOut.write(temp);
                        temp = reader.read();
                    }

                    result = new String(tempOut.toByteArray(), "utf-8");

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    PbH5Utils.closeStream(reader,tempOut);
                }
            }
            return result;
        }
    }

    /**
     * Queued like writes, so appends submitted earlier are written first and then removed, and
     * later appends start a new file.
     */
    public void deleteLog(){
        executor.execute((new RemoveFileRunnable()));
    }

    private static class RemoveFileRunnable implements Runnable {

        @Override
        public void run() {

            String path = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath().concat("/").concat("PbLog").concat("/").concat("Pbh5NativeLog");

            File file = new File(path);

            if (file.exists()) {
                file.delete();
            }
        }
    }


    private static class WritingRunnable implements Runnable {

        private final String logDir = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath().concat("/").concat("PbLog");

        private String content;

        public WritingRunnable(String content) {

            // The folder is created on the caller's thread here, before run appends to the file.
            File local = new File(logDir);

            if (!local.exists())
                local.mkdirs();

            try {
                this.content = new String(content.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {

            BufferedOutputStream outBuffer = null;

            String path = logDir.concat("/").concat("Pbh5NativeLog");

            File file = new File(path);

            try {
                // Opens in append mode, so entries pile up until trimFile or deleteLog runs. The
                // buffer is flushed before trimming so that file.length() includes the new
                // content.
                outBuffer = new BufferedOutputStream(new FileOutputStream(file,true));

                outBuffer.write(content.getBytes("utf-8"));

                outBuffer.flush();

                trimFile(file);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                PbH5Utils.closeStream(outBuffer);
            }
        }

        /**
         * Keeps the newest 2097152 bytes. A 2097200-byte file skips its first 48 bytes, buffers
         * the rest in memory, and is rewritten with just those bytes.
         */
        private void trimFile(File file) {

            if (file != null && file.length() > 2097152L) {

                ByteArrayOutputStream memoryCacheStream = null;
                BufferedInputStream inputbuffer = null;
                BufferedOutputStream outputStream = null;

                try {
                    memoryCacheStream = new ByteArrayOutputStream();

                    inputbuffer = new BufferedInputStream(new FileInputStream(file));

                    inputbuffer.skip(file.length()-2097152L);

                    int temp = inputbuffer.read();

                    while (temp != -1){
                        memoryCacheStream.write(temp);
                        temp = inputbuffer.read();
                    }

                    // The whole tail is buffered before the delete because the same file is then
                    // reopened for writing from the start.
                    file.delete();

                    outputStream = new BufferedOutputStream(new FileOutputStream(file));

                    memoryCacheStream.writeTo(outputStream);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    PbH5Utils.closeStream(inputbuffer,memoryCacheStream,outputStream);
                }
            }
        }
    }
}
