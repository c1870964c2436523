/*
 * Returns the app's no-backup files directory from a Context, with Kotlin intrinsics checking that
 * neither the context nor the returned File is null.
 */
package app.work;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class NoBackupDirectory {
    public static final NoBackupDirectory INSTANCE = new NoBackupDirectory();

    public final File getNoBackupDir(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        File noBackupFilesDir = context.getNoBackupFilesDir();

        Intrinsics.checkNotNullExpressionValue(noBackupFilesDir, "context.noBackupFilesDir");
        return noBackupFilesDir;
    }
}
