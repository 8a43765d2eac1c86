/*
 * Stand-in for the Play expansion-file zip library's reader: entries of one or more zips by path
 * (a later file overrides an earlier one), read with java.util.zip. An AssetFileDescriptor can be
 * given only for a stored (uncompressed) entry, as its bytes lie as they are inside the zip.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    private static final int LOCAL_HEADER_SIG = 0x04034b50;
    private static final int DESCRIPTOR_SIG = 0x08074b50;

    private static final class Entry {
        final File file;
        final ZipFile zip;
        final ZipEntry entry;
        final long dataOffset;

        Entry(File file, ZipFile zip, ZipEntry entry, long dataOffset) {
            this.file = file;
            this.zip = zip;
            this.entry = entry;
            this.dataOffset = dataOffset;
        }
    }

    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    void addPatchFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        ZipFile zip = new ZipFile(file);
        // Walks the local headers to learn where each entry's data starts.
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long pos = 0;
            while (pos + 30 <= raf.length()) {
                raf.seek(pos);
                if (readInt(raf) != LOCAL_HEADER_SIG) {
                    break;
                }
                raf.seek(pos + 6);
                int flags = readShort(raf);
                raf.seek(pos + 26);
                int nameLength = readShort(raf);
                int extraLength = readShort(raf);
                byte[] name = new byte[nameLength];
                raf.readFully(name);
                long dataOffset = pos + 30 + nameLength + extraLength;
                ZipEntry entry = zip.getEntry(new String(name, StandardCharsets.UTF_8));
                if (entry == null) {
                    break;
                }
                entries.put(entry.getName(), new Entry(file, zip, entry, dataOffset));
                pos = dataOffset + entry.getCompressedSize();
                if ((flags & 8) != 0) {
                    raf.seek(pos);
                    pos += readInt(raf) == DESCRIPTOR_SIG ? 16 : 12;
                }
            }
        } finally {
            raf.close();
        }
    }

    /** The entry's bytes as a descriptor, or null when the path is absent or the entry is compressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        Entry e = entries.get(assetPath);
        if (e == null || e.entry.getMethod() != ZipEntry.STORED) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(e.file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, e.dataOffset, e.entry.getSize());
        } catch (IOException ex) {
            return null;
        }
    }

    /** The entry's contents, or null when the path is absent. */
    public InputStream getInputStream(String assetPath) throws IOException {
        Entry e = entries.get(assetPath);
        return e == null ? null : e.zip.getInputStream(e.entry);
    }

    private static int readShort(RandomAccessFile raf) throws IOException {
        int b0 = raf.read();
        int b1 = raf.read();
        return b0 | (b1 << 8);
    }

    private static int readInt(RandomAccessFile raf) throws IOException {
        return readShort(raf) | (readShort(raf) << 16);
    }
}
