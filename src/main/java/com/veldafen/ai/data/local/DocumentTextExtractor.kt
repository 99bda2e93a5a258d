package com.veldafen.ai.data.local

import android.content.Context
import app.chat.prompt.ContentFunction
import app.chat.prompt.PromptUtils
import app.chat.prompt.TruncatedText
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

/**
 * Pulls readable text out of a chat document attachment on-device. The format
 * is chosen by file extension first and MIME type as a fallback:
 *
 *  • PDF (.pdf)        — [PdfTextExtractor].
 *  • Word (.docx)      — the document XML from the zip, reduced to its text.
 *  • PowerPoint (.pptx) — the slide text read from the zip.
 *  • Plain text / Markdown / CSV / JSON / XML etc. — decoded as UTF-8
 *    straight from the file.
 *
 * Legacy binary Office formats (.doc, .ppt, .xls) and any other type are
 * rejected.
 *
 * The result is hard-capped at [MAX_EXTRACTED_CHARS]; oversized documents are
 * truncated rather than rejected, and flagged via [Extraction.truncated].
 *
 * Everything here is blocking.
 */
class DocumentTextExtractor(private val context: Context) {

    enum class Kind { PLAIN, DOCX, PPTX, PDF }

    data class Extraction(
        val text: String,
        /** PDF page count; null for other formats. */
        val pageCount: Int? = null,
        /** True when the extracted text was cut off at [MAX_EXTRACTED_CHARS]. */
        val truncated: Boolean = false,
    )

    class UnsupportedDocumentException(message: String) : Exception(message)

    /**
     * Extract text from [file]. Throws [UnsupportedDocumentException] with a
     * user-facing message when the format is unsupported or yields no text
     * (e.g. an image-only scanned PDF).
     */
    fun extract(file: File, displayName: String, mimeType: String?): Extraction {
        val kind = classify(displayName, mimeType) ?: throw UnsupportedDocumentException(
            "That file type is not supported yet. Attach a PDF, Word (.docx), " +
                "PowerPoint (.pptx), Markdown or plain-text file.",
        )
        var pageCount: Int? = null
        val raw: String = when (kind) {
            Kind.PLAIN -> readTextFile(file)
            Kind.DOCX -> FileInputStream(file).use {
                // Only the first entry matching DOCX_ENTRY is read; no match gives empty text,
                // rejected below as empty.
                PromptUtils.readZipEntries(it, true, ContentFunction.DOCX_ENTRY)
                    .values.firstOrNull()?.let { xml ->
                        PromptUtils.extractXmlText(MAX_EXTRACTED_CHARS, xml)
                    }.orEmpty()
            }
            Kind.PPTX -> FileInputStream(file).use { PromptUtils.readZipText(it) }
            Kind.PDF -> {
                val result = PdfTextExtractor(context).extract(file, MAX_EXTRACTED_CHARS)
                pageCount = result.pageCount
                result.text
            }
        }
        val text = normalize(raw)
        /**
         * Also true when the file held only whitespace, BOMs or control characters.
         */
        if (text.text.isBlank()) {
            throw UnsupportedDocumentException(
                if (kind == Kind.PDF) {
                    "No selectable text found in this PDF. It looks like a scan, " +
                        "which needs OCR that this app does not do yet."
                } else {
                    "That document appears to be empty."
                },
            )
        }
        return Extraction(text = text.text, pageCount = pageCount, truncated = text.truncated)
    }

    /**
     * Reads at most the first 1,600,000 bytes of [file] and decodes them as UTF-8.
     * Zero-byte files return empty text.
     */
    private fun readTextFile(file: File): String {
        val size = file.length()
        if (size <= 0L) return ""
        // Never more than 1,600,000, so toInt cannot overflow; a multibyte UTF-8 character split
        // at the cap decodes as U+FFFD.
        val cap = minOf(size, 1_600_000L).toInt()
        val buffer = ByteArray(cap)
        var total = 0
        BufferedInputStream(FileInputStream(file), 8192).use { input ->
            while (total < cap) {
                val n = input.read(buffer, total, cap - total)
                // read returns -1 at end of file, which ends the loop early if the file shrank
                // since length() was taken.
                if (n <= 0) break
                total += n
            }
        }
        return String(buffer, 0, total, Charsets.UTF_8)
    }

