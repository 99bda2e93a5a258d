/*
 * A serializer for NotebookSourceBackupItem with five elements. The descriptor fixes element
 * indices 0 to 4, which both deserialize and serialize use, and childSerializers lists the element
 * serializers in that same order. Decoding reads elements in whatever order the format yields them
 * and records each decoded field in a bitmask. After the structure ends, it throws
 * MissingFieldException naming any required field that never appeared.
 */
package app.settings

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object NotebookSourceBackupItemSerializer : GeneratedSerializer<NotebookSourceBackupItem> {
    /**
     * Element order here defines the indices used below; reordering it without the index literals
     * would decode values into the wrong fields.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.veldafen.ai.presentation.settings.NotebookSourceBackupItem") {
        element("id", String.serializer().descriptor)
        element("name", String.serializer().descriptor)
        element("charCount", Int.serializer().descriptor)
        // Only pageCount is optional, so when it is absent it decodes as null instead of failing.
        element("pageCount", Int.serializer().nullable.descriptor, isOptional = true)
        element("addedAt", Long.serializer().descriptor)
    }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        Int.serializer(),
        Int.serializer().nullable,
        Long.serializer()
    )
    override fun deserialize(decoder: Decoder): NotebookSourceBackupItem {
        val desc = descriptor
        val d = decoder.beginStructure(desc)
        // Bit i is set when element i is decoded: 1, 2, 4, 8 and 0x10 for indices 0 to 4.
        var seen = 0
        var id: String? = null
        var name: String? = null
        // These starting values are never used for required fields, because the seen check throws
        // before construction if those fields were not decoded.
        var charCount = 0
        var pageCount: Int? = null
        var addedAt = 0L
        while (true) {
            when (val idx = d.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    id = d.decodeStringElement(desc, 0)
                    seen = seen or 1
                }
                1 -> {
                    name = d.decodeStringElement(desc, 1)
                    seen = seen or 2
                }
                2 -> {
                    charCount = d.decodeIntElement(desc, 2)
                    seen = seen or 4
                }
                3 -> {
                    // The current pageCount is passed as the previous value, which only matters if
                    // the format reports index 3 more than once.
                    pageCount = d.decodeNullableSerializableElement(desc, 3, Int.serializer(), pageCount)
                    seen = seen or 8
                }
                4 -> {
                    addedAt = d.decodeLongElement(desc, 4)
                    seen = seen or 0x10
                }
                else -> throw SerializationException("An unknown field for index $idx")
            }
        }
        d.endStructure(desc)
        // id, name, charCount and addedAt are required; pageCount is optional
        if (seen and 0x17 != 0x17) {
            // 0x17 covers bits 0, 1, 2 and 4, the required fields. Example: seen = 0x0B (id, name,
            // pageCount) leaves bits 2 and 4 clear, so charCount and addedAt are reported.
            val missing = listOf(0, 1, 2, 4).filter { seen and (1 shl it) == 0 }.map { desc.getElementName(it) }
            throw MissingFieldException(missing, desc.serialName)
        }
        // The bitmask check above guarantees that id and name were assigned, so these non-null
        // assertions cannot throw.
        return NotebookSourceBackupItem(id!!, name!!, charCount, pageCount, addedAt)
    }
    override fun serialize(encoder: Encoder, value: NotebookSourceBackupItem) {
        val desc = descriptor
        val e = encoder.beginStructure(desc)
        e.encodeStringElement(desc, 0, value.id)
        e.encodeStringElement(desc, 1, value.name)
        e.encodeIntElement(desc, 2, value.charCount)
        // A null pageCount is left out of the output unless the format asks for default values to
        // be encoded.
        if (e.shouldEncodeElementDefault(desc, 3) || value.pageCount != null) e.encodeNullableSerializableElement(desc, 3, Int.serializer(), value.pageCount)
        e.encodeLongElement(desc, 4, value.addedAt)
        e.endStructure(desc)
    }
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
