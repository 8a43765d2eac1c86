/*
 * Asset reading: a file from the app's assets and one from the main expansion zip placed in
 * the app's OBB folder; before that file exists, or for a path not in it, the answer is none.
 */
package com.prilevik.plugins.androidassetaccessor;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AndroidAssetAccessorTest {

    /** The host has no shared storage, so the expansion folder is put under the app's files. */
    public static class ObbActivity extends Activity {
        @Override
        public File getObbDir() {
            return new File(getFilesDir(), "obb");
        }
    }

    @Test
    public void readsAssetsAndObb() throws Exception {
        Activity activity = Robolectric.buildActivity(ObbActivity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        assertTrue(AndroidAssetAccessor.CheckFileExistsJar("readme.txt"));
        assertEquals("hello", new String(AndroidAssetAccessor.ReadAssetFromJar("readme.txt"), StandardCharsets.UTF_8).trim());
        assertFalse(AndroidAssetAccessor.CheckFileExistsJar("missing.txt"));
        assertNull(AndroidAssetAccessor.ReadAssetFromJar("missing.txt"));

        // No expansion file yet: nothing in it, and no crash.
        assertFalse(AndroidAssetAccessor.CheckFileExistsObb("levels/one.bin"));
        assertNull(AndroidAssetAccessor.ReadAssetFromObb("levels/one.bin"));

        byte[] data = "level data".getBytes(StandardCharsets.UTF_8);
        activity.getObbDir().mkdirs();
        File obb = new File(activity.getObbDir(), "main.1." + activity.getPackageName() + ".obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            ZipEntry entry = new ZipEntry("levels/one.bin");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(data.length);
            CRC32 crc = new CRC32();
            crc.update(data);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(data);
            zip.putNextEntry(new ZipEntry("levels/two.txt"));
            zip.write(data);
            zip.closeEntry();
        }
        assertTrue(AndroidAssetAccessor.CheckFileExistsObb("levels/one.bin"));
        assertFalse(AndroidAssetAccessor.CheckFileExistsObb("levels/none.bin"));
        assertArrayEquals(data, AndroidAssetAccessor.ReadAssetFromObb("levels/one.bin"));
        assertArrayEquals(data, AndroidAssetAccessor.ReadAssetFromObb("levels/two.txt"));
        assertNull(AndroidAssetAccessor.ReadAssetFromObb("levels/none.bin"));
    }
}
