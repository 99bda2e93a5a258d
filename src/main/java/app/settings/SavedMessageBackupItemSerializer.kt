/*
 * Converts SavedMessageBackupItem to and from a four-element kotlinx.serialization structure: id
 * and content strings, a nullable thinkingContent string and a savedAt Long. deserialize loops
 * over the element indexes the decoder reports until it signals completion, then builds the item.
 * serialize writes the elements in index order and leaves out a null thinkingContent unless the
 * format asks for defaults.
 */
package app.settings

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object SavedMessageBackupItemSerializer : GeneratedSerializer<SavedMessageBackupItem> {
    /**
     * Only thinkingContent is marked optional, matching the one element that serialize may leave
     * out.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = PluginGeneratedSerialDescriptor("com.veldafen.ai.presentation.settings.SavedMessageBackupItem", this, 4).apply {
        addElement("id", false)
        addElement("content", false)
        addElement("thinkingContent", true)
        addElement("savedAt", false)
    }

    /**
     * Index 2 uses the nullable String serializer, so an explicit null can be written and read
     * back.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), String.serializer().nullable, Long.serializer())

    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): SavedMessageBackupItem {
        var id: String? = null
        val input = decoder.beginStructure(descriptor)
        var reading = 1
        var content: String? = null
        // Records which indexes were read, one bit each, although the result is built without
        // consulting it; an absent thinkingContent simply stays null.
        var bitMask = 0
        var thinkingContent: String? = null
        var savedAt = 0L
        while (reading != 0) {
            var index = input.decodeElementIndex(descriptor)
            if (index != -1) {
                if (index == 0) {
                    id = input.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or 1
                } else if (index == 1) {
                    content = input.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 2
                } else if (index == 2) {
                    thinkingContent = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(), thinkingContent)
                    bitMask = bitMask or 4
                } else if (index == 3) {
                    savedAt = input.decodeLongElement(descriptor, 3)
                    bitMask = bitMask or 8
                } else {
                    throw kotlinx.serialization.UnknownFieldException(index)
                }
            } else {
                reading = 0
            }
        }
        input.endStructure(descriptor)
        // A missing id or content fails at its !!, while a missing savedAt yields 0.
        return SavedMessageBackupItem(id!!, content!!, thinkingContent, savedAt)
    }

    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: SavedMessageBackupItem) {
        val output = encoder.beginStructure(descriptor)
        val thinkingContent = value.thinkingContent
        output.encodeStringElement(descriptor, 0, value.id)
        output.encodeStringElement(descriptor, 1, value.content)
        // A null thinkingContent is skipped by default; because an absent element decodes back to
        // null, a round trip keeps the same value.
        if (output.shouldEncodeElementDefault(descriptor, 2) || thinkingContent != null) {
            output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), thinkingContent)
        }
        output.encodeLongElement(descriptor, 3, value.savedAt)
        output.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<kotlinx.serialization.KSerializer<*>> = emptyArray()
}
