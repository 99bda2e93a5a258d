/*
 * Extracts plain text from a PDF file on the device. The text is cut to the caller's character
 * limit and read from at most the first 400 pages, and the result also carries the document's
 * total page count. Before each parse, the PDFBox resource loader is set up once per process
 * through a double-checked flag in the companion. Encrypted documents, and any failure while
 * loading or stripping, come back as UnsupportedDocumentException with a message meant for the
 * user; other failures are logged first.
 */
package com.veldafen.ai.data.local

import android.content.Context
import android.util.Log
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.text.PDFTextStripper
import java.io.File
import kotlin.math.min

/**
 * On-device text extraction for PDFs via pdfbox-android. Password-protected or unreadable
 * documents are reported as [DocumentTextExtractor.UnsupportedDocumentException].
 */
class PdfTextExtractor(private val context: Context) {

    /**
     * pageCount is the document's full page count, not the number of pages read: a 500-page PDF
     * reports 500 even though only pages 1 to 400 are stripped.
     */
    data class Result(val text: String, val pageCount: Int?)

    /** Parses [file], returning its text capped at [maxChars] characters and its page count. */
    fun extract(file: File, maxChars: Int): Result {
        /**
         * PDFBox needs its resources loaded before PDDocument.load runs.
         */
        ensureResourceLoader(context)
        return try {
            // use closes the document on every path, including the throws below.
            PDDocument.load(file).use { document ->
                if (document.isEncrypted) {
                    throw DocumentTextExtractor.UnsupportedDocumentException(
                        "This PDF is password protected, so its text cannot be read."
                    )
                }
                val pages = document.numberOfPages
                val stripper = PDFTextStripper().apply {
                    sortByPosition = true
                    startPage = 1
                    endPage = min(pages, MAX_PAGES)
                    paragraphStart = "\n"
                }
                val text = stripper.getText(document)
                // Truncation is by character index: with maxChars 1000 and 1500 extracted
                // characters, only the first 1000 are kept.
                Result(if (text.length > maxChars) text.substring(0, maxChars) else text, pages)
            }
        } catch (e: DocumentTextExtractor.UnsupportedDocumentException) {
            // Rethrown as is, so the password message is not replaced by the generic one in the
            // Throwable handler below.
            throw e
        } catch (e: Throwable) {
            // Every other throwable, including errors, is logged and then reported as an
            // unreadable document.
            Log.w(TAG, "PDF extraction failed", e)
            throw DocumentTextExtractor.UnsupportedDocumentException(
                "This PDF could not be read. It may be damaged or use an unsupported encoding."
            )
        }
    }

    private companion object {
        const val TAG = "PdfTextExtractor"

        /** Maximum number of pages whose text is extracted. */
        const val MAX_PAGES = 400

        /**
         * Volatile lets the unlocked fast-path read see a true written inside the synchronized
         * block.
         */
        @Volatile
        private var resourceLoaderReady = false

        fun ensureResourceLoader(context: Context) {
            if (resourceLoaderReady) return
            // The second check inside the lock stops two threads that both saw false from
            // initialising twice.
            synchronized(this) {
                if (!resourceLoaderReady) {
                    // The application context is used so the process-wide loader does not hold on
                    // to a shorter-lived context.
                    PDFBoxResourceLoader.init(context.applicationContext)
                    resourceLoaderReady = true
                }
            }
        }
    }
}
