/*
 * Records microphone audio to AMR-NB files through one shared MediaRecorder held by a lazily
 * created singleton. startRecord picks a storage folder, names the file with a random UUID and
 * keeps its path in lastRecordPath, which getLastRecord and cancelRecord later use. A recording
 * must be ended with stopRecord to keep its file. cancelRecord deletes it, and so does calling
 * startRecord again while a recording is still running. clearRecord removes the whole recording
 * folder.
 */
package com.galrero.h5browser.engine.impl.audiorecordermanager;

import android.Manifest;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;

import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class PbRecorderManager {
    private static volatile PbRecorderManager instance = null;

    /**
     * The context is taken from PbGlobalData when the instance is built, so that global data must
     * already hold a context before getInstance is first called.
     */
    private final Context context = PbGlobalData.getInstance().getContext();
    private MediaRecorder recorder;
    private String lastRecordPath;

    private PbRecorderManager(){}

    /**
     * Double-checked locking: the volatile field is read into a local outside the lock and read
     * again inside it, so only one instance is created even if several threads race on the first
     * call.
     */
    public static PbRecorderManager getInstance()
    {
        PbRecorderManager manager = instance;
        if (manager == null)
            synchronized (PbRecorderManager.class) {
                manager = instance;
                if (manager == null) {
                    instance = manager = new PbRecorderManager();
                }
            }
        return manager;
    }
    /**
     * Returns 0 when recording has started, -2 when RECORD_AUDIO isn't granted
     * (checkSelfPermission returns 0 for granted), and -1 when prepare fails with an IOException.
     */
    public int startRecord(){
        int result = 0;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != 0) {
            result = -2;
        } else {
            // A recorder that is still set means the last recording was never stopped. It is
            // cancelled first, which also deletes that unfinished file, so only one recording runs
            // at a time.
            if (recorder != null) {
                try {
                    cancelRecord();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                recorder = null;
            }
            recorder = new MediaRecorder();
            String fileName = createFileName();
            String basePath;
            // External storage is used only while it is mounted; otherwise the app's internal
            // files folder is used. clearRecord repeats this choice, so it clears whichever
            // location is current when it runs.
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PbRecorder";
            } else {
                basePath = context.getFilesDir().getAbsolutePath() + "/PbRecorder";
            }
            File dirFile = new File(basePath);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            lastRecordPath = basePath + "/" + fileName;
            // MediaRecorder needs this order: audio source, then output format, then encoder and
            // output file, all before prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(lastRecordPath);
            try {
                recorder.prepare();
                recorder.start();
                result = 0;
            } catch (IOException e) {
                e.printStackTrace();
                result = -1;
            }
        }

        return result;
    }

    /**
     * Stops and releases the recorder and deletes the last file; returns -1 and keeps the file when
     * stop throws.
     */
    public int cancelRecord(){
        try{
            if (recorder != null) {
                recorder.stop();
                recorder.release();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            return -1;
        }
        recorder = null;
        if (lastRecordPath != null) {
            removeRecord(lastRecordPath);
        }
        return 0;
    }

    /**
     * Keeps the file at lastRecordPath. With no active recording, recorder is null, so the call to
     * stop throws, lands in the catch and gives -1. A failing stop also gives -1, after the
     * recorder has been released.
     */
    public int stopRecord(){
        int result = 0;
        try {
            recorder.stop();
            recorder.release();
            recorder = null;
        } catch (Exception e) {
            e.printStackTrace();
            if (recorder != null) {
                recorder.release();
            }
            recorder = null;
            result = -1;
        }
        return result;
    }

    /**
     * startRecord must have set lastRecordPath before this runs. Returns null when that file has
     * since been deleted, for example by cancelRecord or clearRecord.
     */
    public String getLastRecord(){
        File file = new File(lastRecordPath);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public boolean removeRecord(String filePath) {
        boolean result = false;
        File file = new File(filePath);
        if (file.exists()) {
            result = file.delete();
        }
        return result;
    }

    /**
     * Deletes every entry in the folder and then the folder itself. A subfolder that isn't empty
     * is not removed, and then the folder stays too.
     */
    public void clearRecord() {
        String basePath;
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PbRecorder";
        } else {
            basePath = context.getFilesDir().getAbsolutePath() + "/PbRecorder";
        }
        File dirFile = new File(basePath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            for(String item : dirFile.list()) {
                new File(basePath, item).delete();
            }
            dirFile.delete();
        }
    }

    /**
     * A random UUID keeps names from colliding between recordings stored in the same folder.
     */
    private String createFileName() {
        return UUID.randomUUID().toString() + ".amr";
    }
}
