package com.zenmetix.cg.zjgzhcg.choosephoto.camera.utils;

import java.io.File;

/**
 * 删除文件和目录
 */
public class DeleteFileUtil {

    /**
     * Deletes one file; false when it is not a file or cannot be deleted.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes a directory with everything in it; false when it is not a directory or something
     * in it cannot be deleted.
     */
    public static boolean deleteDirectory(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.isDirectory()) {
            return false;
        }
        File[] files = dirFile.listFiles();
        if (files != null) {
            for (File f : files) {
                boolean ok = f.isDirectory() ? deleteDirectory(f.getAbsolutePath()) : deleteFile(f.getAbsolutePath());
                if (!ok) {
                    return false;
                }
            }
        }
        return dirFile.delete();
    }
}
