/*
 * Writes a file, or a directory tree, into a zip archive, recursing through directories. Entry
 * names are relative to the source's parent, so the archive root holds the source's own name.
 */
package com.norvilia.withme.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * For example "/sdcard/logs" gives the base "/sdcard/" and entries such as "logs/a.txt".
     * finish writes the zip's central directory before the stream closes.
     */
    public static void zipFile(String sourcePath, String targetPath) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(targetPath));
        File sourceFile = new File(sourcePath);
        String parentPath = sourceFile.getParent() == null ? "" : sourceFile.getParent() + File.separator;
        addToZip(parentPath, sourceFile.getName(), zipOutputStream);
        zipOutputStream.finish();
        zipOutputStream.close();
    }

    /**
     * sourcePath is the entry name and is joined to basePath to find the file on disk.
     */
    private static void addToZip(String basePath, String sourcePath, ZipOutputStream zipOutputStream) throws IOException {
        if (zipOutputStream != null) {
            File sourceFile = new File(basePath + sourcePath);
            if (sourceFile.isFile()) {
                ZipEntry zipEntry = new ZipEntry(sourcePath);
                FileInputStream fileInputStream = new FileInputStream(sourceFile);
                zipOutputStream.putNextEntry(zipEntry);
                // File data is copied in 100000-byte blocks into the current entry.
                byte[] buffer = new byte[100000];
                int length;
                while ((length = fileInputStream.read(buffer)) != -1) {
                    zipOutputStream.write(buffer, 0, length);
                }
                fileInputStream.close();
                zipOutputStream.closeEntry();
            } else {
                String fileList[] = sourceFile.list();
                // An empty directory still gets an entry, named with a trailing separator, so it
                // appears in the archive.
                if (fileList.length <= 0) {
                    ZipEntry zipEntry = new ZipEntry(sourcePath + File.separator);
                    zipOutputStream.putNextEntry(zipEntry);
                    zipOutputStream.closeEntry();
                }
                for (int i = 0; i < fileList.length; i++) {
                    // Each child's entry name extends the parent's, which keeps paths relative to
                    // the same base.
                    addToZip(basePath, sourcePath + File.separator + fileList[i], zipOutputStream);
                }
            }
        }
    }
}
