/*
 * Converts EncryptedNotebookNoteContent to and from a structured encoding by hand, field by field.
 * The descriptor fixes four elements whose positions 0 to 3 are the indices used by both
 * deserialize and serialize, and childSerializers lists their element serializers in that same
 * order.
 */
package app.sync

/**
 * Sérialiseur pour [EncryptedNotebookNoteContent] ; les quatre champs sont obligatoires
 * et un champ inconnu provoque une erreur.
 */
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
internal object EncryptedNotebookNoteContentSerializer : kotlinx.serialization.internal.GeneratedSerializer<EncryptedNotebookNoteContent> {
    /**
     * The serial name and element count are fixed here; a new property needs a new element here, a
     * branch below and a wider mask.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor("com.veldafen.ai.data.supabase.EncryptedNotebookNoteContent", this, 4).apply {
        addElement("title", isOptional = false)
        addElement("content", isOptional = false)
        addElement("type", isOptional = false)
        addElement("createdAt", isOptional = false)
    }
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(kotlinx.serialization.internal.StringSerializer, kotlinx.serialization.internal.StringSerializer, kotlinx.serialization.internal.StringSerializer, kotlinx.serialization.internal.LongSerializer)
    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): EncryptedNotebookNoteContent {
        val descriptor = descriptor; val composite = decoder.beginStructure(descriptor)
        // createdAt starts at 0L rather than null, so only the mask below tells a missing
        // timestamp from a real zero.
        var title: String? = null; var content: String? = null; var type: String? = null; var createdAt: Long = 0L
        // Bit n of bitMask is set once element n has been read; a field decoded twice just
        // overwrites the earlier value.
        var index = 0; var bitMask = 0
        var done = false; while (!done) {
            index = composite.decodeElementIndex(descriptor)
            when (index) {
                0 -> { title = composite.decodeStringElement(descriptor, 0); bitMask = bitMask or (1 shl 0) }
                1 -> { content = composite.decodeStringElement(descriptor, 1); bitMask = bitMask or (1 shl 1) }
                2 -> { type = composite.decodeStringElement(descriptor, 2); bitMask = bitMask or (1 shl 2) }
                3 -> { createdAt = composite.decodeLongElement(descriptor, 3); bitMask = bitMask or (1 shl 3) }
                kotlinx.serialization.encoding.CompositeDecoder.DECODE_DONE -> done = true
                else -> throw kotlinx.serialization.UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // 15 is binary 1111, one bit per element; if type is absent the mask is 1011 (11), so this
        // branch throws.
        if ((bitMask and 15) != 15) {
            kotlinx.serialization.internal.throwMissingFieldException(bitMask, 15, descriptor)
        }
        // Past the mask check each string was assigned, so the non-null assertions hold.
        return EncryptedNotebookNoteContent(title!!, content!!, type!!, createdAt)
    }
    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: EncryptedNotebookNoteContent) {
        val descriptor = descriptor; val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.title)
        composite.encodeStringElement(descriptor, 1, value.content)
        composite.encodeStringElement(descriptor, 2, value.type)
        composite.encodeLongElement(descriptor, 3, value.createdAt)
        composite.endStructure(descriptor)
    }
    override fun typeParametersSerializers(): Array<kotlinx.serialization.KSerializer<*>> = emptyArray()
}
