/*
 * Converts EncryptedMessageContent to and from any kotlinx.serialization format field by field,
 * using a fixed ten-element descriptor. The descriptor's element order sets the indices 0 to 9.
 * serialize, deserialize and childSerializers all rely on those indices, so all three must stay in
 * step when a field is added or moved. Encoding always writes role, content and createdAt, and
 * writes each nullable field only when it is non-null or the format asks for defaults. Decoding
 * reads keys in any order, records which ones arrived in a bit mask, and rejects input that lacks
 * role, content or createdAt.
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
object EncryptedMessageContentSerializer : GeneratedSerializer<EncryptedMessageContent> {
    /**
     * Element names are the keys written and read. isOptional marks the keys a decoder may find
     * absent, which here are exactly the nullable ones; role, content and createdAt carry no flag
     * and must be present.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.veldafen.ai.data.supabase.EncryptedMessageContent") {
            element<String>("role")
            element<String>("content")
            element<String?>("imagePath", isOptional = true)
            element<String?>("documentPath", isOptional = true)
            element<String?>("documentName", isOptional = true)
            element<String?>("thinkingContent", isOptional = true)
            element<Long>("createdAt")
            element<Int?>("tokenCount", isOptional = true)
            element<Long?>("elapsedMs", isOptional = true)
            element<Long?>("ttftMs", isOptional = true)
        }

    /**
     * Returns one serializer per descriptor element in the same index order. Nullable elements get
     * the .nullable wrapper so that a null value can be written and read back.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val string = String.serializer()
        val long = Long.serializer()
        return arrayOf(
            string, string, string.nullable, string.nullable, string.nullable, string.nullable, long,
            Int.serializer().nullable, long.nullable, long.nullable
        )
    }

    override fun serialize(encoder: Encoder, value: EncryptedMessageContent) {
        encoder.beginStructure(descriptor).run {
            encodeStringElement(descriptor, 0, value.role)
            encodeStringElement(descriptor, 1, value.content)
            // Optional fields are skipped when null unless the format asks for defaults. With
            // default settings, a message whose imagePath is null has no imagePath key at all, and
            // deserialize then leaves it null because every optional local starts at null.
            if (shouldEncodeElementDefault(descriptor, 2) || value.imagePath != null) encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.imagePath)
            if (shouldEncodeElementDefault(descriptor, 3) || value.documentPath != null) {
                encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.documentPath)
            }
            if (shouldEncodeElementDefault(descriptor, 4) || value.documentName != null) {
                encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.documentName)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || value.thinkingContent != null) {
                encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.thinkingContent)
            }
            // createdAt is a non-null Long and, like role and content, is written unconditionally.
            encodeLongElement(descriptor, 6, value.createdAt)
            if (shouldEncodeElementDefault(descriptor, 7) || value.tokenCount != null) {
                encodeNullableSerializableElement(descriptor, 7, Int.serializer(), value.tokenCount)
            }
            if (shouldEncodeElementDefault(descriptor, 8) || value.elapsedMs != null) {
                encodeNullableSerializableElement(descriptor, 8, Long.serializer(), value.elapsedMs)
            }
            if (shouldEncodeElementDefault(descriptor, 9) || value.ttftMs != null) encodeNullableSerializableElement(descriptor, 9, Long.serializer(), value.ttftMs)
            endStructure(descriptor)
        }
    }

    override fun deserialize(decoder: Decoder): EncryptedMessageContent =
        decoder.beginStructure(descriptor).run {
            var role: String? = null
            var content: String? = null
            var imagePath: String? = null
            var documentPath: String? = null
            var documentName: String? = null
            var thinkingContent: String? = null
            // createdAt needs a placeholder because a Long local cannot start as null. The 0 never
            // reaches the result, since the mask check below throws unless index 6 was read.
            var createdAt = 0L
            var tokenCount: Int? = null
            var elapsedMs: Long? = null
            var ttftMs: Long? = null
            var done = false
            // Bit n is set when element n is decoded, for example 0x01 for role and 0x200 for
            // ttftMs; only bits 0, 1 and 6 are checked afterwards.
            var seenMask = 0

            while (!done) {
                // Elements may arrive in any order, and a repeated key overwrites the earlier
                // value; -1 means the structure has no more elements, and any index outside 0..9
                // has no field to store into, so it throws UnknownFieldException.
                when (val i = decodeElementIndex(descriptor)) {
                    -1 -> done = true
                    0 -> {
                        role = decodeStringElement(descriptor, 0)
                        seenMask = seenMask or 0x01
                    }

                    1 -> {
                        content = decodeStringElement(descriptor, 1)
                        seenMask = seenMask or 0x02
                    }

                    2 -> {
                        // The value read so far is passed as the previous value, and a null in the
                        // input yields null here.
                        imagePath = decodeNullableSerializableElement(descriptor, 2, String.serializer(), imagePath)
                        seenMask = seenMask or 0x04
                    }

                    3 -> {
                        documentPath = decodeNullableSerializableElement(descriptor, 3, String.serializer(), documentPath)
                        seenMask = seenMask or 0x08
                    }

                    4 -> {
                        documentName = decodeNullableSerializableElement(descriptor, 4, String.serializer(), documentName)
                        seenMask = seenMask or 0x10
                    }

                    5 -> {
                        thinkingContent = decodeNullableSerializableElement(descriptor, 5, String.serializer(), thinkingContent)
                        seenMask = seenMask or 0x20
                    }

                    6 -> {
                        createdAt = decodeLongElement(descriptor, 6)
                        seenMask = seenMask or 0x40
                    }

                    7 -> {
                        tokenCount = decodeNullableSerializableElement(descriptor, 7, Int.serializer(), tokenCount)
                        seenMask = seenMask or 0x80
                    }

                    8 -> {
                        elapsedMs = decodeNullableSerializableElement(descriptor, 8, Long.serializer(), elapsedMs)
                        seenMask = seenMask or 0x100
                    }

                    9 -> {
                        ttftMs = decodeNullableSerializableElement(descriptor, 9, Long.serializer(), ttftMs)
                        seenMask = seenMask or 0x200
                    }

                    else -> throw UnknownFieldException(i)
                }
            }
            endStructure(descriptor)

            // role, content and createdAt are required
            if ((seenMask and 0x43) != 0x43) {
                // The required mask 0x43 is 0x01 | 0x02 | 0x40. Input with role and content but no
                // createdAt leaves seenMask at 0x03, and 0x03 and 0x43 gives 0x03, not 0x43, so
                // this call reports the absent createdAt element.
                throwMissingFieldException(seenMask, 0x43, descriptor)
            }

            // The !! calls cannot fail here: bits 0x01 and 0x02 prove that role and content were
            // assigned from non-null string decodes.
            EncryptedMessageContent(
                role = role!!,
                content = content!!,
                imagePath = imagePath,
                documentPath = documentPath,
                documentName = documentName,
                thinkingContent = thinkingContent,
                createdAt = createdAt,
                tokenCount = tokenCount,
                elapsedMs = elapsedMs,
                ttftMs = ttftMs,
            )
        }

    /**
     * The class has no type parameters, so no serializers are supplied.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
