package app.zip

import app.progress.ProgressReporter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/**
 * Zip archives of the backups: folders are stored with paths relative to their parent, so a zip of
 * filesDir/flashcard_images holds flashcard_images/images_<set>_<card>/<file>.
 */
object ZipUtils {

    /**
     * Zips dir (the folder itself and everything below it) into zipFile. onFile is called with each
     * file after it was added.
     */
    @JvmStatic
    @JvmOverloads
    fun zipDirectory(dir: File, zipFile: File, onFile: (File) -> Any? = { it }, flags: Int = 0) {
        ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
            val base = dir.absoluteFile.parentFile
            dir.walkTopDown().filter { it.isFile }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.absoluteFile.relativeTo(base).invariantSeparatorsPath))
                FileInputStream(file).use { it.copyTo(zip) }
                zip.closeEntry()
                onFile(file)
            }
        }
    }

    /**
     * Zips the files at the top of dir as root entries into out, reporting each entry's name.
     */
    @JvmStatic
    fun zipToStream(dir: File, out: OutputStream, reporter: ProgressReporter) {
        val zip = ZipOutputStream(out)
        dir.listFiles()?.filter { it.isFile }?.sortedBy { it.name }?.forEach { file ->
            zip.putNextEntry(ZipEntry(file.name))
            FileInputStream(file).use { it.copyTo(zip) }
            zip.closeEntry()
            reporter.reportProgress(file.name)
        }
        zip.finish()
        zip.flush()
    }

    /**
     * Unzips zipFile into destDir; onFile is called with each file written. An entry that would
     * land outside destDir throws SecurityException.
     */
    @JvmStatic
    @Throws(java.io.IOException::class)
    fun unzip(zipFile: File, destDir: File, onFile: (File) -> Any?) {
        FileInputStream(zipFile).use { extract(it, destDir) { file, _ -> onFile(file) } }
    }

    /**
     * Unzips the stream into destDir; onEntry gets each file and the bytes read so far.
     */
    @JvmStatic
    @Throws(java.io.IOException::class)
    fun extract(input: java.io.InputStream, destDir: File, onEntry: (File, Long) -> Unit) {
        val root = destDir.canonicalFile
        var total = 0L
        val zip = ZipInputStream(input)
        var entry = zip.nextEntry
        while (entry != null) {
            val target = File(root, entry.name).canonicalFile
            if (!target.path.startsWith(root.path + File.separator)) {
                throw SecurityException("zip entry outside the target folder: " + entry.name)
            }
            if (entry.isDirectory) {
                target.mkdirs()
            } else {
                target.parentFile?.mkdirs()
                FileOutputStream(target).use { out -> total += zip.copyTo(out) }
                onEntry(target, total)
            }
            entry = zip.nextEntry
        }
    }

    /**
     * Zips the children of dir that filter keeps (each with everything below it), with entries
     * prefixed by dir's name, as zipDirectory does for all of them.
     */
    @JvmStatic
    fun zipChildren(dir: File, zipFile: File, filter: (Array<File>?) -> Array<File>?) {
        ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
            val base = dir.absoluteFile.parentFile
            filter(dir.listFiles())?.forEach { child ->
                child.walkTopDown().filter { it.isFile }.forEach { file ->
                    zip.putNextEntry(ZipEntry(file.absoluteFile.relativeTo(base).invariantSeparatorsPath))
                    FileInputStream(file).use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
        }
    }

    /** Zips the single file as a root entry of zipFile. */
    @JvmStatic
    fun zipFile(file: File, zipFile: File) {
        ZipOutputStream(FileOutputStream(zipFile)).use { zip ->
            zip.putNextEntry(ZipEntry(file.name))
            FileInputStream(file).use { it.copyTo(zip) }
            zip.closeEntry()
        }
    }

    /** Unzips zipFile into destDir; onFile is called with each file written. */
    @JvmStatic
    fun extract(zipFile: File, destDir: File, onFile: (Any?) -> Any?) {
        FileInputStream(zipFile).use { extract(it, destDir) { file, _ -> onFile(file) } }
    }
}
