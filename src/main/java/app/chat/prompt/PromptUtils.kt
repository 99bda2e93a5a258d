/*
 * Pulls readable text out of zipped Office XML documents, wraps text into a document prompt, lays
 * out chat history in several prompt templates, and asks for the notification permission. Text
 * flows from readZipText to readZipEntries, which returns raw entry strings, then to
 * extractXmlText for each entry, which calls decodeEntities on each run of text.
 * truncateAtBoundary and buildDocumentPrompt take plain text and shorten or wrap it.
 * formatChatPrompt stands apart: it trims history using a character-based token estimate, then
 * renders one template. The object holds no mutable state, and keyOrder is its only shared value.
 */
package app.chat.prompt

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.veldafen.ai.domain.model.ChatMessage
import com.veldafen.ai.domain.model.MessageRole
import comparators.KeyComparator
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.util.zip.ZipInputStream

/**
 * Document text helpers (zip entries, Office XML text, document prompt), chat-prompt layout and the
 * notification-permission request.
 */
object PromptUtils {
    /**
     * Sort order for zip entry names in readZipText, so entry text is joined in this order rather
     * than in archive order.
     */
    val keyOrder: Comparator<String> = KeyComparator(6)

    /**
     * Appends xml[start, end) to target with character references replaced, while a bare or
     * unrecognized '&' is copied as is; for example "x&#x41;&amp;y" becomes "xA&y".
     */
    fun decodeEntities(start: Int, end: Int, xml: String, target: StringBuilder) {
        var index = start
        while (index < end) {
            val character = xml[index]
            if (character != '&') {
                target.append(character)
                index += 1
                continue
            }

            val semicolon = xml.indexOf(';', startIndex = index + 1)
            // The '&' is treated as a literal when no ';' follows, when the ';' lies past end, or
            // when the name between them would be longer than 11 characters.
            if (semicolon < 0 || semicolon > end || semicolon - index > 12) {
                target.append(character)
                index += 1
                continue
            }

            val entity = xml.substring(index + 1, semicolon)
            when (entity) {
                "lt" -> target.append('<')
                "gt" -> target.append('>')
                "amp" -> target.append('&')
                "quot" -> target.append('"')
                "apos" -> target.append('\'')
                "nbsp" -> target.append(' ')
                else -> {
                    val codePoint = when {
                        // Numeric references work like this: "#x41" parses as hex to 65 and "#65"
                        // parses as decimal to 65, while anything unparsable yields null.
                        entity.startsWith("#x") || entity.startsWith("#X") -> entity.substring(2).toIntOrNull(16)
                        entity.startsWith("#") -> entity.substring(1).toIntOrNull()
                        else -> null
                    }
                    // Zero, values above the Unicode maximum and unparsable names are copied
                    // through verbatim, including the '&' and the ';'.
                    if (codePoint != null && codePoint in 1..Character.MAX_CODE_POINT) {
                        target.appendCodePoint(codePoint)
                    } else {
                        target.append(xml, index, semicolon + 1)
                    }
                }
            }
            // Scanning resumes after the ';' whether or not the reference was recognized.
            index = semicolon + 1
        }
    }

