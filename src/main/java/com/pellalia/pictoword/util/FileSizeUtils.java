/*
 * Formats byte counts for display and sums the sizes of files under a directory tree.
 */
package com.pellalia.pictoword.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtils {

    /**
     * 转换文件大小
     */
    public static String formatFileSize(long fileSize) {
        // Units step at 1024, 1024² and 1024³ with two decimals; e.g. 1536 gives 1.50KB and 1000
        // gives 1000B.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize < 1024) {
            fileSizeString = fileSize + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 取得文件夹大小
     */
    public static long getDirectorySize(File file) {
        // Null, non-directory and unlistable inputs count as 0.
        long size = 0;
        if (file == null) {
            return size;
        }
        if (!file.isDirectory()) {
            return size;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return size;
        }
        for (File f : files) {
            if (f.isFile()) {
                size += f.length();
            } else if (f.isDirectory()) {
                // A subdirectory's own length() is added before the recursive sum of its contents.
                size += f.length();
                size += getDirectorySize(f);
            }
        }
        return size;
    }
}
