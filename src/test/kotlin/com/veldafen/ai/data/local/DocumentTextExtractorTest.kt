/*
 * Feeds DocumentTextExtractor real files built in a temporary folder: plain text, a PDF drawn with
 * PdfBox, and DOCX and PPTX zips assembled entry by entry. extract takes the file, its display
 * name and an optional MIME type. The Office cases pass null, so the name or content has to decide
 * the format. The assertions fix whitespace cleanup, XML entity decoding, which zip entries are
 * read and in what order, the truncation rule, and which inputs raise
 * UnsupportedDocumentException.
 */
package com.veldafen.ai.data.local

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
// A plain Application: the test builds what it needs itself, without the Hilt graph LocalAiApplication starts.
@Config(application = android.app.Application::class)
class DocumentTextExtractorTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val extractor = DocumentTextExtractor(context)

    /**
     * Writes each map entry as a zip entry with that path and text, in the map's insertion order,
     * so the entry order inside the archive is controlled by the test.
     */
    private fun zip(name: String, entries: Map<String, String>): File = tmp.newFile(name).also { file ->
        ZipOutputStream(file.outputStream()).use { out ->
            entries.forEach { (entry, text) ->
                out.putNextEntry(ZipEntry(entry))
                out.write(text.toByteArray())
                out.closeEntry()
            }
        }
    }

    @Test
    fun plainTextIsCleanedUp() {
        // The input contains a byte-order mark, leading spaces, a run of spaces and a tab, CRLF
        // followed by three more line breaks, a bell control character and trailing spaces. The
        // expected result drops the mark and the control character, collapses the spaces, keeps at
        // most one blank line, and trims both ends.
        val file = tmp.newFile("notes.txt").apply { writeText("\uFEFF  Hello \t  world\r\n\n\n\nSecond\u0007 line  \n") }
        val result = extractor.extract(file, "notes.txt", "text/plain")
        assertEquals("Hello world\n\nSecond line", result.text)
        assertFalse(result.truncated)
    }

    @Test
    fun pdfTextIsExtracted() {
        // PdfBox on Android needs its resource loader initialised with a context before a document
        // with fonts can be written or read.
        PDFBoxResourceLoader.init(context)
        val file = tmp.newFile("report.pdf")
        PDDocument().use { doc ->
            val page = PDPage()
            doc.addPage(page)
            PDPageContentStream(doc, page).use { text ->
                text.beginText()
                text.setFont(PDType1Font.HELVETICA, 12f)
                text.newLineAtOffset(72f, 700f)
                text.showText("Quarterly revenue grew by 12 percent")
                text.endText()
            }
            doc.save(file)
        }
        assertEquals("Quarterly revenue grew by 12 percent", extractor.extract(file, "report.pdf", "application/pdf").text.trim())
    }

    @Test
    fun docxTextComesFromTheDocumentRuns() {
        // The two runs in one paragraph join with no separator and keep the second run's leading
        // space. A new paragraph becomes a line break, and both the named and the numeric entity
        // are decoded, the numeric one to €.
        val xml = "<w:document><w:body><w:p><w:r><w:t>Fish &amp; chips</w:t></w:r><w:r><w:t xml:space=\"preserve\"> for two</w:t></w:r></w:p>" +
            "<w:p><w:r><w:rPr><w:b/></w:rPr><w:t>Total: &#8364;12</w:t></w:r></w:p></w:body></w:document>"
        // styles.xml also has a w:t element, but 'style' is absent from the expected text, so only
        // word/document.xml is read.
        val file = zip("menu.docx", mapOf("word/styles.xml" to "<w:t>style</w:t>", "word/document.xml" to xml))
        assertEquals("Fish & chips for two\nTotal: €12", extractor.extract(file, "menu.docx", null).text)
    }

    @Test
    fun pptxSlidesAreReadInSlideOrder() {
        // The zip holds slide10, then slide2, a rels file containing text, and then slide1. The
        // expected output orders slides numerically (1, 2, 10, not the 1, 10, 2 a text sort
        // gives), skips the rels file, and separates slides with a blank line.
        fun slide(text: String) = "<p:sld><p:txBody><a:p><a:r><a:t>$text</a:t></a:r></a:p></p:txBody></p:sld>"
        val file = zip(
            "deck.pptx",
            mapOf(
                "ppt/slides/slide10.xml" to slide("Ten"),
                "ppt/slides/slide2.xml" to slide("Two"),
                "ppt/slides/_rels/slide2.xml.rels" to "<a:t>rels</a:t>",
                "ppt/slides/slide1.xml" to slide("One"),
            ),
        )
        assertEquals("One\n\nTwo\n\nTen", extractor.extract(file, "deck.pptx", null).text)
    }

    @Test
    fun oversizedTextIsCutAtABoundaryAndFlagged() {
        // 17 characters repeated 30,000 times gives 510,000 characters, enough that the result is
        // flagged as truncated.
        val original = "Word number one. ".repeat(30_000)
        val file = tmp.newFile("big.txt").apply { writeText(original) }
        val result = extractor.extract(file, "big.txt", null)
        assertTrue(result.truncated)
        // The kept text must be at least half of MAX_EXTRACTED_CHARS, so searching back for a
        // boundary may shorten the cut by no more than that.
        assertTrue(result.text.length in DocumentTextExtractor.MAX_EXTRACTED_CHARS / 2..DocumentTextExtractor.MAX_EXTRACTED_CHARS)
        // The cut falls just before a boundary character of the original text.
        assertTrue(original.startsWith(result.text) && original[result.text.length] in " .")
    }

    @Test
    fun unsupportedOrEmptyDocumentsAreRejected() {
        // Three rejected inputs: a .doc extension, a .md file whose content is only whitespace and
        // a control character, and a .docx zip without word/document.xml.
        val cases = listOf(
            tmp.newFile("old.doc").apply { writeText("binary") } to "old.doc",
            tmp.newFile("blank.md").apply { writeText(" \n\t\u0001 ") } to "blank.md",
            zip("empty.docx", mapOf("word/other.xml" to "<w:t>x</w:t>")) to "empty.docx",
        )
        cases.forEach { (file, name) ->
            val error = runCatching { extractor.extract(file, name, null) }.exceptionOrNull()
            // The file name is used as the assertion message, so a failure shows which case was
            // accepted.
            assertTrue(name, error is DocumentTextExtractor.UnsupportedDocumentException)
        }
    }
}