    /**
     * Scans tags by hand and keeps only character data inside elements whose local name is "t",
     * while layout tags add tabs and newlines. maxLength is checked only before each tag, so one
     * long run can push the result somewhat past it.
     */
    fun extractXmlText(maxLength: Int, xml: String): String {
        // The initial capacity is a quarter of the input, but no more than maxLength, or 16 when
        // maxLength is smaller.
        val out = StringBuilder(minOf(xml.length / 4, maxLength.coerceAtLeast(16)))
        var index = 0
        // True between an opening <t> and its closing tag; text outside it is skipped.
        var inText = false
        while (index < xml.length && out.length < maxLength) {
            val open = xml.indexOf('<', startIndex = index)
            if (open < 0) {
                // When no tags remain, trailing text is flushed only if the scan is still inside a
                // text element.
                if (inText) decodeEntities(index, xml.length, xml, out)
                break
            }
            if (inText && open > index) decodeEntities(index, open, xml, out)

            if (xml.startsWith("<!--", open)) {
                // Comments are skipped whole, and an unterminated comment consumes the rest of the
                // input.
                index = xml.indexOf("-->", startIndex = open + 4)
                    .let { if (it < 0) xml.length else it + 3 }
                continue
            }
            if (xml.startsWith("<![CDATA[", open)) {
                val end = xml.indexOf("]]>", startIndex = open + 9)
                val limit = if (end < 0) xml.length else end
                // CDATA content is copied raw, without entity decoding, and only inside a text
                // element.
                if (inText) out.append(xml, open + 9, limit)
                index = if (end < 0) xml.length else end + 3
                continue
            }

            val close = xml.indexOf('>', startIndex = open + 1)
            // An unclosed '<' ends the scan, dropping everything after it.
            if (close < 0) break
            val closing = open + 1 < close && xml[open + 1] == '/'
            val tagStart = if (closing) open + 2 else open + 1
            // Detects the "<x/>" form; the slash must sit directly before '>'.
            val selfClosing = xml[close - 1] == '/'
            var nameEnd = tagStart
            while (
                nameEnd < close &&
                !xml[nameEnd].isWhitespace() &&
                xml[nameEnd] != '/' &&
                xml[nameEnd] != '>'
            ) {
                nameEnd += 1
            }
            // Strips a namespace prefix, so "<w:t>" and "<a:t xml:space=...>" both give the local
            // name "t".
            val lastColon = xml.lastIndexOf(':', startIndex = nameEnd - 1)
            val localNameStart = if (lastColon in tagStart until nameEnd) lastColon + 1 else tagStart
            val localName = xml.substring(localNameStart, nameEnd)
            // Only "t" changes the text state. Line breaks are added only when the output is
            // non-empty and does not already end in '\n', which avoids doubled blank lines. A
            // closing table cell adds a tab and a closing row adds a newline.
            when (localName) {
                "t" -> inText = !closing && !selfClosing
                "tab" -> if (out.isNotEmpty()) out.append('\t')
                "cr", "br" -> if (out.isNotEmpty() && out.last() != '\n') out.append('\n')
                "p" -> if ((closing || selfClosing) && out.isNotEmpty() && out.last() != '\n') out.append('\n')
                "tr" -> if (closing && out.isNotEmpty() && out.last() != '\n') out.append('\n')
                "tc" -> if (closing && out.isNotEmpty() && out.last() != '\n') out.append('\t')
            }
            index = close + 1
        }
        return out.toString()
    }

    /**
     * Reads the archive entries selected by ContentFunction.PPTX_SLIDE and extracts text from each
     * in keyOrder order. Non-blank results are joined with a blank line, stopping at roughly
     * 400,000 characters.
     */
    fun readZipText(stream: FileInputStream): String {
        val parts = readZipEntries(stream, false, ContentFunction.PPTX_SLIDE)
        if (parts.isEmpty()) return ""
        val output = StringBuilder()
        for (name in parts.keys.sortedWith(keyOrder)) {
            // Each entry gets only the remaining character budget, so the total stays near the
            // 400,000 cap.
            if (output.length >= 400_000) break
            val text = extractXmlText(
                maxLength = 400_000 - output.length,
                xml = parts.getValue(name),
            )
            if (text.isNotBlank()) {
                if (output.isNotEmpty()) output.append("\n\n")
                output.append(text)
            }
        }
        return output.toString()
    }

    /**
     * Wraps the text in an instruction plus BEGIN and END markers; blank text yields "" so a
     * caller can skip attaching anything.
     */
    fun buildDocumentPrompt(name: String, text: String, wasTruncated: Boolean): String {
        val body = text.trim()
        if (body.isEmpty()) return ""
        // A blank name falls back to "document", and newlines are flattened so the marker stays on
        // one line.
        val label = name.ifBlank { "document" }.replace('\n', ' ').trim()
        return buildString {
            append("The user attached a document. Answer using its contents when the question relates to it, quote the relevant part when useful, and say plainly when the answer is not in the document.\n\n")
            append("--- BEGIN DOCUMENT: ")
            append(label)
            append(" ---\n")
            append(body)
            append('\n')
            // Tells the model the text was cut, but only when the caller reports truncation.
            if (wasTruncated) {
                append("[The document was longer than this model's context window. Only the portion above is available.]\n")
            }
            append("--- END DOCUMENT ---")
        }
    }

    /** Cuts [text] to at most [maxChars], preferring to end at a line break, then at a space, close to the limit. */
    fun truncateAtBoundary(maxChars: Int, text: String): String {
        // The limit is clamped to 1..text.length, and a limit equal to the length returns the text
        // unchanged.
        val limit = maxChars.coerceIn(1, text.length)
        if (limit == text.length) return text
        // Searches back from the limit over a window of 5% of the limit, held within 64..2000
        // characters. For example, maxChars 1000 on 5000 characters gives a window of 64, so
        // indices 999 down to 936 are checked for '\n', then for ' ', and otherwise the cut falls
        // at 1000.
        val searchStart = (limit - (limit / 20).coerceIn(64, 2000)).coerceAtLeast(1)
        for (index in limit - 1 downTo searchStart) {
            // The break character itself is dropped from the result.
            if (text[index] == '\n') return text.substring(0, index)
        }
        for (index in limit - 1 downTo searchStart) {
            if (text[index] == ' ') return text.substring(0, index)
        }
        return text.substring(0, limit)
    }

