package app.backup2

import app.zip.ZipUtils
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

// The zip steps of saving a listed backup (CreateBackupToUri).

/** Unzips zipFile into destDir, reporting the progress of this first third (0..33) per entry. */
internal fun ZipUtils.unzipWithProgress(zipFile: File, destDir: File, onProgress: (Int) -> Unit) {
    val total = ZipFile(zipFile).use { it.size() }.coerceAtLeast(1)
    var done = 0
    unzip(zipFile, destDir) { onProgress(++done * 100 / total / 3) }
}

/** Calls onEntry with each entry of zipFile. */
internal fun ZipUtils.countEntries(zipFile: File, onEntry: (ZipEntry) -> Unit) {
    ZipFile(zipFile).use { zip -> zip.entries().asSequence().forEach(onEntry) }
}

/** Zips the files at the top of dir as root entries into out, calling onEntry after each. */
internal fun ZipUtils.zipFolder(dir: File, out: OutputStream?, onEntry: () -> Unit) {
    val zip = ZipOutputStream(out)
    dir.listFiles()?.filter { it.isFile }?.sortedBy { it.name }?.forEach { file ->
        zip.putNextEntry(ZipEntry(file.name))
        FileInputStream(file).use { it.copyTo(zip) }
        zip.closeEntry()
        onEntry()
    }
    zip.finish()
    zip.flush()
}
