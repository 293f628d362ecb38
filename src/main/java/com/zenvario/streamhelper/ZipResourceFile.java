package com.zenvario.streamhelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip (the main OBB) whose entries are read as streams.
 */
public class ZipResourceFile {
    private final ZipFile zipFile;

    public ZipResourceFile(String zipPath) throws IOException {
        zipFile = new ZipFile(zipPath);
    }

    /**
     * The entry is read into memory, so reset() rewinds the stream to the entry's start, as Helper
     * needs before each skip.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zipFile.getEntry(assetPath);
        if (entry == null) {
            throw new FileNotFoundException(assetPath);
        }
        byte[] data = new byte[(int) entry.getSize()];
        try (DataInputStream in = new DataInputStream(zipFile.getInputStream(entry))) {
            in.readFully(data);
        }
        return new ByteArrayInputStream(data);
    }
}