    /**
     * Builds one prompt string from the history, the system prompt and a template. Every format
     * except LLAMA2 ends with an open assistant turn for the model to continue.
     */
    fun formatChatPrompt(
        messages: List<ChatMessage>,
        format: PromptFormat,
        systemPrompt: String,
    ): String {
        val BOS_TOKEN = "<bos>"
        val END_OF_TURN = "<|eot_id|>"

        // Rough estimate: 0.4 tokens per character, at least one token
        val systemPromptTokens = (systemPrompt.length * 0.4f).toInt().coerceAtLeast(1)
        // Fixed token overhead per format for the system turn's markers, counted once.
        val roleMarkerTokens = when (format) {
            PromptFormat.CHATML, PromptFormat.GEMMA, PromptFormat.LLAMA2, PromptFormat.PHI3 -> 4
            PromptFormat.LLAMA3 -> 6
            PromptFormat.TRANSCRIPT -> 0
        }

        // Tokens held back for the opening of the reply turn.
        val responseReserve = when (format) {
            PromptFormat.CHATML, PromptFormat.GEMMA, PromptFormat.LLAMA2, PromptFormat.PHI3 -> 3
            PromptFormat.LLAMA3 -> 5
            PromptFormat.TRANSCRIPT -> 2
        }
        // The budget left for history after the system prompt, the markers, the reserve and a
        // further 384 tokens.
        val availableTokens = Int.MAX_VALUE - (systemPromptTokens + roleMarkerTokens) - responseReserve - 384

        val history = if (availableTokens <= 0) emptyList()
            else {
                val builder = messages.toMutableList()
                // Each message costs its estimated tokens plus 8 tokens of overhead
                var totalHistoryTokens = builder.sumOf { (it.content.length * 0.4f).toInt().coerceAtLeast(1) + 8 }
                // Drops the oldest messages first but always keeps at least one.
                while (totalHistoryTokens > availableTokens && builder.size > 1) {
                    totalHistoryTokens -= (builder.removeFirst().content.length * 0.4f).toInt().coerceAtLeast(1) + 8
                }
                val lastMessage = builder.lastOrNull()
                // If the one kept message still exceeds the budget, its content is cut to about
                // (budget − 8) / 0.4 characters; for example, a budget of 408 keeps 1000
                // characters. If the budget minus overhead is not positive, the history becomes
                // empty.
                if (totalHistoryTokens > availableTokens && lastMessage != null) {
                    val remainingBudget = availableTokens - 8
                    if (remainingBudget <= 0) emptyList()
                    else {
                        builder[builder.lastIndex] = lastMessage.copy(content = lastMessage.content.take((remainingBudget / 0.4f).toInt()))
                        builder
                    }
                } else builder.toList()
            }

        // SYSTEM-role history messages render as ordinary "system" turns in the templates that use
        // this label.
        fun roleLabel(role: MessageRole) = when (role) {
            MessageRole.USER -> "user"
            MessageRole.ASSISTANT -> "assistant"
            MessageRole.SYSTEM -> "system"
        }
        return when (format) {
            // TRANSCRIPT omits systemPrompt entirely and writes one "role: content" line per
            // message.
            PromptFormat.TRANSCRIPT -> history.joinToString("\n") { message ->
                "${roleLabel(message.role)}: ${message.content}"
            } + "\nassistant: "
            PromptFormat.CHATML -> buildString {
                if (systemPrompt.isNotBlank()) {
                    append("<|im_start|>system\n$systemPrompt<|im_end|>\n")
                }
                history.forEach { message ->
                    append("<|im_start|>${roleLabel(message.role)}\n${message.content}<|im_end|>\n")
                }
                append("<|im_start|>assistant\n")
            }

            PromptFormat.LLAMA3 -> buildString {
                append("<|begin_of_text|>")
                if (systemPrompt.isNotBlank()) {
                    append("<|start_header_id|>system<|end_header_id|>\n\n$systemPrompt$END_OF_TURN")
                }
                history.forEach { message ->
                    append("<|start_header_id|>${roleLabel(message.role)}<|end_header_id|>\n\n${message.content}$END_OF_TURN")
                }
                append("<|start_header_id|>assistant<|end_header_id|>\n\n")
            }

            // LLAMA2 puts the system block inside the first user instruction, skips SYSTEM-role
            // messages, and adds nothing after the last turn.
            PromptFormat.LLAMA2 -> buildString {
                var first = true
                history.forEach { message ->
                    when (message.role) {
                        MessageRole.USER -> {
                            append("<s>[INST] ")
                            if (first && systemPrompt.isNotBlank()) {
                                append("<<SYS>>\n$systemPrompt\n<</SYS>>\n\n")
                            }
                            append(message.content).append(" [/INST]")
                            first = false
                        }

                        MessageRole.ASSISTANT -> {
                            append(' ').append(message.content).append("</s>")
                        }

                        else -> Unit
                    }
                }
            }

            PromptFormat.PHI3 -> buildString {
                if (systemPrompt.isNotBlank()) {
                    append("<|system|>\n").append(systemPrompt).append("<|end|>\n")
                }
                history.forEach { message ->
                    append("<|${roleLabel(message.role)}|>\n").append(message.content).append("<|end|>\n")
                }
                append("<|assistant|>\n")
            }

            // Gemma has only "user" and "model" roles, so SYSTEM messages render as user turns.
            // The system prompt is prepended to the first message only when that message is a user
            // turn.
            PromptFormat.GEMMA -> buildString {
                append(BOS_TOKEN)
                history.forEachIndexed { index, message ->
                    val role = if (message.role == MessageRole.ASSISTANT) "model" else "user"
                    append("<start_of_turn>").append(role).append('\n')
                    if (index == 0 && role == "user" && systemPrompt.isNotBlank()) {
                        append(systemPrompt).append("\n\n")
                    }
                    append(message.content).append("<end_of_turn>\n")
                }
                append("<start_of_turn>model\n")
            }
        }
    }

