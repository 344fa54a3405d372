/*
 * Deletes files from a path string: deleteFile handles only regular files, deleteDirectory removes
 * a whole tree, and a null path gives false.
 */
package com.wellara.trivia.util;

import java.io.File;

/**
 * 文件删除
 */
public class FileUtils {

    /**
     * 删除文件夹及其下的全部内容
     */
    public static boolean deleteDirectory(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Children are deleted depth first and their results are ignored; only the top item's deletion
     * is returned. A plain file has no children and is deleted directly.
     */
    private static boolean deleteRecursively(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
