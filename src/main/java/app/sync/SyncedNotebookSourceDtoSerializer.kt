/*
 * Reads and writes SyncedNotebookSourceDto in the snake_case shape of the synced_notebook_sources
 * rows, using a seven-element descriptor. Its indices 0 to 6 are shared by childSerializers,
 * serialize and deserialize. Encoding always writes the four string keys and adds created_at,
 * updated_at and is_deleted only when they differ from their defaults or the format asks for
 * defaults. Decoding accepts keys in any order and records each one in a bit mask. It fails unless
 * all four required strings arrived, and absent optional keys keep the null, null and false
 * defaults the data class declares.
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
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SyncedNotebookSourceDtoSerializer : GeneratedSerializer<SyncedNotebookSourceDto> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.veldafen.ai.data.supabase.SyncedNotebookSourceDto") {
            element<String>("id")
            element<String>("notebook_id")
            element<String>("user_id")
            element<String>("encrypted_data")
            element<String?>("created_at", isOptional = true)
            element<String?>("updated_at", isOptional = true)
            element<Boolean>("is_deleted", isOptional = true)
        }

    /**
     * Returns one serializer per element in descriptor order; the two timestamps are wrapped as
     * nullable because their fields are String?.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val string = String.serializer()
        return arrayOf(string, string, string, string, string.nullable, string.nullable, Boolean.serializer())
    }

    override fun serialize(encoder: Encoder, value: SyncedNotebookSourceDto) {
        encoder.beginStructure(descriptor).run {
            encodeStringElement(descriptor, 0, value.id)
            encodeStringElement(descriptor, 1, value.notebookId)
            encodeStringElement(descriptor, 2, value.userId)
            encodeStringElement(descriptor, 3, value.encryptedData)
            if (shouldEncodeElementDefault(descriptor, 4) || value.createdAt != null) {
                encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.createdAt)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || value.updatedAt != null) {
                encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.updatedAt)
            }
            // isDeleted defaults to false, so this check mirrors the null checks above. Under
            // default settings a live source omits is_deleted, and only true is written.
            if (shouldEncodeElementDefault(descriptor, 6) || value.isDeleted) {
                encodeBooleanElement(descriptor, 6, value.isDeleted)
            }
            endStructure(descriptor)
        }
    }

    override fun deserialize(decoder: Decoder): SyncedNotebookSourceDto =
        decoder.beginStructure(descriptor).run {
            var id: String? = null
            var notebookId: String? = null
            var userId: String? = null
            var encryptedData: String? = null
            var createdAt: String? = null
            var updatedAt: String? = null
            // Starts at the data class default, so a row without is_deleted decodes as not
            // deleted.
            var isDeleted = false
            var done = false
            // Bits 0x01 through 0x40 stand for elements 0 through 6 in order.
            var seenMask = 0

            while (!done) {
                // Keys may come in any order and a repeated key overwrites the earlier value. -1
                // ends the loop, and any index outside 0..6 throws UnknownFieldException.
                when (val i = decodeElementIndex(descriptor)) {
                    -1 -> done = true
                    0 -> {
                        id = decodeStringElement(descriptor, 0)
                        seenMask = seenMask or 0x01
                    }

                    1 -> {
                        notebookId = decodeStringElement(descriptor, 1)
                        seenMask = seenMask or 0x02
                    }

                    2 -> {
                        userId = decodeStringElement(descriptor, 2)
                        seenMask = seenMask or 0x04
                    }

                    3 -> {
                        encryptedData = decodeStringElement(descriptor, 3)
                        seenMask = seenMask or 0x08
                    }

                    4 -> {
                        createdAt = decodeNullableSerializableElement(descriptor, 4, String.serializer(), createdAt)
                        seenMask = seenMask or 0x10
                    }

                    5 -> {
                        updatedAt = decodeNullableSerializableElement(descriptor, 5, String.serializer(), updatedAt)
                        seenMask = seenMask or 0x20
                    }

                    6 -> {
                        // is_deleted is read as a plain boolean, so only a boolean value fits
                        // here.
                        isDeleted = decodeBooleanElement(descriptor, 6)
                        seenMask = seenMask or 0x40
                    }

                    else -> throw UnknownFieldException(i)
                }
            }
            endStructure(descriptor)

            // Fields 0..3 are required
            if ((seenMask and 0x0f) != 0x0f) {
                // 0x0f covers bits 0 to 3, the four required strings. A row holding id,
                // notebook_id, user_id and is_deleted but no encrypted_data gives seenMask 0x47.
                // Since 0x47 and 0x0f is 0x07, this call reports encrypted_data as missing.
                throwMissingFieldException(seenMask, 0x0f, descriptor)
            }

            // The four !! are backed by the mask check above. createdAt and updatedAt stay null
            // when their keys were absent or null.
            SyncedNotebookSourceDto(
                id = id!!,
                notebookId = notebookId!!,
                userId = userId!!,
                encryptedData = encryptedData!!,
                createdAt = createdAt,
                updatedAt = updatedAt,
                isDeleted = isDeleted,
            )
        }

    /**
     * The class has no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
