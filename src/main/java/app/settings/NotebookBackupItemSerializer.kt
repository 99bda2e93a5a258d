/*
 * Converts NotebookBackupItem to and from the eight-element structure that kotlinx.serialization
 * encoders and decoders work with. The descriptor fixes element names at indexes 0 to 7.
 * deserialize reads elements in whatever order the decoder reports them and then builds the item,
 * while serialize writes them in index order. Both directions take the notes and sources list
 * serializers from one shared table, so the indexes in the descriptor, the table and the when
 * branches must stay in step.
 */
package app.settings

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
@Suppress("UNCHECKED_CAST")
object NotebookBackupItemSerializer : GeneratedSerializer<NotebookBackupItem> {
    /** The class's shared table: list serializers for notes (6) and sources (7), null elsewhere. */
    private val childSerializerTable: Array<KSerializer<*>?> = arrayOf(
        null, null, null, null, null, null,
        ListSerializer(NotebookNoteBackupItem.serializer()),
        ListSerializer(NotebookSourceBackupItem.serializer())
    )

    /**
     * Only notes and sources are marked optional, so a format may leave them out; the other six
     * are declared non-optional.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = PluginGeneratedSerialDescriptor("com.veldafen.ai.presentation.settings.NotebookBackupItem", this, 8).apply {
        addElement("id", false)
        addElement("title", false)
        addElement("emoji", false)
        addElement("description", false)
        addElement("createdAt", false)
        addElement("updatedAt", false)
        addElement("notes", true)
        addElement("sources", true)
    }

    /**
     * Serializers are listed in index order; the !! on the table entries holds because slots 6 and
     * 7 are the filled ones.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Long.serializer(),
            Long.serializer(),
            childSerializerTable[6]!!,
            childSerializerTable[7]!!
        )

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): NotebookBackupItem {
        val input = decoder.beginStructure(descriptor)
        val serializers = childSerializerTable
        var id: String? = null
        var title: String? = null
        var emoji: String? = null
        var description: String? = null
        var createdAt = 0L
        var updatedAt = 0L
        // Each decoded element sets bit 1 shl index, so notes sets 64 and sources sets 128, which
        // later tells an absent list from a present one.
        var bitMask = 0
        var notes: List<NotebookNoteBackupItem>? = null
        var sources: List<NotebookSourceBackupItem>? = null
        var reading = 1
        while (reading != 0) {
            // -1 is the decoder's signal that no elements remain, and any index above 7 is
            // rejected as unknown.
            var index = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> reading = 0
                0 -> {
                    id = input.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or 1
                }
                1 -> {
                    title = input.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 2
                }
                2 -> {
                    emoji = input.decodeStringElement(descriptor, 2)
                    bitMask = bitMask or 4
                }
                3 -> {
                    description = input.decodeStringElement(descriptor, 3)
                    bitMask = bitMask or 8
                }
                4 -> {
                    createdAt = input.decodeLongElement(descriptor, 4)
                    bitMask = bitMask or 16
                }
                5 -> {
                    updatedAt = input.decodeLongElement(descriptor, 5)
                    bitMask = bitMask or 32
                }
                6 -> {
                    // The earlier notes value is passed as the old value, so a format that repeats
                    // the element can merge with or replace what was read first.
                    notes = input.decodeSerializableElement(descriptor, 6, serializers[6] as KSerializer<List<NotebookNoteBackupItem>>, notes)
                    bitMask = bitMask or 64
                }
                7 -> {
                    sources = input.decodeSerializableElement(descriptor, 7, serializers[7] as KSerializer<List<NotebookSourceBackupItem>>, sources)
                    bitMask = bitMask or 128
                }
                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // A missing id, title, emoji or description makes its !! throw. Missing timestamps stay 0
        // and missing lists become empty; for example, bitMask 63 yields empty notes and sources.
        return NotebookBackupItem(
            id!!,
            title!!,
            emoji!!,
            description!!,
            createdAt,
            updatedAt,
            if (bitMask and 64 == 0) emptyList() else notes!!,
            if (bitMask and 128 == 0) emptyList() else sources!!
        )
    }

    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: NotebookBackupItem) {
        val output = encoder.beginStructure(descriptor)
        val serializers = childSerializerTable
        val notes = value.notes
        val sources = value.sources
        output.encodeStringElement(descriptor, 0, value.id)
        output.encodeStringElement(descriptor, 1, value.title)
        output.encodeStringElement(descriptor, 2, value.emoji)
        output.encodeStringElement(descriptor, 3, value.description)
        output.encodeLongElement(descriptor, 4, value.createdAt)
        output.encodeLongElement(descriptor, 5, value.updatedAt)
        // An empty notes list is skipped unless the format asks for defaults, and it decodes back
        // to empty, so a round trip keeps the value.
        if (output.shouldEncodeElementDefault(descriptor, 6) || notes != emptyList<NotebookNoteBackupItem>()) {
            output.encodeSerializableElement(descriptor, 6, serializers[6] as KSerializer<List<NotebookNoteBackupItem>>, notes)
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || sources != emptyList<NotebookSourceBackupItem>()) {
            output.encodeSerializableElement(descriptor, 7, serializers[7] as KSerializer<List<NotebookSourceBackupItem>>, sources)
        }
        output.endStructure(descriptor)
    }

    /**
     * Returns no type-argument serializers, since this serializer handles a single non-generic
     * type.
     */
    override fun typeParametersSerializers(): Array<kotlinx.serialization.KSerializer<*>> = emptyArray()
}
