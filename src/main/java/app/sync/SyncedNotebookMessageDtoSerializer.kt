/*
 * Converts SyncedNotebookMessageDto to and from any kotlinx.serialization format, mapping its
 * seven properties to snake_case element names. The descriptor fixes element indices 0 to 6, and
 * childSerializers, deserialize and serialize all rely on those same indices, so adding or
 * reordering a field means changing all four together. Decoding accepts elements in any order and
 * records each one in a bit mask. It then rejects input missing any of the four required strings.
 * Encoding always writes the required strings and writes the optional ones only when they differ
 * from their defaults or the format asks for defaults.
 */
package app.sync

import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object SyncedNotebookMessageDtoSerializer: GeneratedSerializer<SyncedNotebookMessageDto> {
    /**
     * The 7 is the element count; the true flag marks created_at, updated_at and is_deleted as
     * optional, so they may be absent from input.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.veldafen.ai.data.supabase.SyncedNotebookMessageDto", this@SyncedNotebookMessageDtoSerializer, 7).apply {
            addElement("id", false)
            addElement("notebook_id", false)
            addElement("user_id", false)
            addElement("encrypted_data", false)
            addElement("created_at", true)
            addElement("updated_at", true)
            addElement("is_deleted", true)
    }


    /**
     * Entries line up with descriptor indices: four plain strings, two nullable strings for the
     * timestamps, and a non-null boolean for is_deleted.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> =
        arrayOf(
                kotlinx.serialization.internal.StringSerializer,
                kotlinx.serialization.internal.StringSerializer,
                kotlinx.serialization.internal.StringSerializer, 
                kotlinx.serialization.internal.StringSerializer,
                kotlinx.serialization.internal.StringSerializer.nullable,
                kotlinx.serialization.internal.StringSerializer.nullable,
                kotlinx.serialization.internal.BooleanSerializer, 
        )


    override fun deserialize(decoder: kotlinx.serialization.encoding.Decoder): app.sync.SyncedNotebookMessageDto {
        val descriptor = descriptor 
        val input = decoder.beginStructure(descriptor)
        // Bit i is set once element i has been decoded; input carrying only the four required
        // fields yields 0b1111, which is 15.
        var seenMask = 0


        var id: kotlin.String? = null
        var notebookId: kotlin.String? = null
        var userId: kotlin.String? = null
        var encryptedData: kotlin.String? = null
        var createdAt: kotlin.String? = null
        var updatedAt: kotlin.String? = null
        // These initial values become the results when optional elements are absent: null
        // timestamps and isDeleted false.
        var isDeleted: kotlin.Boolean = false


        var loopFlag = true
        while (loopFlag) {
            // The loop keeps asking the decoder for the next element index and ends when it
            // returns DECODE_DONE.
            when (val elementIndex = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> 
                    loopFlag = false
                0 -> {
                        id = input.decodeStringElement(descriptor, 0)
                        seenMask = seenMask or (1 shl 0)
                    }

                1 -> {
                        notebookId = input.decodeStringElement(descriptor, 1)
                        seenMask = seenMask or (1 shl 1)
                    }

                2 -> {
                        userId = input.decodeStringElement(descriptor, 2)
                        seenMask = seenMask or (1 shl 2)
                    }

                3 -> {
                        encryptedData = input.decodeStringElement(descriptor, 3)
                        seenMask = seenMask or (1 shl 3)
                    }

                4 -> {
                        createdAt = input.decodeNullableSerializableElement(descriptor, 4, kotlinx.serialization.internal.StringSerializer, createdAt)
                        seenMask = seenMask or (1 shl 4)
                    }

                5 -> {
                        updatedAt = input.decodeNullableSerializableElement(descriptor, 5, kotlinx.serialization.internal.StringSerializer, updatedAt)
                        seenMask = seenMask or (1 shl 5)
                    }

                6 -> {
                        isDeleted = input.decodeBooleanElement(descriptor, 6)
                        seenMask = seenMask or (1 shl 6)
                    }

                else -> throw UnknownFieldException(elementIndex)
            }
        }

        input.endStructure(descriptor)
        // A missing required element (id, notebook_id, user_id, encrypted_data) throws.
        if ((seenMask and 15) != 15) {
            kotlinx.serialization.internal.throwMissingFieldException(seenMask, 15, descriptor)
        }
        // The mask check above ensures the four required values were assigned before these
        // non-null assertions.
        return SyncedNotebookMessageDto(id!!, notebookId!!, userId!!, encryptedData!!, createdAt, updatedAt, isDeleted)
    }

    override fun serialize(encoder: kotlinx.serialization.encoding.Encoder, value: app.sync.SyncedNotebookMessageDto) {
        val descriptor = descriptor 
        val output = encoder.beginStructure(descriptor)

        output.encodeStringElement(descriptor, 0, value.id)
        output.encodeStringElement(descriptor, 1, value.notebookId)
        output.encodeStringElement(descriptor, 2, value.userId)
        output.encodeStringElement(descriptor, 3, value.encryptedData)
        // A null createdAt is omitted unless the format requests defaults.
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.createdAt != null) {
                output.encodeNullableSerializableElement(descriptor, 4, kotlinx.serialization.internal.StringSerializer, value.createdAt)
            }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.updatedAt != null) {
                output.encodeNullableSerializableElement(descriptor, 5, kotlinx.serialization.internal.StringSerializer, value.updatedAt)
            }
        // A false isDeleted is omitted under the same rule.
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.isDeleted != false) {
                output.encodeBooleanElement(descriptor, 6, value.isDeleted)
            }
        output.endStructure(descriptor)
    }

    /**
     * The type has no type parameters, so there are no parameter serializers to report.
     */
    override fun typeParametersSerializers(): Array<kotlinx.serialization.KSerializer<*>> =
        EMPTY_SERIALIZER_ARRAY
}
