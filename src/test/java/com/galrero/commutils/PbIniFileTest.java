/*
 * Builds a small configuration zip in the app's files folder, unpacks it with PbZipExtractorTask,
 * then reads its INI entries through PbIniFile by section and key, covering defaults for absent
 * keys and a second file in another encoding. A second test stores a short file through
 * PbFileService and reads it back into a smaller buffer. The INI reads rely on the extraction
 * having finished first.
 */
package com.galrero.commutils;

import android.app.Application;
import android.content.Context;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbZipExtractorTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

/** Start-up: the configuration zip is unpacked into the files folder and its INI files read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the base layer builds and runs without the app's UI
public class PbIniFileTest {

    @Test
    public void unpackedConfigIsReadBySectionAndKey() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getFilesDir(), "pbres.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("pbres/public/conf/PbCommConfig.ini"));
        // The leading semicolon line, the CRLF endings and the spaces around the first equals sign
        // check that comment lines are skipped and that keys and values come back trimmed.
        out.write(("; cloud settings\r\n[verify]\r\ncloudVer_url = http://127.0.0.1/certify\r\ncloudVerType=2\r\n"
                + "[app]\r\nname=\u884c\u60c5\r\n").getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("pbres/public/conf/1000.ini"));
        // This entry is written as GBK with bare newlines, unlike the UTF-8 entry above, so the
        // section lookup below only matches if the reader decodes GBK.
        out.write("[\u56fd\u5185\u671f\u8d27\u4e3b\u529b]\n1=1000,600000\n".getBytes("GBK"));
        out.close();
        // Blocks for up to ten seconds on the task's result, so every read below sees the unpacked
        // files; a slower extraction throws a TimeoutException and fails the test.
        new PbZipExtractorTask(zip.getPath(), app.getFilesDir().getPath(), app, true).execute().get(10, TimeUnit.SECONDS);

        PbIniFile ini = new PbIniFile();
        ini.setFilePathAndName(app, "pbres/public/conf/PbCommConfig.ini");
        assertEquals("http://127.0.0.1/certify", ini.ReadString("verify", "cloudVer_url", ""));
        assertEquals(2, ini.ReadInt("verify", "cloudVerType", 0));
        assertEquals("\u884c\u60c5", ini.ReadString("app", "name", ""));
        assertEquals(7, ini.ReadInt("verify", "missing", 7));
        // The key exists only under verify, so asking another section for it must give the
        // default.
        assertEquals("", ini.ReadString("trade", "cloudVer_url", ""));

        ini.setFilePathAndName(app, "pbres/public/conf/1000.ini");
        assertEquals("1000,600000", ini.ReadString("\u56fd\u5185\u671f\u8d27\u4e3b\u529b", "1", ""));
        // The form without a section still finds key 1 in this file.
        assertEquals("1000,600000", ini.ReadString("1", ""));
    }

    @Test
    public void storedFileLongerThanTheBufferFillsTheBuffer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PbFileService files = new PbFileService(app);
        // Seven is the byte length of the UTF-8 text, so the whole text is stored.
        files.saveToFile("selfstock.dat", "{\"a\":1}".getBytes("UTF-8"), 7);
        byte[] buffer = new byte[4];

        // The read stops at the buffer's four bytes and returns that count, so the buffer holds
        // the text's first four bytes.
        assertEquals(4, files.readFile("selfstock.dat", buffer));
        assertEquals("{\"a\"", new String(buffer, "UTF-8"));
    }
}
