package com.evratia.util;

import java.io.File;
import java.io.IOException;

/**
 * Static helpers for files.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Makes a file relative to the working directory when it lies inside it; other files are
     * returned unchanged.
     *
     * @param canonical compare canonical paths instead of absolute ones
     */
    public static File makeRelative(File file, boolean canonical) {
        File base = new File(System.getProperty("user.dir"));
        String path = canonical ? canonicalPath(file) : file.getAbsolutePath();
        String basePath = (canonical ? canonicalPath(base) : base.getAbsolutePath()) + File.separator;
        if (path.startsWith(basePath)) {
            return new File(path.substring(basePath.length()));
        }
        return file;
    }

    /**
     * Tells whether two files name the same file.
     */
    public static boolean sameFile(File a, File b) {
        if (a == null || b == null) {
            return a == b;
        }
        return canonicalPath(a).equals(canonicalPath(b));
    }

    private static String canonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }
}
