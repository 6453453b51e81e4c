/*
 * Checks that a story zip placed in the app data folder unpacks into the folder whose name
 * AppState derives from the zip's file name, the folder the screens read a story's files from.
 */
package com.zenrato.photovideomaker.lyricalvideo.CommonClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.zenrato.photovideomaker.lyricalvideo.widget.ZipHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {

    @Test
    public void templateZipUnzipsIntoTheFolderTheScreensLookIn() throws Exception {
        // The data folder must end with a separator, because the expected path below appends the
        // folder name to it without adding one.
        String dataDir = AppState.getDataDir(RuntimeEnvironment.getApplication());
        assertTrue(dataDir.endsWith(File.separator));
        File zip = new File(dataDir, "story1.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("python.json"));
            out.write("{}".getBytes());
            out.closeEntry();
        }
        // ZipHelper.unzip gets only the zip path, so it picks the target folder itself; the
        // assertion ties that choice to getFolderName.
        ZipHelper.unzip(zip.getPath());
        assertTrue(new File(dataDir + AppState.getFolderName(zip.getName()) + File.separator + "python.json").isFile());
        // For example, story1.zip maps to story1, so python.json is expected at dataDir + story1 +
        // separator + python.json.
        assertEquals("story1", AppState.getFolderName("story1.zip"));
    }
}
