/*
 * Platform controller that holds singleton instances of nine feature modules, starts them in a
 * fixed order with fixed module ids, and stops them in that same order in destroy. initialize must
 * be called first, because startModule and copyPbresConf both read the static appContext.
 * startModule builds the modules' base path from the app files directory plus an optional
 * moduleConfPath. copyPbresConf copies a zip asset into the files directory, can wipe the folder
 * named by the file name's part before its first dot, then unpacks the zip through extractZip and
 * copyStream. Module queries are forwarded to PbAPIManagerImpl.
 */
package com.galrero.platform.internal;

import android.content.Context;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.generalmodule.PbGeneralModule;
import com.galrero.hqspeedunit.PbHQSpeedModule;
import com.galrero.hqunit.PbHQModule;
import com.galrero.informationmodule.PbInformationModule;
import com.galrero.pbselfstock.module.PbSelfStockModule;
import com.galrero.platform.PbPlatMainController;
import com.galrero.platform.api.PbAPIManagerImpl;
import com.galrero.platform.data.PbModuleCallbackImpl;
import com.galrero.platform.data.PbUICallbackInterface;
import com.galrero.tradeModule.PbTradeModule;
import com.galrero.tradespeedunit.PbTradeSpeedModule;
import com.galrero.updatemodule.PbUpdateModule;
import com.galrero.yuntzmodule.PbYunTZModule;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbPlatMainControllerImpl extends PbPlatMainController {
    /**
     * An empty value gives the modules the files directory itself. Set it through
     * setModuleConfPath before startModule, or it has no effect.
     */
    private String moduleConfPath = "";
    private final String moduleTag = "PbPlatMainControllerImpl";

    private PbInformationModule informationModule;
    private PbSelfStockModule selfStockModule;
    private PbHQModule hqModule;
    private PbHQSpeedModule hqSpeedModule;
    private PbTradeSpeedModule tradeSpeedModule;
    private PbTradeModule tradeModule;
    private PbUpdateModule updateModule;
    private PbYunTZModule yunTZModule;
    private PbGeneralModule generalModule;

    private PbUICallbackInterface dataCallback;
    /**
     * Static, so every controller instance shares it; it stays null until initialize runs.
     */
    private static Context appContext = null;

    /**
     * Replaced whole by setMapPbModuleObject and handed out live by the getter; this class itself
     * never adds entries.
     */
    private HashMap<String, Object> moduleObjects = new HashMap<String, Object>();

    /**
     * Every field comes from getInstance, so constructing the controller twice shares the same
     * module objects.
     */
    public PbPlatMainControllerImpl()  {
        informationModule = PbInformationModule.getInstance();
        selfStockModule = PbSelfStockModule.getInstance();
        hqModule = PbHQModule.getInstance();
        hqSpeedModule = PbHQSpeedModule.getInstance();
        tradeSpeedModule = PbTradeSpeedModule.getInstance();
        tradeModule = PbTradeModule.getInstance();
        updateModule = PbUpdateModule.getInstance();
        yunTZModule = PbYunTZModule.getInstance();
        generalModule = PbGeneralModule.getInstance();
    }

    @Override
    public void initialize(Context context) {
        PbPlatMainControllerImpl.appContext = context;
    }

    @Override
    public void startModule() {
        // Example: files dir "/data/files" with moduleConfPath "conf" gives "/data/files/conf".
        String appPath = "";
        if (moduleConfPath != null && !moduleConfPath.isEmpty()) {
            appPath = appContext.getFilesDir().getPath() + "/" + moduleConfPath;
        } else {
            appPath = appContext.getFilesDir().getPath();
        }

        // Each module is initialised and then started before the next one begins. The numbers
        // passed are the module ids, and each id is distinct.
        if (informationModule != null) {
            informationModule.init(appContext, 90004, appPath, PbAPIManagerImpl.getInstance(), PbModuleCallbackImpl.getInstance());
            informationModule.start();
        }

        if (selfStockModule != null) {
            // isRestart is false here; the selfstock module keeps it and hands it to its service
            // in start.
            selfStockModule.init(appContext, 90005, appPath, PbAPIManagerImpl.getInstance(), PbModuleCallbackImpl.getInstance(), false);
            selfStockModule.start();
        }

        if (hqSpeedModule != null) {
            hqSpeedModule.init(appPath, 90001, PbAPIManagerImpl.getInstance(), PbModuleCallbackImpl.getInstance(), "");
            hqSpeedModule.start();
        }

        if (hqModule != null) {
            hqModule.init(appPath, 90000, PbAPIManagerImpl.getInstance(), PbModuleCallbackImpl.getInstance(), "");
            hqModule.start();
        }

        if (tradeSpeedModule != null) {
            tradeSpeedModule.init(appPath, 90003, PbAPIManagerImpl.getInstance(), PbModuleCallbackImpl.getInstance(), "");
            tradeSpeedModule.start();
        }

        if (tradeModule != null) {
            tradeModule.init(appPath, 90002, PbAPIManagerImpl.getInstance(), PbModuleCallbackImpl.getInstance());
            tradeModule.start();
        }

        if (updateModule != null) {
            updateModule.init(appPath, 90006, PbAPIManagerImpl.getInstance(), PbModuleCallbackImpl.getInstance(), "");
            updateModule.start();
        }

        if (yunTZModule != null) {
            // Builds the config string {"setting":[{"datapath":<files dir>}]} for this module's
            // init.
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject cfgObject = new JSONObject();
            String crashPath = appContext.getFilesDir().getPath();
            if (crashPath == null) {
                crashPath = "";
            }
            cfgObject.put("datapath", crashPath);
            jsonArray.add(cfgObject);
            jsonObject.put("setting",jsonArray);
            String szJson = jsonObject.toJSONString();
            int iResult = yunTZModule.init(appPath, 90007, PbAPIManagerImpl.getInstance(), PbModuleCallbackImpl.getInstance(), szJson);

            // start is called only when init returns a non-negative result; both results are just
            // logged.
            if (iResult >= 0) {
                PbLog.d(moduleTag, "" + iResult);
                int result = yunTZModule.start();
                PbLog.d(moduleTag, "" + result);
            } else {
                PbLog.d(moduleTag, "" + iResult);
            }
        }

        if (generalModule != null) {
            generalModule.init(appPath, 90008, PbAPIManagerImpl.getInstance(), PbModuleCallbackImpl.getInstance(), "");
            generalModule.start();
        }
    }

    /**
     * Returns the total bytes copied, or -1 if a read, write or flush throws. Both buffered
     * wrappers are closed in the finally block, which also closes the streams passed in.
     */
    private int copyStream(final InputStream inputStream, final OutputStream outputStream) {
        byte[] buffer = new byte[8192];
        BufferedInputStream in = new BufferedInputStream(inputStream, 8192);
        int allReadBytes = 0;
        final BufferedOutputStream out = new BufferedOutputStream(outputStream, 8192);
        try {
            int readBytes = 0;
            while (true) {
                // Copies in 8192-byte chunks until end of stream; an I/O error stops the copy and
                // -1 is returned.
                readBytes = in.read(buffer, 0, 8192);
                if (readBytes == -1) {
                    break;
                }
                out.write(buffer, 0, readBytes);
                allReadBytes = allReadBytes + readBytes;
            }
            // flush sits inside the try, so a failure while writing out buffered bytes also yields
            // -1.
            out.flush();

        } catch (IOException e) {
            e.printStackTrace();
            allReadBytes = -1;
        } finally {

            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return allReadBytes;
    }

    /**
     * Unpacks each file entry under filesDir and returns the total uncompressed bytes written. Any
     * exception is printed and the method returns 0, the same value as an archive with no file
     * data; files already written before the failure stay on disk.
     */
    private long extractZip(File strfile, File filesDir) {
        long extractedSize = 0L;
        Enumeration<java.util.zip.ZipEntry> entries;
        ZipFile zip = null;
        try {
            zip = new ZipFile(strfile);
            getTotalSize(zip);

            entries = (Enumeration<java.util.zip.ZipEntry>) zip.entries();

            while (entries.hasMoreElements()) {
                java.util.zip.ZipEntry entry = entries.nextElement();
                // Directory entries are skipped; their folders are created through mkdirs on each
                // file's parent.
                if (entry.isDirectory()) {
                    continue;
                }

                String name = entry.getName();
                // A name containing "../" aborts the whole extraction through the generic catch.
                if ((null != name) && name.contains("../")) {
                    throw new Exception("A zip exception:path is invalid : ../ !");
                }

                // An existing file at this path is truncated and overwritten by the
                // FileOutputStream.
                File destination = new File(filesDir, name);
                if (!destination.getParentFile().exists()) {
                    destination.getParentFile().mkdirs();
                }
                if (destination.exists() && null != appContext) {
                }

                InputStream input = zip.getInputStream(entry);
                OutputStream output = new ProgressReportingOutputStream(
                        destination);

                int copiedBytes = copyStream(input, output);
                // After a failed copy, the partial file is deleted and an IOException is thrown,
                // which the catch below turns into a return of 0.
                if (copiedBytes < 0) {
                    output.close();
                    destination.delete();
                    throw new IOException("A zip exception:copy failed : " + name);
                }
                // Example: entries of 100 and 250 bytes give 350.
                extractedSize = extractedSize + copiedBytes;

                output.close();
            }

            return extractedSize;

        } catch (ZipException ze) {
            ze.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return of extractedSize.
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Sums the declared uncompressed sizes and skips entries whose size is unknown (-1).
     */
    private long getTotalSize(ZipFile zip) {
        long zipSize = 0L;
        Enumeration<java.util.zip.ZipEntry> entries = (Enumeration<java.util.zip.ZipEntry>) zip
                .entries();
        while (entries.hasMoreElements()) {
            java.util.zip.ZipEntry entry = entries.nextElement();
            if (entry.getSize() >= 0) {
                zipSize += entry.getSize();
            }
        }
        return zipSize;
    }

    /**
     * Forwards each write unchanged to FileOutputStream; nothing else is done per write.
     */
    private final class ProgressReportingOutputStream extends FileOutputStream {

        public ProgressReportingOutputStream(File file)
                throws FileNotFoundException {
            super(file);
        }

        @Override
        public void write(byte[] buffer, int byteOffset, int byteCount)
                throws IOException {
            super.write(buffer, byteOffset, byteCount);
        }
    }

    /**
     * Depth-first: children go before their directory, because File.delete fails on a non-empty
     * directory. A path that does not exist is left alone, and delete results are not checked.
     */
    private void deleteRecursively(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else {
                if (f.isDirectory()) {
                    File[] files = f.listFiles();
                    if (files != null && files.length != 0) {
                        for (File c : files) {
                            deleteRecursively(c);
                        }
                        f.delete();
                    } else {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Returns true only when extraction wrote more than 0 bytes. It returns false when the update
     * is skipped, and also when the copy or unzip fails.
     */
    @Override
    public boolean copyPbresConf(String szSourcePath, String szUrl, String szFileName, boolean isDeleteLast) {
        boolean result = false;
        try {
            boolean isUpdate = true;
            // skip the update only when the given url matches the source path
            if (szUrl != null && !szUrl.isEmpty() && szSourcePath != null) {
                // The match is case-insensitive; a null or empty szUrl or a null szSourcePath
                // always leads to an update.
                if (szSourcePath.compareToIgnoreCase(szUrl) == 0) {
                    isUpdate = false;
                }
            }

            if (isUpdate) {
                // The asset must be copied first, because extractZip reads the copy at
                // filesDir/szFileName.
                PbFileService.copyAssetFileToFiles(appContext, szFileName);

                String filePath = appContext.getFilesDir().getAbsolutePath();
                File textfile = new File(filePath + "/" + szFileName);
                File filesDir = new File(filePath);

                if (!filesDir.exists()) {
                    if (!filesDir.mkdirs()) {

                    }
                }
                try {
                    if (isDeleteLast && szFileName != null && !szFileName.isEmpty()) {
                        // Example: "pbres.zip" removes the folder "pbres" before unpacking; a name
                        // with no dot removes nothing.
                        int iFirstDotPos = szFileName.indexOf(".");
                        if (iFirstDotPos >= 0 && iFirstDotPos < szFileName.length()) {
                            String szFolderName = szFileName.substring(0, iFirstDotPos);
                            File dir = new File(filePath + "/" + szFolderName);
                            if (dir != null) {
                                deleteRecursively(dir);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                long result1 = extractZip(textfile, filesDir);
                if (result1 > 0) {
                    result = true;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Stops modules in the same order startModule started them, including yunTZModule even when
     * its init returned a negative result.
     */
    @Override
    public void destroy() {
        if (informationModule != null) {
            informationModule.stop();
        }
        if (selfStockModule != null) {
            selfStockModule.stop();
        }
        if (hqSpeedModule != null) {
            hqSpeedModule.stop();
        }
        if (hqModule != null) {
            hqModule.stop();
        }
        if (tradeSpeedModule != null) {
            tradeSpeedModule.stop();
        }
        if (tradeModule != null) {
            tradeModule.stop();
        }
        if (updateModule != null) {
            updateModule.stop();
        }
        if (yunTZModule != null) {
            yunTZModule.stop();
        }
        if (generalModule != null) {
            generalModule.stop();
        }
    }

    /**
     * Returns the live map, so callers' changes are seen by every other holder.
     */
    @Override
    public HashMap<String, Object> getMapPbModuleObject() {
        return moduleObjects;
    }

    public void setMapPbModuleObject(HashMap<String, Object> mapPbModuleObject) {
        moduleObjects = mapPbModuleObject;
    }

    /**
     * Null until registerDataCallBack is called; a later call replaces the earlier callback.
     */
    @Override
    public PbUICallbackInterface getPoboDataCallBack() {
        return dataCallback;
    }

    @Override
    public void registerDataCallBack(PbUICallbackInterface dataCallback) {
        this.dataCallback = dataCallback;
    }
    @Override
    public void setModuleConfPath(String szConfPath) {
        moduleConfPath = szConfPath;
    }

    /**
     * Accepts any index and param and does nothing with them.
     */
    @Override
    public void setModuleParam(int index, String param) {
    }

    /**
     * Result is whatever PbAPIManagerImpl.QueryModule returns for this name and function.
     */
    @Override
    public int queryModule(String strModuleName, int iFunction, Object moduleObject) {
        return PbAPIManagerImpl.getInstance().QueryModule(strModuleName, iFunction, moduleObject);
    }
}