    /**
     * Single-pass cleanup until [MAX_EXTRACTED_CHARS] of output is reached:
     * strip the BOM, drop control characters, collapse horizontal-whitespace
     * runs (spaces, tabs, NBSP) to one space, and cap consecutive line breaks
     * at a blank line. The result is trimmed and flagged when truncated.
     */
    private fun normalize(raw: String): TruncatedText {
        if (raw.isEmpty()) return TruncatedText("", false)
        // Only the leading part of the source is scanned.
        val source = if (raw.length > 465_536) raw.substring(0, 465_536) else raw
        // Initial capacity: slightly above the cap.
        val maxChars = MAX_EXTRACTED_CHARS + 16
        val sb = StringBuilder(minOf(source.length, maxChars))
        var truncated = source.length < raw.length
        var pendingNewlines = 0
        var pendingSpace = false
        var i = 0
        while (i < source.length) {
            val c = source[i]
            i++
            when {
                c == '\uFEFF' -> Unit // BOM (incl. mid-stream concatenations)
                c == '\r' -> {
                    // CRLF counts as one line break, not two.
                    if (i < source.length && source[i] == '\n') i++
                    pendingNewlines++
                    pendingSpace = false
                }
                c == '\n' -> {
                    pendingNewlines++
                    pendingSpace = false
                }
                c == ' ' || c == '\t' || c == '\u00A0' -> {
                    // Spaces are dropped at the very start and right after line breaks; a later
                    // line break also cancels a pending space, so trailing spaces vanish.
                    if (pendingNewlines == 0 && sb.isNotEmpty()) pendingSpace = true
                }
                // Tab, CR and LF are handled above, so this drops only the other C0 controls, DEL
                // and C1 controls.
                c.code < 0x20 || c == '\u007F' || c.code in 0x80..0x9F -> Unit // dropped
                else -> {
                    if (pendingNewlines > 0) {
                        // Three or more breaks collapse to two (one blank line); breaks and spaces
                        // still pending at the end are never written.
                        repeat(minOf(pendingNewlines, 2)) { sb.append('\n') }
                        pendingNewlines = 0
                    } else if (pendingSpace) {
                        sb.append(' ')
                    }
                    pendingSpace = false
                    sb.append(c)
                }
            }
            // Checked after each append, so the buffer can end up to two chars past the cap, e.g.
            // 399,999 plus "\n\n" plus one char.
            if (sb.length >= MAX_EXTRACTED_CHARS) {
                truncated = truncated || i < source.length
                break
            }
        }
        // E.g. if the last boundary is at index 250,000 (over 200,000) the text is cut there,
        // dropping the boundary char; otherwise it keeps the full cap.
        if (sb.length >= MAX_EXTRACTED_CHARS && truncated) {
            // Cut back to the last boundary character when that keeps more
            // than half of the cap.
            val boundaries = charArrayOf('\n', ' ', '.', ';')
            var cut = sb.length - 1
            while (cut >= 0 && sb[cut] !in boundaries) cut--
            if (cut > MAX_EXTRACTED_CHARS / 2) sb.setLength(cut)
        }
        return TruncatedText(sb.toString().trim(), truncated)
    }

    private fun classify(displayName: String, mimeType: String?): Kind? {
        // "Report.PDF" gives "pdf"; a name without a dot gives "".
        val extension = displayName.substringAfterLast('.', "").lowercase()
        // "Text/Plain; charset=UTF-8" becomes "text/plain".
        val mime = mimeType?.lowercase()?.substringBefore(';')?.trim()
        // Order matters: a .txt file sent as application/pdf is treated as PDF, because PDF, DOCX
        // and PPTX match on extension or MIME before the plain-text checks run.
        return when {
            extension == "pdf" || mime == "application/pdf" -> Kind.PDF
            extension == "docx" || mime == DOCX_MIME -> Kind.DOCX
            extension == "pptx" || mime == PPTX_MIME -> Kind.PPTX
            // The extension is checked before the MIME type.
            extension in PLAIN_EXTENSIONS -> Kind.PLAIN
            mime != null && (
                mime.startsWith("text/") || mime in PLAIN_MIMES
            ) -> Kind.PLAIN
            // Legacy binary Office formats are rejected.
            extension == "doc" || extension == "ppt" || extension == "xls" -> null
            // Any other type is unsupported.
            else -> null
        }
    }

    companion object {
        private const val DOCX_MIME =
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        private const val PPTX_MIME =
            "application/vnd.openxmlformats-officedocument.presentationml.presentation"

        // Extensions that unambiguously identify a readable text family. Stored
        // lowercase; the caller lowercases the extension before lookup.
        private val PLAIN_EXTENSIONS = setOf(
            "txt", "md", "markdown", "mdx", "text", "log", "csv", "tsv", "json",
            "xml", "yml", "yaml", "ini", "cfg", "conf", "rst", "org", "tex",
            "srt", "vtt",
        )

        // MIME types outside text/* that are readable as plain text.
        private val PLAIN_MIMES = setOf(
            "application/json", "application/xml", "application/csv",
            "application/x-yaml", "application/yaml", "application/rtf",
        )

        /** Hard cap on extracted text per document. */
        const val MAX_EXTRACTED_CHARS = 400_000
    }
}
