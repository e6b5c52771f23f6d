/*
 * Deletes a single regular file, and does nothing when the argument is null, missing or a
 * directory.
 */
package com.welnoto.swipe.util;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {

    /**
     * 删除非空文件
     */
    public static void deleteFile(File file) {
        if (file != null) {
            if (!TextUtils.isEmpty(file.getAbsolutePath()) && file.exists() && !file.isDirectory()) {
                file.delete();
            }
        }
    }
}
