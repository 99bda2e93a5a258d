/*
 * Reads and writes EncryptedNotebookSourceContent as a five-element structure through
 * kotlinx.serialization encoders and decoders. The descriptor fixes each element's name, index and
 * optional flag, and childSerializers, deserialize and serialize all use the same indices 0 to 4,
 * so they must change together. Decoding accepts elements in any order, records each one in a bit
 * mask, and rejects input missing a required element before it builds the object. Encoding writes
 * elements in index order and leaves out a null pageCount unless the format encodes defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object EncryptedNotebookSourceContentSerializer : GeneratedSerializer<EncryptedNotebookSourceContent> {
    /**
     * addElement's second argument marks an element optional; only pageCount at index 2 is, which
     * matches its null default in the data class.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.veldafen.ai.data.supabase.EncryptedNotebookSourceContent", this, 5).apply {
            addElement("name", false)
            addElement("charCount", false)
            addElement("pageCount", true)
            addElement("addedAt", false)
            addElement("compressedTextBase64", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            Int.serializer(),
            Int.serializer().nullable,
            Long.serializer(),
            String.serializer(),
        )

    override fun deserialize(decoder: Decoder): EncryptedNotebookSourceContent {
        val input = decoder.beginStructure(descriptor)
        // Bit n is set when element n is read, so input holding only name, charCount and addedAt
        // gives 0x1 or 0x2 or 0x8 = 0x0b.
        var seen = 0
        var charCount = 0
        var pageCount: Int? = null
        var name: String? = null
        var compressedTextBase64: String? = null
        var addedAt = 0L
        var reading = true
        while (reading) {
            // Elements may come in any order; -1 ends the structure, and any index outside 0..4
            // raises UnknownFieldException.
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> reading = false
                0 -> {
                    name = input.decodeStringElement(descriptor, 0)
                    seen = seen or 0x1
                }
                1 -> {
                    charCount = input.decodeIntElement(descriptor, 1)
                    seen = seen or 0x2
                }
                2 -> {
                    pageCount = input.decodeNullableSerializableElement(descriptor, 2, Int.serializer(), pageCount)
                    seen = seen or 0x4
                }
                3 -> {
                    addedAt = input.decodeLongElement(descriptor, 3)
                    seen = seen or 0x8
                }
                4 -> {
                    compressedTextBase64 = input.decodeStringElement(descriptor, 4)
                    seen = seen or 0x10
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // Every element except pageCount is required
        if ((seen and 0x1b) != 0x1b) {
            // 0x1b is 0x1+0x2+0x8+0x10, the bits of every index except 2; input without
            // compressedTextBase64 leaves seen at 0x0f, and 0x0f and 0x1b is 0x0b, so this throws
            // with the descriptor naming the absent field.
            throwMissingFieldException(seen, 0x1b, descriptor)
        }
        // The !! cannot throw here, because bits 0x1 and 0x10 are set only right after name and
        // compressedTextBase64 get decoded strings.
        return EncryptedNotebookSourceContent(name!!, charCount, pageCount, addedAt, compressedTextBase64!!)
    }

    override fun serialize(encoder: Encoder, value: EncryptedNotebookSourceContent) {
        val output = encoder.beginStructure(descriptor)
        // Serialize `name` field...
        output.encodeStringElement(descriptor, 0, value.name)
        // Serialize `charCount` field...
        output.encodeIntElement(descriptor, 1, value.charCount)
        // A non-null pageCount is always written; a null one is skipped unless the format encodes
        // defaults, and decoding then falls back to null.
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.pageCount != null) {
            output.encodeNullableSerializableElement(descriptor, 2, Int.serializer(), value.pageCount)
        }
        output.encodeLongElement(descriptor, 3, value.addedAt)
        output.encodeStringElement(descriptor, 4, value.compressedTextBase64)
        output.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
