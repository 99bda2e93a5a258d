/*
 * Converts EncryptedSavedMessageContent to and from a structured format one field at a time. The
 * descriptor's element order sets the indices: content is 0, thinkingContent is 1 and savedAt is
 * 2. Decoding loops over whatever indices the decoder reports and records each field it sees as a
 * bit in a mask. It then checks that mask against the required fields before building the object.
 * Encoding writes the fields in index order and leaves out a null thinkingContent unless the
 * format asks for defaults.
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
object EncryptedSavedMessageContentSerializer : GeneratedSerializer<EncryptedSavedMessageContent> {
    /**
     * The element order here fixes the indices used by deserialize, serialize and
     * childSerializers, so changing one without the others mismatches fields.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.veldafen.ai.data.supabase.EncryptedSavedMessageContent") {
        element<String>("content")
        // Marked optional so input without it is not an error; it then stays null, matching the
        // constructor default.
        element<String?>("thinkingContent", isOptional = true)
        element<Long>("savedAt")
    }

    /**
     * Listed in the same order as the descriptor elements, with index 1 nullable to match
     * thinkingContent.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer().nullable,
        Long.serializer()
    )

    override fun deserialize(decoder: Decoder): EncryptedSavedMessageContent = decoder.decodeStructure(descriptor) {
        var content: String? = null
        var thinkingContent: String? = null
        var savedAt: Long? = null
        // Bit 1 is content, 2 is thinkingContent and 4 is savedAt; input with only content and
        // savedAt ends with mask 5.
        var seenMask: Int = 0
        var index: Int
        while (true) {
            // Indices arrive in whatever order the input holds them; a key seen twice overwrites
            // the earlier value.
            index = decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    content = decodeStringElement(descriptor, 0)
                    seenMask = seenMask or 1
                }
                1 -> {
                    thinkingContent = decodeNullableSerializableElement(descriptor, 1, String.serializer(), thinkingContent)
                    seenMask = seenMask or 2
                }
                2 -> {
                    savedAt = decodeLongElement(descriptor, 2)
                    seenMask = seenMask or 4
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // content and savedAt are required
        if (5 != (seenMask and 5)) {
            // Example: with only thinkingContent and savedAt seen, the mask is 6, and 6 and 5
            // gives 4, so this throws for the missing content.
            throwMissingFieldException(seenMask, 5, descriptor)
        }
        // The mask check above ensures both required values were assigned, so these non-null
        // assertions hold.
        EncryptedSavedMessageContent(content!!, thinkingContent, savedAt!!)
    }


    override fun serialize(encoder: Encoder, value: EncryptedSavedMessageContent) = encoder.encodeStructure(descriptor) {
        val content: String = value.content
        val thinkingContent: String? = value.thinkingContent
        val savedAt: Long = value.savedAt
        encodeStringElement(descriptor, 0, content)
        // A null thinkingContent is omitted unless the format encodes defaults; decoding the
        // output gives null again either way.
        if (shouldEncodeElementDefault(descriptor, 1) || thinkingContent != null) {
            encodeNullableSerializableElement(descriptor, 1, String.serializer(), thinkingContent)
        }
        encodeLongElement(descriptor, 2, savedAt)
    }


}
