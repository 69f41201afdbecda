/*
 * Checks for and creates directories, and appends UTF-8 text lines to files.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 日志文件读写
 */
public class FileUtils {

    public static boolean isExistDir(String dir) {
        return new File(dir).isDirectory();
    }

    public static boolean createMemory(Context context, String dir) {
        File file = new File(dir);
        // Returns true if the directory already exists or mkdirs created it together with its
        // parents, and false if creation fails.
        return file.isDirectory() || file.mkdirs();
    }

    /**
     * 追加一行到文件末尾
     */
    public static void write(File file, String line) throws IOException {
        // Append mode creates a missing file, but a missing parent directory raises an
        // IOException.
        OutputStream out = new FileOutputStream(file, true);
        try {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
