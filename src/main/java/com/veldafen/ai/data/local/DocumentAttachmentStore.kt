package com.veldafen.ai.data.local

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import com.veldafen.ai.domain.model.DocumentAttachment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.UUID
import java.util.concurrent.CancellationException

/**
 * Copies document attachments out of the content-provider URIs returned by
 * the document picker into app-private storage and extracts their text.
 *
 * Extracted text is stored SEPARATELY from the container file
 * ([Imported.text] travels back to the caller). A raw upload is only ever
 * copied as bytes to disk — it is never decoded into a String here.
 */
class DocumentAttachmentStore(
    private val context: Context,
    private val extractor: DocumentTextExtractor,
) {
    /**
     * The dir is recreated on every access, so it survives being deleted between calls. A failed
     * mkdirs is ignored here.
     */
    private val documentsDir: File
        get() = File(context.filesDir, "chat_documents").apply { mkdirs() }

    /**
     * Reads the display name, size and MIME type of [uri]. Falls back to the
     * last path segment (or "document") for the name and to 0 for the size.
     */
    private fun queryMetadata(uri: Uri): Metadata {
        val resolver = context.contentResolver
        var name: String? = null
        var size: Long = -1
        runCatching {
            resolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    name = if (nameIndex >= 0 && !cursor.isNull(nameIndex)) cursor.getString(nameIndex) else null
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex)
                } else {
                    name = null
                }
            } ?: run { name = null }
        }

        // Example: a last segment of "primary:Download/a.pdf" yields "a.pdf".
        val displayName = name?.takeIf { it.isNotBlank() }
            ?: uri.lastPathSegment?.substringAfterLast('/')?.takeIf { it.isNotBlank() }
            ?: "document"
        val mime = runCatching { resolver.getType(uri) }.getOrNull()
        return Metadata(displayName, size.coerceAtLeast(0), mime)
    }

    /**
     * Copies the picked document to a private scratch file, extracts its text
     * and stores that text in its own file. Returns the attachment metadata
     * plus the extracted text, or a failure if the document is too large,
     * empty or cannot be opened.
     */
    suspend fun import(uriString: String): Result<Imported> = withContext(Dispatchers.IO) {
        val startNs = System.nanoTime()
        val scratch = File(context.cacheDir, "doc_import_${UUID.randomUUID()}")
        var destination: File? = null
        try {
            val uri = Uri.parse(uriString)
            val metadata = queryMetadata(uri)

            if (metadata.size > MAX_DOCUMENT_BYTES) {
                // 48 MiB / (1024 * 1024) renders as "48 MB".
                throw IllegalArgumentException("That document is too large (limit ${MAX_DOCUMENT_BYTES / (1024 * 1024)} MB).")
            }

            var copiedBytes = 0L
            context.contentResolver.openInputStream(uri)?.use { input ->
                scratch.outputStream().buffered().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        // read returns -1 at end of stream; 0 is also treated as the end.
                        if (read <= 0) break
                        copiedBytes += read
                        // The running count enforces the limit even when the provider reported no
                        // size or a wrong one. It throws before writing the chunk that crosses the
                        // limit, so the scratch file never holds more than MAX_DOCUMENT_BYTES.
                        if (copiedBytes > MAX_DOCUMENT_BYTES) {
                            throw IllegalArgumentException("That document is too large (limit ${MAX_DOCUMENT_BYTES / (1024 * 1024)} MB).")
                        }
                        output.write(buffer, 0, read)
                    }
                }
            } ?: throw IllegalStateException("The selected document could not be opened.")

            // Catches a stream that opened but produced no bytes.
            if (scratch.length() <= 0L) {
                throw IllegalArgumentException("The selected document is empty.")
            }

            // Extraction runs on Dispatchers.IO.
            val result = extractor.extract(scratch, metadata.name, metadata.mimeType)

            // The extracted text goes into its own private file.
            destination = File(documentsDir, "${UUID.randomUUID()}.txt")
            destination.writeText(result.text)

            val elapsedMs = (System.nanoTime() - startNs) / 1_000_000.0
            Log.i(TAG, "Imported ${metadata.name}: ${result.text.length} chars in ${"%.0fms".format(elapsedMs)}")

            Result.success(
                Imported(
                    attachment = DocumentAttachment(
                        name = metadata.name,
                        textPath = destination.absolutePath,
                        charCount = result.text.length,
                        pageCount = result.pageCount,
                        wasTruncatedOnExtract = result.truncated,
                    ),
                    text = result.text,
                ),
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown instead of becoming a Result.failure, so the caller's
            // coroutine still sees it. Without this clause, the Throwable catch below would
            // swallow it.
            destination?.delete()
            throw e
        } catch (t: Throwable) {
            destination?.delete()
            Result.failure(t)
        } finally {
            // The scratch copy is removed on success, failure and cancellation alike. The text
            // file in the documents dir is kept only on success.
            scratch.delete()
        }
    }

    /**
     * Removes stored documents that are no longer referenced by any
     * conversation.
     */
    suspend fun pruneOrphans(referencedPaths: Set<String>): Unit = withContext(Dispatchers.IO) {
        // Paths are compared exactly, so callers must pass absolute paths as returned by import or
        // writeExtractedText. Any other form makes a referenced file look orphaned and deletes it.
        // Failures are ignored.
        runCatching {
            documentsDir.listFiles()?.forEach { file ->
                if (file.absolutePath !in referencedPaths) file.delete()
            }
        }
    }

    /**
     * Reads an attachment's extracted text, or null if the file is missing or
     * invalid or not an app-private document file.
     */
    suspend fun readText(path: String): String? = withContext(Dispatchers.IO) {
        runCatching {
            val file = File(path)
            // Only files whose canonical parent is the documents dir are read. A path elsewhere,
            // or one that resolves out of it through "..", returns null.
            if (!file.isFile || file.parentFile?.canonicalFile != documentsDir.canonicalFile) null
            else file.readText()
        }.getOrNull()
    }

    /**
     * Writes [text] to a new file in the app-private documents dir and
     * returns its absolute path.
     */
    suspend fun writeExtractedText(text: String): String = withContext(Dispatchers.IO) {
        val destination = File(documentsDir, "${UUID.randomUUID()}.txt")
        destination.writeText(text)
        destination.absolutePath
    }

    /** Removes an attachment's stored text file. */
    fun delete(path: String?) {
        // Null or blank paths are a no-op.
        if (path.isNullOrBlank()) return
        runCatching {
            val file = File(path)
            // Only delete files we manage inside the app-private documents dir.
            if (file.parentFile?.canonicalFile == documentsDir.canonicalFile) file.delete()
        }
    }

    data class Metadata(val name: String, val size: Long, val mimeType: String?)

    /** Result of importing a document: its metadata plus the extracted text. */
    data class Imported(val attachment: DocumentAttachment, val text: String)

    companion object {
        /** Hard ceiling on a single imported document (container bytes). */
        const val MAX_DOCUMENT_BYTES: Long = 48L * 1024 * 1024

        /** MIME types accepted by the picker. */
        val PICKER_MIME_TYPES: Array<String> = arrayOf(
            "application/pdf",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/*",
            "application/json",
            "application/xml",
        )

        private const val TAG = "DocumentStore"
    }
}
