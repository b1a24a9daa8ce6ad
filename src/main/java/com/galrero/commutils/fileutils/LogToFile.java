package com.galrero.commutils.fileutils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends PbLog entries to PbLog/log-yyyyMMdd.txt in the app's files folder.
 */
class LogToFile {

    private final Writer writer;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    LogToFile(Context context) throws IOException {
        File dir = new File(context.getFilesDir(), "PbLog");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = "log-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt";
        writer = new FileWriter(new File(dir, name), true);
    }

    synchronized void log(int priority, String tag, String msg) {
        char level = "VDIWE".charAt(Math.max(0, Math.min(4, priority - Log.VERBOSE)));
        try {
            writer.write(timeFormat.format(new Date()) + " " + level + "/" + tag + ": " + msg + "\n");
            writer.flush();
        } catch (IOException e) {
            Log.e("LogToFile", e.toString());
        }
    }
}
