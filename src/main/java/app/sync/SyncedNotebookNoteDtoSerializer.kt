/*
 * Converts SyncedNotebookNoteDto to and from a structured format under snake_case field names,
 * written by hand in the shape kotlinx.serialization's generated serializers take. The descriptor
 * fixes seven element indices. deserialize reads elements in any order and records each one in a
 * bit mask. It fails, naming the missing fields, when any of the first four is absent. serialize
 * always writes the four required strings. It omits optional elements holding their default values
 * unless the encoder asks for defaults. The descriptor order, childSerializers and the index cases
 * must stay aligned.
 */
package app.sync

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
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
public object SyncedNotebookNoteDtoSerializer : GeneratedSerializer<SyncedNotebookNoteDto> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.veldafen.ai.data.supabase.SyncedNotebookNoteDto") {
            element("id", String.serializer().descriptor)
            element("notebook_id", String.serializer().descriptor)
            element("user_id", String.serializer().descriptor)
            element("encrypted_data", String.serializer().descriptor)
            // The three optional elements may be absent from input; deserialize then keeps null,
            // null and false.
            element("created_at", String.serializer().nullable.descriptor, isOptional = true)
            element("updated_at", String.serializer().nullable.descriptor, isOptional = true)
            element("is_deleted", Boolean.serializer().descriptor, isOptional = true)
        }

    /**
     * The DTO has no type parameters, so there is nothing to return.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    /**
     * One serializer per element, in the same index order as the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
            Boolean.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): SyncedNotebookNoteDto {
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        // Bit i is set when element i is read: id 1, notebook_id 2, user_id 4, encrypted_data 8,
        // created_at 16, updated_at 32, is_deleted 64.
        var seen = 0
        var isDeleted = false
        var id: String? = null
        var notebookId: String? = null
        var userId: String? = null
        var encryptedData: String? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        var decoding = true

        while (decoding) {
            // Indices arrive in input order, not descriptor order. DECODE_DONE ends the loop.
            val index = composite.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> decoding = false
                0 -> {
                    id = composite.decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    notebookId = composite.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    userId = composite.decodeStringElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    encryptedData = composite.decodeStringElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    // The prior value is passed in, so a repeated element simply overwrites it.
                    createdAt = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), createdAt)
                    seen = seen or 16
                }
                5 -> {
                    updatedAt = composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), updatedAt)
                    seen = seen or 32
                }
                6 -> {
                    isDeleted = composite.decodeBooleanElement(descriptor, 6)
                    seen = seen or 64
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }

        // The structure is closed before validation, so a missing field is reported only after all
        // input has been consumed.
        composite.endStructure(descriptor)

        // The first four elements are required
        if ((seen and 0xf) != 0xf) {
            // 0xf masks bits 0 to 3. For example, seen = 11 (binary 1011) has bit 2 clear, so
            // missingFields is ["user_id"].
            val missingFields = (0 until 4)
                .filter { (seen and (1 shl it)) == 0 }
                .map { descriptor.getElementName(it) }
            throw MissingFieldException(missingFields, descriptor.serialName)
        }

        // Passing the mask check means all four required variables were assigned, so the !! calls
        // have values.
        return SyncedNotebookNoteDto(id!!, notebookId!!, userId!!, encryptedData!!, createdAt, updatedAt, isDeleted)
    }

    override fun serialize(encoder: Encoder, value: SyncedNotebookNoteDto) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.id)
        composite.encodeStringElement(descriptor, 1, value.notebookId)
        composite.encodeStringElement(descriptor, 2, value.userId)
        composite.encodeStringElement(descriptor, 3, value.encryptedData)
        // When the format does not encode defaults, a null createdAt is left out rather than
        // written as null.
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.createdAt != null) {
            composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.createdAt)
        }

        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.updatedAt != null) {
            composite.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.updatedAt)
        }

        // A false isDeleted is omitted the same way, while true is always written.
        if (composite.shouldEncodeElementDefault(descriptor, 6) || value.isDeleted) {
            composite.encodeBooleanElement(descriptor, 6, value.isDeleted)
        }

        composite.endStructure(descriptor)
    }

}
