package com.veldafen.ai.data.local

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A plain Application while LocalAiApplication is on the pending list.
@Config(application = android.app.Application::class)
class PdfTextExtractorTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun pdfPagesBecomePromptText() {
        PDFBoxResourceLoader.init(context)
        val file = tmp.newFile("report.pdf")
        PDDocument().use { document ->
            listOf("Quarterly revenue rose", "Costs fell sharply").forEach { line ->
                val page = PDPage()
                document.addPage(page)
                PDPageContentStream(document, page).use { stream ->
                    stream.beginText()
                    stream.setFont(PDType1Font.HELVETICA, 12f)
                    stream.newLineAtOffset(72f, 700f)
                    stream.showText(line)
                    stream.endText()
                }
            }
            document.save(file)
        }
        val result = DocumentTextExtractor(context).extract(file, "report.pdf", "application/pdf")
        assertEquals(2, result.pageCount)
        assertTrue(result.text, result.text.contains("Quarterly revenue rose") && result.text.contains("Costs fell sharply"))
    }
}
