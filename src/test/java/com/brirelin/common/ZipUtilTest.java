/*
 * Exercises ZipUtil in three ways. It round-trips bytes through zipByteArray and unzipByteArray,
 * and expects an IOException for zipped bytes cut in half. It also unpacks a zip file into a
 * folder and refuses an entry whose path leads outside it.
 */
package com.brirelin.common;

import static org.junit.Assert.*;

import com.brirelin.common.utils.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deflatesAndInflatesBytes() throws Exception {
        byte[] data = "{\"version\":7,\"levels\":[1,2,3]}".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(data, ZipUtil.unzipByteArray(ZipUtil.zipByteArray(data)));
    }

    /**
     * The timeout turns a hang on truncated input into a test failure after five seconds.
     */
    @Test(timeout = 5000)
    public void refusesBytesCutShort() throws Exception {
        byte[] zipped = ZipUtil.zipByteArray("{\"version\":7,\"levels\":[1,2,3]}".getBytes(StandardCharsets.UTF_8));
        assertThrows(java.io.IOException.class, () -> ZipUtil.unzipByteArray(java.util.Arrays.copyOf(zipped, zipped.length / 2)));
    }

    @Test
    public void unzipsIntoTheTargetAndRefusesPathsOutsideIt() throws Exception {
        File zip = tmp.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name is nested, so unpacking must create the 1 subfolder.
            out.putNextEntry(new ZipEntry("1/info.json"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        File dir = tmp.newFolder("pack");
        ZipUtil.unZipZipFileToLocation(zip, dir);
        assertEquals("{}", new String(Files.readAllBytes(new File(dir, "1/info.json").toPath()), StandardCharsets.UTF_8));

        File evil = tmp.newFile("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
            // The entry's ../ would put the file next to pack, in the temporary root.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.closeEntry();
        }
        assertThrows(java.io.IOException.class, () -> ZipUtil.unZipZipFileToLocation(evil, dir));
        // Besides the exception, nothing may have been written to that outside path.
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }
}
