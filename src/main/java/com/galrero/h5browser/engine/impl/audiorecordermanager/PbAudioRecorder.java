/*
 * Records mono 16-bit PCM from the microphone into WAV files inside a PbRecorder folder, through
 * one lazily created instance. Create must come first: it builds the AudioRecord, attaches any
 * available noise, echo and gain effects to its session, opens a new UUID-named file and writes a
 * 44-byte header whose size fields are zero. start runs a RecordThread that copies buffers into
 * that file until the recording flag drops, and pause and resume toggle a flag the thread reads.
 * close stops the thread, writes the real sizes into the header and releases the recorder and
 * effects, while cancelRecord, removeRecord and the constructor's folder sweep delete files.
 */
package com.galrero.h5browser.engine.impl.audiorecordermanager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class PbAudioRecorder {
    private static volatile PbAudioRecorder instance = null;

    private RecordThread recordThread = null;
    private final String recordDir;
    private AcousticEchoCanceler echoCanceler = null;
    private NoiseSuppressor noiseSuppressor = null;
    private AutomaticGainControl gainControl = null;
    private final RandomAccessFile unusedFile = null;
    private BufferedOutputStream outputStream;
    private AudioRecord audioRecord = null;
    private int bufferSize;
    private int audioSessionId = 0;
    /**
     * Volatile because RecordThread polls it while finishRecording clears it from the caller's
     * thread.
     */
    private volatile boolean recording = false;
    /**
     * Read by the capture loop on every pass, so a change from pause or resume takes effect on the
     * next iteration.
     */
    private volatile boolean paused;
    private String filePath;

    private PbAudioRecorder() {
        this.recordThread = null;

        Context context = PbGlobalData.getInstance().getContext();
        String storageDir;
        String state = Environment.getExternalStorageState();
        // External storage is used only when it is mounted; otherwise the app's internal files
        // directory is used, and recordDir stays fixed for the life of the instance.
        if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PbRecorder";
        } else {
            storageDir = context.getFilesDir().getAbsolutePath() + "/PbRecorder";
        }
        this.recordDir = storageDir;

        File storageDirFile = new File(this.recordDir);

        if (!storageDirFile.exists()) {
            storageDirFile.mkdirs();
        }

        // Runs once, when the instance is built, so every file already in the folder is deleted,
        // including recordings whose paths were handed out earlier.
        clearRecordDir();
    }

    public static PbAudioRecorder getInstance() {
        PbAudioRecorder instance = PbAudioRecorder.instance;
        if (instance == null) {
            synchronized (PbAudioRecorder.class) {
                instance = PbAudioRecorder.instance;
                if (instance == null) {
                    PbAudioRecorder.instance = instance = new PbAudioRecorder();
                }
            }
        }

        return instance;
    }

    public int Create(int sampleRate) {
        // Twice the platform minimum; for example, a 1920-byte minimum gives 3840 bytes. The same
        // size is used for the thread's read array.
        this.bufferSize = AudioRecord.getMinBufferSize(sampleRate, CHANNEL_IN_MONO, ENCODING_PCM_16BIT) * 2;
        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, CHANNEL_IN_MONO, ENCODING_PCM_16BIT, this.bufferSize);
        // The session id stays 0 below API 16, which also skips every audio effect below.
        if (Build.VERSION.SDK_INT >= 16) {
            this.audioSessionId = this.audioRecord.getAudioSessionId();
        }

        // Noise suppression, echo cancellation and gain control need a valid audio session
        if (this.audioSessionId != 0 && Build.VERSION.SDK_INT >= 16) {
            if (NoiseSuppressor.isAvailable()) {
                // Any effect left from an earlier Create is released before a new one is attached
                // to the new session.
                if (noiseSuppressor != null) {
                    noiseSuppressor.release();
                    noiseSuppressor = null;
                }
                noiseSuppressor = NoiseSuppressor.create(this.audioSessionId);
                if (noiseSuppressor != null) {
                    noiseSuppressor.setEnabled(true);
                }
            }
            if (AcousticEchoCanceler.isAvailable()) {
                if (echoCanceler != null) {
                    echoCanceler.release();
                    echoCanceler = null;
                }
                echoCanceler = AcousticEchoCanceler.create(this.audioSessionId);
                if (echoCanceler != null) {
                    echoCanceler.setEnabled(true);
                } else {
                    echoCanceler = null;
                }
            }

            if (AutomaticGainControl.isAvailable()) {
                if (gainControl != null) {
                    gainControl.release();
                    gainControl = null;
                }
                gainControl = AutomaticGainControl.create(this.audioSessionId);

                if (gainControl != null) {
                    gainControl.setEnabled(true);
                }
            }
        }

        try {
            this.filePath = "";
            this.outputStream = null;
            // filePath is set before the stream is opened, so after a failed open it still names a
            // file that was never created and outputStream stays null, which makes start return
            // -1.
            this.filePath = this.recordDir + "/" + generateFileName();
            this.outputStream = new BufferedOutputStream(new FileOutputStream(this.filePath));
            // headerSampleRate is static and is read by writeWavHeader, so it has to be set before
            // the header is written; it keeps the last Create's rate afterwards.
            headerSampleRate = sampleRate;
            writeDefaultWavHeader(outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns the session id, or 0 when none was obtained; a failure to open the file does not
        // show in this value.
        return this.audioSessionId;
    }

    /**
     * Returns -1 when Create has not been called, could not open its file, or close released the
     * recorder; otherwise starts a new capture thread and returns 0.
     */
    public int start() {
        int rtn = -1;
        if (this.audioRecord != null && this.outputStream != null) {
            // Set before the thread starts, so the loop condition is already true on its first
            // check.
            this.recording = true;
            this.recordThread = new RecordThread();
            this.recordThread.start();
            rtn = 0;
        }
        return rtn;
    }

    private class RecordThread extends Thread {
        @Override
        public void run() {
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            Thread.currentThread().setName("AudioSourceMicr");

            try {
                // startRecording sits inside the outer try, so if it throws, the stream is closed
                // and nothing is written.
                audioRecord.startRecording();
                // Holds the class-wide lock for the whole capture loop, so a second RecordThread
                // started before this one ends waits here until recording is cleared.
                synchronized (PbAudioRecorder.class) {
                    long wroteChunks = 0;
                    byte[] bs = new byte[bufferSize];
                    while (recording && !Thread.currentThread().isInterrupted()) {
                        // While paused, the loop keeps spinning without reading, so paused time
                        // adds no bytes to the file.
                        if (!paused) {
                            try {
                                int read = audioRecord.read(bs, 0, bs.length);
                                // Writes only the count that read returned; a negative error code
                                // makes write throw, which the inner catch logs before the loop
                                // continues.
                                outputStream.write(bs, 0, read);
                                wroteChunks += read;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                PbH5Utils.closeStream(outputStream);
            }
        }
    }

    private void finishRecording() {
        // Does nothing unless a capture thread was started and is still flagged as recording, so
        // calling close before start, or a second time, leaves the header untouched.
        if (this.recording && (this.recordThread != null)) {
            this.recording = false;
            try {
                // Waits at most 5 seconds for the loop to see the cleared flag and leave the lock;
                // the recorder is stopped after the join returns or times out.
                this.recordThread.join(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.recordThread = null;
            if (this.audioRecord != null) {
                this.audioRecord.stop();
            }

            RandomAccessFile wav2 = null;
            try {
                // The size is taken from the file on disk, so the buffered bytes are written first.
                PbH5Utils.closeStream(this.outputStream);
                wav2 = new RandomAccessFile(this.filePath, "rw");
                // The header sizes are derived from the file's length on disk, which is why the
                // stream is closed first.
                patchWavSizes(wav2, new File(filePath));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                PbH5Utils.closeStream(wav2, this.outputStream);
            }
        }

        if (unusedFile != null) {
            patchWavSizes(unusedFile, new File(this.filePath));
        }
    }

    /**
     * 关闭录音设备
     *
     * @return 0
     */
    public int close() {
        // finishRecording runs before release, so the capture thread has been told to stop and the
        // header is patched while the recorder still exists.
        finishRecording();

        if (this.audioRecord != null) {
            this.audioRecord.release();
            this.audioRecord = null;
            // Resetting the session id makes GetAudioSessionId report 0 until the next Create.
            this.audioSessionId = 0;
        }

        if (this.echoCanceler != null) {
            this.echoCanceler.setEnabled(false);
            this.echoCanceler.release();
            this.echoCanceler = null;
        }

        if (this.noiseSuppressor != null) {
            this.noiseSuppressor.setEnabled(false);
            this.noiseSuppressor.release();
            this.noiseSuppressor = null;
        }

        if (this.gainControl != null)
        {
            this.gainControl.setEnabled(false);
            this.gainControl.release();
            this.gainControl = null;
        }

        // Always returns 0; header or release problems are only logged.
        return 0;
    }

    /**
     * 取消录音
     *
     * @return 0: 已删除录音文件, -1: 路径为空或删除失败, -2: 录音文件不存在
     */
    public int cancelRecord() {
        int rtn = -1;
        // close runs first, so the file is finalized and its stream closed before the delete is
        // attempted.
        close();
        if (!TextUtils.isEmpty(this.filePath)) {
            File recorderFile = new File(this.filePath);
            if (recorderFile.exists()) {
                if (recorderFile.delete()) {
                    rtn = 0;
                }
            } else {
                rtn = -2;
            }
        }

        // filePath is not cleared, so getLastRecordPath still returns the path of a deleted
        // recording afterwards.
        return rtn;
    }

    public String getLastRecordPath() {
        // filePath is null before the first Create, and that case is returned as "".
        if (TextUtils.isEmpty(this.filePath)) {
            return "";
        }

        return this.filePath;
    }

    /**
     * 获取AudioSessionId
     *
     * @return AudioSessionId
     */
    public int GetAudioSessionId() {
        return this.audioSessionId;
    }

    public boolean removeRecord(String filePath) {
        File file = new File(filePath);
        // Deletes only files whose canonical parent is the recording folder; for example,
        // recordDir + "/../x.wav" resolves outside it and is kept.
        return isRecordFile(file) && file.exists() && file.delete();
    }

    /**
     * Whether the file lies in the recording folder, after links and ".." in its path are resolved.
     */
    public boolean isRecordFile(File file) {
        try {
            // Only the direct parent is compared, so a file inside a subfolder of recordDir does
            // not count.
            return new File(this.recordDir).getCanonicalPath().equals(file.getCanonicalFile().getParent());
        } catch (IOException e) {
            return false;
        }
    }

    public void pause() {
        // Only the capture loop reads this flag; the AudioRecord keeps running while paused.
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    private static final int UNKNOWN_SIZE          = 0;

    /**
     * These equal the platform's AudioFormat.CHANNEL_IN_MONO and ENCODING_PCM_16BIT values; they
     * are passed both to AudioRecord and to the header switches below.
     */
    private static final short CHANNEL_IN_MONO = 0x10;
    private static final short ENCODING_PCM_16BIT = 2;

    /**
     * The default rate the header declares until Create supplies the rate it was given.
     */
    private static final int SAMPLE_RATE = 44100;

    private static int headerSampleRate = SAMPLE_RATE;

    private String generateFileName() {
        return UUID.randomUUID().toString() + ".wav";
    }

    private void attenuateSamples(byte[] bs, int i, int count) {
        for (int j = 0; j < count; j++) bs[j + i] = (byte) (bs[j + i] >> 2);
    }

    private static void writeWavHeader(OutputStream outputStream, short channel, short bit)
            throws IOException {
        // fmt fields after the format tag: channels, sample rate, byte rate and block align, then
        // bits; for mono 16-bit at 44100 Hz, byte rate = 44100*1*2 = 88200 and block align = 2.
        ByteBuffer header = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN)
                .putShort(channel)
                .putInt(headerSampleRate)
                .putInt(headerSampleRate * channel * (bit / 8))
                .putShort((short) (channel * (bit / 8)))
                .putShort(bit);

        // The header is 44 bytes: RIFF tag, RIFF size placeholder, WAVE, fmt tag, fmt length 16,
        // PCM format tag 1, the 14 bytes built above, data tag and data size placeholder. The two
        // placeholders sit at offsets 4 and 40, where patchWavSizes writes later.
        byte[] wavHeader = {'R', 'I', 'F', 'F', UNKNOWN_SIZE, UNKNOWN_SIZE, UNKNOWN_SIZE, UNKNOWN_SIZE, 'W', 'A', 'V', 'E', 'f', 'm', 't', ' ', (byte) 0x10, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x01, (byte) 0x00, header.get(0), header.get(1), header.get(2), header.get(3), header.get(4), header.get(5), header.get(6), header.get(7), header.get(8), header.get(9), header.get(10), header.get(11), header.get(12),
                header.get(13), 'd', 'a', 't', 'a', UNKNOWN_SIZE, UNKNOWN_SIZE, UNKNOWN_SIZE, UNKNOWN_SIZE};

        outputStream.write(wavHeader);
        outputStream.flush();
    }

    private static void writeDefaultWavHeader(OutputStream outputStream) throws IOException {
        short mChannels = 0;
        // Turns the mask into 1 channel and the encoding into 16 bits, which gives a block align
        // of 2 bytes per sample.
        switch ((int) CHANNEL_IN_MONO) {
            case AudioFormat.CHANNEL_IN_MONO:
                mChannels = 1;
                break;
            case AudioFormat.CHANNEL_IN_STEREO:
                mChannels = 2;
                break;
            default:
                throw new IllegalArgumentException("Unacceptable channel mask");
        }
        short mBitsPerSample = 0;
        switch (ENCODING_PCM_16BIT) {
            case AudioFormat.ENCODING_PCM_8BIT:
                mBitsPerSample = 8;
                break;
            case AudioFormat.ENCODING_PCM_16BIT:
                mBitsPerSample = 16;
                break;
            default:
                throw new IllegalArgumentException("Unacceptable encoding");
        }
        writeWavHeader(outputStream, mChannels, mBitsPerSample);
    }

    private static void patchWavSizes(RandomAccessFile output, File file) {
        // Offset 4 gets the file length minus 8 and offset 40 gets the length minus 44. For
        // example, one second at 44100 Hz mono 16-bit is 88200 data bytes in an 88244-byte file,
        // giving 88236 and 88200.
        ByteBuffer length = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                .putInt((int) (file.length() - 8))
                .putInt((int) (file.length() - 44));

        byte[] lengthBuffer = length.array();
        try {
            output.seek(4L);
            output.write(lengthBuffer, 0, 4);
            output.seek(40L);
            output.write(lengthBuffer, 4, 4);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void clearRecordDir() {
        File storageDirFile = new File(this.recordDir);

        if (storageDirFile.exists()) {
            String[] files = storageDirFile.list();
            // list returns null when the path is not a readable directory, and then nothing is
            // deleted.
            if (files == null) {
                return;
            }
            // File.delete removes files and only empty subdirectories, and its result is ignored,
            // so any entry that cannot be deleted stays in the folder.
            for (String s : files) {
                File file = new File(recordDir, s);
                file.delete();
            }
        }
    }
}
