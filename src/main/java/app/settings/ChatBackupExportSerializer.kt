/*
 * Hand-written kotlinx.serialization serializer for ChatBackupExport with seven elements addressed
 * by fixed index. serialize skips an optional element when it equals the value deserialize would
 * start from, unless the format asks for defaults, and deserialize accepts elements in any order
 * the decoder yields. totalChats and chats are required and tracked in a bit mask; descriptor,
 * childSerializers, serialize and deserialize must keep the same index order.
 */
package app.settings

import com.veldafen.ai.presentation.settings.ChatBackupItem
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object ChatBackupExportSerializer : GeneratedSerializer<ChatBackupExport> {
    /**
     * The serial name is the qualified name in the presentation.settings package, not this file's
     * package; formats see it as the type name.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.veldafen.ai.presentation.settings.ChatBackupExport") {
        element<Int>("version", isOptional = true)
        element<Long>("exportedAt", isOptional = true)
        element<Int>("totalChats")
        element("chats", ListSerializer(ChatBackupItem.serializer()).descriptor)
        element("notebooks", ListSerializer(NotebookBackupItem.serializer()).descriptor, isOptional = true)
        element("savedMessages", ListSerializer(SavedMessageBackupItem.serializer()).descriptor, isOptional = true)
        element("plugins", ListSerializer(PluginBackupItem.serializer()).descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
        Long.serializer(),
        Int.serializer(),
        ListSerializer(ChatBackupItem.serializer()),
        ListSerializer(NotebookBackupItem.serializer()),
        ListSerializer(SavedMessageBackupItem.serializer()),
        ListSerializer(PluginBackupItem.serializer())
    )

    override fun serialize(encoder: Encoder, value: ChatBackupExport) {
        encoder.encodeStructure(descriptor) {
            // version is written only when it differs from 2 unless defaults are requested; a
            // reader that finds it absent falls back to 2, so the value survives the round trip.
            if (shouldEncodeElementDefault(descriptor, 0) || value.version != 2) {
                encodeIntElement(descriptor, 0, value.version)
            }
            // Compared with the clock at encode time, so any earlier timestamp differs and is
            // written; when absent, deserialize substitutes its own current time.
            if (shouldEncodeElementDefault(descriptor, 1) || value.exportedAt != System.currentTimeMillis()) {
                encodeLongElement(descriptor, 1, value.exportedAt)
            }
            encodeIntElement(descriptor, 2, value.totalChats)
            encodeSerializableElement(descriptor, 3, ListSerializer(ChatBackupItem.serializer()), value.chats)
            // An empty list is omitted, and deserialize starts from emptyList, so empty and absent
            // read back the same; the same holds for savedMessages and plugins.
            if (shouldEncodeElementDefault(descriptor, 4) || value.notebooks != emptyList<Any>()) {
                encodeSerializableElement(descriptor, 4, ListSerializer(NotebookBackupItem.serializer()), value.notebooks)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || value.savedMessages != emptyList<Any>()) {
                encodeSerializableElement(descriptor, 5, ListSerializer(SavedMessageBackupItem.serializer()), value.savedMessages)
            }
            if (shouldEncodeElementDefault(descriptor, 6) || value.plugins != emptyList<Any>()) {
                encodeSerializableElement(descriptor, 6, ListSerializer(PluginBackupItem.serializer()), value.plugins)
            }
        }
    }

    override fun deserialize(decoder: Decoder): ChatBackupExport {
        return decoder.decodeStructure(descriptor) {
            // Starting values mirror the defaults serialize compares against, so omitted optional
            // fields come back as 2, the decode-time clock and empty lists.
            var version = 2
            var exportedAt = System.currentTimeMillis()
            var totalChats = 0
            var chats: List<ChatBackupItem> = emptyList()
            var notebooks: List<NotebookBackupItem> = emptyList()
            var savedMessages: List<SavedMessageBackupItem> = emptyList()
            var plugins: List<PluginBackupItem> = emptyList()
            // Bit mask of the required fields (totalChats, chats) that were read
            var seen = 0
            
            // Loops until the decoder reports DECODE_DONE; a key seen twice simply overwrites the
            // earlier value.
            var readAll = true
            while (readAll) {
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> readAll = false
                    0 -> version = decodeIntElement(descriptor, 0)
                    1 -> exportedAt = decodeLongElement(descriptor, 1)
                    2 -> {
                        totalChats = decodeIntElement(descriptor, 2)
                        // The mask bit is 1 shl the element index: totalChats at index 2 sets 4.
                        seen = seen or 4
                    }
                    3 -> {
                        chats = decodeSerializableElement(descriptor, 3, ListSerializer(ChatBackupItem.serializer()))
                        // chats at index 3 sets 8.
                        seen = seen or 8
                    }
                    4 -> notebooks = decodeSerializableElement(descriptor, 4, ListSerializer(NotebookBackupItem.serializer()))
                    5 -> savedMessages = decodeSerializableElement(descriptor, 5, ListSerializer(SavedMessageBackupItem.serializer()))
                    6 -> plugins = decodeSerializableElement(descriptor, 6, ListSerializer(PluginBackupItem.serializer()))
                    else -> throw SerializationException("Unknown index $index")
                }
            }
            // 12 is 4 or 8, both required elements; input with chats but no totalChats leaves seen
            // = 8, 8 and 12 is 8, so the exception reports totalChats as missing.
            if (seen and 12 != 12) {
                throwMissingFieldException(seen, 12, descriptor)
            }
            ChatBackupExport(version, exportedAt, totalChats, chats, notebooks, savedMessages, plugins)
        }
    }

    /**
     * No type-parameter serializers are reported.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
