/*
 * Extracts every regular file in zipFile directly into destDir and drops folder paths, so all
 * files land side by side. Names that start with a dot or with __MACOSX are skipped. An existing
 * file with the same name is replaced, and the number of files written is logged at the end.
 */
package com.veldafen.ai.data.diffusion.service

import android.util.Log
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

internal class UnzipFileAction(private val destDir: File, private val zipFile: File) {
    fun run() { destDir.mkdirs()

    var extractedFileCount = 0

    ZipInputStream(zipFile.inputStream().buffered()).use { zis ->
        var entry = zis.nextEntry

        while (entry != null) {
            if (!entry.isDirectory) {
                // Flatten directory structure: only preserve filename, discard folder path
                val entryName = entry.name.substringAfterLast('/')

                if (entryName.isNotEmpty() &&
                    !entryName.startsWith(".") &&
                    !entryName.startsWith("__MACOSX")
                ) {
                    val outFile = File(destDir, entryName)
                    outFile.parentFile?.mkdirs()

                    if (outFile.exists()) {
                        outFile.delete()
                    }

                    BufferedOutputStream(FileOutputStream(outFile)).use { bos ->
                        zis.copyTo(bos)
                        bos.flush()
                    }

                    extractedFileCount++
                    Log.d("DiffusionDownloadSvc", "Extracted: ${entry.name} -> ${outFile.name} (${outFile.length()} bytes)")

                }
            }
            // closeEntry discards any unread data of the current entry, including skipped ones,
            // before nextEntry reads the following header.
            zis.closeEntry()
            entry = zis.nextEntry
        }
    }

    Log.i("DiffusionDownloadSvc", "Unzip complete: $extractedFileCount files extracted to ${destDir.absolutePath}")
}
}
