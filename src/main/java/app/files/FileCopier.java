package app.files;

import java.io.File;

import kotlin.io.FilesKt;

/**
 * File helpers of the backup and transfer tasks.
 */
public final class FileCopier {
    private FileCopier() {
    }

    /**
     * Makes dir an empty working folder: whatever an earlier run left in it is removed first, so
     * nothing stale ends up in the next archive. Returns whether the folder exists afterwards.
     */
    public static boolean createDirectory(File dir) {
        if (dir.exists()) {
            FilesKt.deleteRecursively(dir);
        }
        return dir.mkdirs() || dir.isDirectory();
    }

    /** The transfer's name for createDirectory: an empty folder, made if needed. */
    public static boolean cleanFolder(File dir) {
        return createDirectory(dir);
    }
}
