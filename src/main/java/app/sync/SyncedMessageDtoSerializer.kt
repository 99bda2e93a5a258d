/*
 * Serializes SyncedMessageDto with kotlinx.serialization under snake_case keys. The descriptor
 * fixes element names and order, and childSerializers gives one serializer per index in that same
 * order. serialize writes by index, and deserialize rebuilds the object from whatever indexes the
 * decoder reports. The first four elements are required strings, while created_at, updated_at and
 * is_deleted are optional and fall back to null, null and false.
 */
package app.sync

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SyncedMessageDtoSerializer : GeneratedSerializer<SyncedMessageDto>  {

    /**
     * The true flag marks an element optional: input may lack it, and output may skip it.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.veldafen.ai.data.supabase.SyncedMessageDto", this, 7).apply {
        addElement("id", false)
        addElement("chat_id", false)
        addElement("user_id", false)
        addElement("encrypted_data", false)
        addElement("created_at", true)
        addElement("updated_at", true)
        addElement("is_deleted", true)
    }


    /**
     * Positions must match the descriptor indexes, and the two nullable entries belong to
     * created_at and updated_at.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(), String.serializer(), String.serializer(), String.serializer(),
        String.serializer().nullable, String.serializer().nullable, Boolean.serializer()
    )

    override fun serialize(encoder: Encoder, value: SyncedMessageDto) {
        val desc = descriptor
        val output = encoder.beginStructure(desc)
        output.encodeStringElement(desc, 0, value.id)
        output.encodeStringElement(desc, 1, value.chatId)
        output.encodeStringElement(desc, 2, value.userId)
        output.encodeStringElement(desc, 3, value.encryptedData)
        // An optional value equal to its default is left out unless the format asks for defaults;
        // for example, createdAt = null without encodeDefaults writes no created_at key.
        if (output.shouldEncodeElementDefault(desc, 4) || value.createdAt != null) {
            output.encodeNullableSerializableElement(desc, 4, String.serializer(), value.createdAt)
        }
        if (output.shouldEncodeElementDefault(desc, 5) || value.updatedAt != null) {
            output.encodeNullableSerializableElement(desc, 5, String.serializer(), value.updatedAt)
        }
        // A false isDeleted is skipped the same way, since false is its default.
        if (output.shouldEncodeElementDefault(desc, 6) || value.isDeleted) {
            output.encodeBooleanElement(desc, 6, value.isDeleted)
        }
        output.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): SyncedMessageDto {
        val desc = descriptor
        val input = decoder.beginStructure(desc)
        // Bit mask of the elements that were present in the input
        var seen = 0
        // These starting values become the defaults for optional elements that never arrive.
        var isDeleted = false
        var id: String? = null
        var chatId: String? = null
        var userId: String? = null
        var encryptedData: String? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        var reading = true
        while (reading) {
            // Keys may come in any order, and each index sets its own field and its bit in seen.
            when (val index = input.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> reading = false
                0 -> {
                    id = input.decodeStringElement(desc, 0)
                    seen = seen or 1
                }
                1 -> {
                    chatId = input.decodeStringElement(desc, 1)
                    seen = seen or 2
                }
                2 -> {
                    userId = input.decodeStringElement(desc, 2)
                    seen = seen or 4
                }
                3 -> {
                    encryptedData = input.decodeStringElement(desc, 3)
                    seen = seen or 8
                }
                4 -> {
                    createdAt = input.decodeNullableSerializableElement(desc, 4, String.serializer(), createdAt)
                    seen = seen or 0x10
                }
                5 -> {
                    updatedAt = input.decodeNullableSerializableElement(desc, 5, String.serializer(), updatedAt)
                    seen = seen or 0x20
                }
                6 -> {
                    isDeleted = input.decodeBooleanElement(desc, 6)
                    seen = seen or 0x40
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(desc)
        // A missing required element (id, chat_id, user_id, encrypted_data) throws.
        if ((seen and 15) != 15) {
            // Example: input without user_id gives seen = 1 + 2 + 8 = 11, and 11 and 15 is 11, not
            // 15, so the missing field is reported.
            kotlinx.serialization.internal.throwMissingFieldException(seen, 15, desc)
        }
        // The non-null assertions hold because bits 1, 2, 4 and 8 of seen were all confirmed just
        // above.
        return SyncedMessageDto(id!!, chatId!!, userId!!, encryptedData!!, createdAt, updatedAt, isDeleted)
    }
}
