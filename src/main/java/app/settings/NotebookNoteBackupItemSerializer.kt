/*
 * Encodes and decodes NotebookNoteBackupItem by hand through kotlinx.serialization, for whatever
 * format the encoder or decoder belongs to. The descriptor lists five elements at indices 0 to 4.
 * childSerializers, deserialize and serialize all depend on that same order, so adding or
 * reordering a field means changing all four together. Decoding records each element it sees in a
 * bitmask and rejects input that lacks any of them.
 */
package app.settings

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor

// Serializer for NotebookNoteBackupItem
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object NotebookNoteBackupItemSerializer : kotlinx.serialization.internal.GeneratedSerializer<NotebookNoteBackupItem> {
    /**
     * The serial name is the literal string given here and does not follow this class's package.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        buildClassSerialDescriptor("com.veldafen.ai.presentation.settings.NotebookNoteBackupItem") {
            element("id", String.serializer().descriptor, isOptional = false)
            element("title", String.serializer().descriptor, isOptional = false)
            element("content", String.serializer().descriptor, isOptional = false)
            element("type", String.serializer().descriptor, isOptional = false)
            element("createdAt", Long.serializer().descriptor, isOptional = false)
        }

    /**
     * The serializers must match the descriptor's element order: four strings, then the long for
     * createdAt.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Long.serializer()
        )

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): NotebookNoteBackupItem {
        val dec = decoder.beginStructure(descriptor)
        // Bit i is set when element i is decoded, giving 1, 2, 4, 8 and 0x10, so all five elements
        // together make 31.
        var seen = 0
        var id: String? = null
        var title: String? = null
        var content: String? = null
        var type: String? = null
        // createdAt is a primitive and starts at 0L. Only the mask, not this default, shows
        // whether the element was actually present.
        var createdAt = 0L
        loop@ while (true) {
            // Formats may deliver elements in any order, so the loop runs until DECODE_DONE. If an
            // element repeats, the later value wins and its bit simply stays set.
            when (val i = dec.decodeElementIndex(descriptor)) {
                kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> break@loop
                0 -> { id = dec.decodeStringElement(descriptor, 0); seen = seen or 1 }
                1 -> { title = dec.decodeStringElement(descriptor, 1); seen = seen or 2 }
                2 -> { content = dec.decodeStringElement(descriptor, 2); seen = seen or 4 }
                3 -> { type = dec.decodeStringElement(descriptor, 3); seen = seen or 8 }
                4 -> { createdAt = dec.decodeLongElement(descriptor, 4); seen = seen or 0x10 }
                else -> throw kotlinx.serialization.UnknownFieldException(i)
            }
        }
        dec.endStructure(descriptor)
        // all five elements are required
        if (31 != (seen and 31)) {
            kotlinx.serialization.internal.throwMissingFieldException(seen, 31, descriptor)
        }
        // The non-null assertions cannot fail here, because the mask check above has confirmed
        // every string was decoded.
        return NotebookNoteBackupItem(id!!, title!!, content!!, type!!, createdAt)
    }

    /**
     * Every element is always written in index order; none is skipped as a default.
     */
    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: NotebookNoteBackupItem) {
        val enc = encoder.beginStructure(descriptor)
        enc.encodeStringElement(descriptor, 0, value.id)
        enc.encodeStringElement(descriptor, 1, value.title)
        enc.encodeStringElement(descriptor, 2, value.content)
        enc.encodeStringElement(descriptor, 3, value.type)
        enc.encodeLongElement(descriptor, 4, value.createdAt)
        enc.endStructure(descriptor)
    }

    /**
     * The array is empty because the class has no type parameters.
     */
    override fun typeParametersSerializers(): Array<kotlinx.serialization.KSerializer<*>> = emptyArray()
}