    /**
     * Does nothing below Android 13 or when the permission is already granted.
     */
    fun requestNotificationPermission(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return

        // Walk the wrapper chain to find a hosting Activity
        var current = context
        var found: Activity? = null
        // Unwraps ContextWrapper layers, because an Activity is needed to host the dialog or the
        // settings screen here.
        while (current is ContextWrapper) {
            if (current is Activity) {
                found = current
                break
            }
            current = current.baseContext
        }
        val activity = found ?: run {
            Log.i("NotificationPermission", "No Activity available to host the permission prompt; skipping")
            return
        }
        // When a rationale should be shown, opens the app's notification settings instead of
        // prompting again; a failed launch is logged, not thrown.
        val shouldExplain = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)
        if (shouldExplain) {
            runCatching {
                activity.startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
            }.onFailure { Log.w("NotificationPermission", "Could not open notification settings", it) }
            return
        }

        // The result arrives through the Activity's onRequestPermissionsResult with this request
        // code.
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            3589,
        )
    }

    /**
     * Reads each non-directory entry for which accept returns true into a map from name to UTF-8
     * text, in archive order. Closing the ZipInputStream also closes the given stream, and a
     * duplicate name keeps the last entry's text.
     */
    fun readZipEntries(
        stream: FileInputStream,
        stopAfterFirstMatch: Boolean,
        accept: (String) -> Any?,
    ): LinkedHashMap<String, String> {
        val results = LinkedHashMap<String, String>()
        ZipInputStream(stream.buffered())
            .use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    // Any accept result other than Boolean true, including null, skips the entry.
                    if (entry.isDirectory || accept(entry.name) != true) {
                        zip.closeEntry()
                        continue
                    }
                    // The buffer starts at 64 KiB and grows as needed.
                    val output = ByteArrayOutputStream(minOf(48 * 1024 * 1024, 64 * 1024))
                    val buffer = ByteArray(32 * 1024)
                    var total = 0
                    // Stop reading an entry once it exceeds 48 MiB
                    while (true) {
                        val count = zip.read(buffer)
                        if (count <= 0) break
                        total += count
                        // The chunk that crosses 48 MiB is not written, so an oversized entry is
                        // kept cut short rather than rejected.
                        if (total > 48 * 1024 * 1024) break
                        output.write(buffer, 0, count)
                    }
                    results[entry.name] = output.toString("UTF-8")
                    zip.closeEntry()
                    // With stopAfterFirstMatch, only the first accepted entry is read.
                    if (stopAfterFirstMatch) break
                }
            }
        return results
    }
}
