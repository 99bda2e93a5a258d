/*
 * Converts SyncedChatDto to and from a structured format using snake_case keys, field by field.
 * The descriptor's element order gives indices 0 to 5, which decoding, encoding and
 * childSerializers all share. Decoding collects values in any order, marks each seen field as a
 * bit in a mask, and rejects input that lacks id, user_id or encrypted_data. Encoding always
 * writes the three required strings. It writes the timestamps and the deletion flag only when they
 * differ from their defaults or the format asks for defaults.
 */
package app.sync

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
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

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SyncedChatDtoSerializer : GeneratedSerializer<SyncedChatDto> {
    /**
     * Serial names are snake_case, such as user_id, while the Kotlin properties are camelCase;
     * this element order gives the indices used below.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.veldafen.ai.data.supabase.SyncedChatDto") {
        element<String>("id")
        element<String>("user_id")
        element<String>("encrypted_data")
        element<String?>("created_at", isOptional = true)
        element<String?>("updated_at", isOptional = true)
        // Optional, so a missing is_deleted decodes as false, the same as the constructor default.
        element<Boolean>("is_deleted", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer().nullable,
        String.serializer().nullable,
        Boolean.serializer()
    )

    override fun deserialize(decoder: Decoder): SyncedChatDto = decoder.decodeStructure(descriptor) {
        // Bits 1, 2 and 4 mark the required id, user_id and encrypted_data; bits 8, 16 and 32 mark
        // the optional fields and are never checked.
        var seenMask = 0
        var id: String? = null
        var userId: String? = null
        var encryptedData: String? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        // Starts at false so a payload without is_deleted yields a chat not marked deleted.
        var isDeleted: Boolean = false
        var index: Int
        while (true) {
            index = decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    id = decodeStringElement(descriptor, 0)
                    seenMask = seenMask or 1
                }
                1 -> {
                    userId = decodeStringElement(descriptor, 1)
                    seenMask = seenMask or 2
                }
                2 -> {
                    encryptedData = decodeStringElement(descriptor, 2)
                    seenMask = seenMask or 4
                }
                3 -> {
                    // An explicit null and an absent created_at both leave createdAt null; the
                    // same holds for updated_at below.
                    createdAt = decodeNullableSerializableElement(descriptor, 3, String.serializer(), createdAt)
                    seenMask = seenMask or 8
                }
                4 -> {
                    updatedAt = decodeNullableSerializableElement(descriptor, 4, String.serializer(), updatedAt)
                    seenMask = seenMask or 16
                }
                5 -> {
                    isDeleted = decodeBooleanElement(descriptor, 5)
                    seenMask = seenMask or 32
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // id, user_id and encrypted_data are required
        if (7 != (seenMask and 7)) {
            // Example: if id, encrypted_data and is_deleted are seen, the mask is 1|4|32 = 37, and
            // 37 and 7 gives 5, not 7, so this throws for user_id.
            throwMissingFieldException(seenMask, 7, descriptor)
        }
        // The check above ensures the three required values were assigned, so these non-null
        // assertions hold.
        SyncedChatDto(id!!, userId!!, encryptedData!!, createdAt, updatedAt, isDeleted)
    }


    override fun serialize(encoder: Encoder, value: SyncedChatDto) = encoder.encodeStructure(descriptor) {
        val createdAt: String? = value.createdAt
        val updatedAt: String? = value.updatedAt
        val isDeleted: Boolean = value.isDeleted
        encodeStringElement(descriptor, 0, value.id)
        encodeStringElement(descriptor, 1, value.userId)
        encodeStringElement(descriptor, 2, value.encryptedData)
        // Null timestamps are left out of the output unless the format encodes defaults.
        if (shouldEncodeElementDefault(descriptor, 3) || createdAt != null) {
            encodeNullableSerializableElement(descriptor, 3, String.serializer(), createdAt)
        }
        if (shouldEncodeElementDefault(descriptor, 4) || updatedAt != null) {
            encodeNullableSerializableElement(descriptor, 4, String.serializer(), updatedAt)
        }
        // Written only when true or when defaults are encoded, so a chat that is not deleted
        // normally has no is_deleted key.
        if (shouldEncodeElementDefault(descriptor, 5) || isDeleted) {
            encodeBooleanElement(descriptor, 5, isDeleted)
        }
    }


}
