/*
 * Reads and writes EncryptedPluginContent as a fourteen-element structure through
 * kotlinx.serialization encoders and decoders. The descriptor's element order sets the index of
 * every field, and childSerializers, the decode branches and the encode calls all assume indices 0
 * to 13 in that same order, so adding or moving a field means changing all four together. Decoding
 * collects fields in any order, marks each one in a bit mask and checks the mask against the
 * required set before it builds the object. Encoding writes fields in index order, and the four
 * nullable numbers are skipped when null unless the format encodes defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sync

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object EncryptedPluginContentSerializer : GeneratedSerializer<EncryptedPluginContent> {
    /**
     * The second argument to addElement marks an element optional; indices 6 to 9 are the only
     * optional ones, and the mask in deserialize must leave out exactly their bits.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.veldafen.ai.data.supabase.EncryptedPluginContent", this, 14).apply {
            addElement("name", false)
            addElement("description", false)
            addElement("emoji", false)
            addElement("colorHex", false)
            addElement("systemPrompt", false)
            addElement("parameterDefaults", false)
            addElement("temperature", true)
            addElement("topP", true)
            addElement("topK", true)
            addElement("repeatPenalty", true)
            addElement("greeting", false)
            addElement("suggestedPrompts", false)
            addElement("createdAt", false)
            addElement("updatedAt", false)
        }

    /**
     * One serializer per descriptor index; the nullable ones at 6 to 9 let an explicit null value
     * decode.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Float.serializer().nullable,
            Float.serializer().nullable,
            Int.serializer().nullable,
            Float.serializer().nullable,
            String.serializer(),
            String.serializer(),
            Long.serializer(),
            Long.serializer(),
        )

    override fun deserialize(decoder: Decoder): EncryptedPluginContent {
        val input = decoder.beginStructure(descriptor)
        // Element n sets bit 1 shl n, so index 10 sets 0x400 and index 13 sets 0x2000.
        var seen = 0
        var name: String? = null
        var description: String? = null
        var emoji: String? = null
        var colorHex: String? = null
        var systemPrompt: String? = null
        var parameterDefaults: String? = null
        var temperature: Float? = null
        var topP: Float? = null
        var topK: Int? = null
        var repeatPenalty: Float? = null
        var greeting: String? = null
        var suggestedPrompts: String? = null
        // Zero is only a placeholder; the mask check rejects input in which either timestamp was
        // not read, so these zeros never reach the result.
        var createdAt = 0L
        var updatedAt = 0L
        var reading = true
        while (reading) {
            // -1 ends the loop; any index other than 0 to 13 raises UnknownFieldException.
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> reading = false
                0 -> {
                    name = input.decodeStringElement(descriptor, 0)
                    seen = seen or 0x1
                }
                1 -> {
                    description = input.decodeStringElement(descriptor, 1)
                    seen = seen or 0x2
                }
                2 -> {
                    emoji = input.decodeStringElement(descriptor, 2)
                    seen = seen or 0x4
                }
                3 -> {
                    colorHex = input.decodeStringElement(descriptor, 3)
                    seen = seen or 0x8
                }
                4 -> {
                    systemPrompt = input.decodeStringElement(descriptor, 4)
                    seen = seen or 0x10
                }
                5 -> {
                    parameterDefaults = input.decodeStringElement(descriptor, 5)
                    seen = seen or 0x20
                }
                6 -> {
                    // The current value is passed as the previous one; an explicit null in the
                    // input yields null, the same as leaving the element out.
                    temperature = input.decodeNullableSerializableElement(descriptor, 6, Float.serializer(), temperature)
                    seen = seen or 0x40
                }
                7 -> {
                    topP = input.decodeNullableSerializableElement(descriptor, 7, Float.serializer(), topP)
                    seen = seen or 0x80
                }
                8 -> {
                    topK = input.decodeNullableSerializableElement(descriptor, 8, Int.serializer(), topK)
                    seen = seen or 0x100
                }
                9 -> {
                    repeatPenalty = input.decodeNullableSerializableElement(descriptor, 9, Float.serializer(), repeatPenalty)
                    seen = seen or 0x200
                }
                10 -> {
                    greeting = input.decodeStringElement(descriptor, 10)
                    seen = seen or 0x400
                }
                11 -> {
                    suggestedPrompts = input.decodeStringElement(descriptor, 11)
                    seen = seen or 0x800
                }
                12 -> {
                    createdAt = input.decodeLongElement(descriptor, 12)
                    seen = seen or 0x1000
                }
                13 -> {
                    updatedAt = input.decodeLongElement(descriptor, 13)
                    seen = seen or 0x2000
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // All elements except temperature, topP, topK and repeatPenalty are required
        if ((seen and 0x3c3f) != 0x3c3f) {
            // 0x3c3f is 0x3f for indices 0 to 5 plus 0x3c00 for indices 10 to 13, leaving out
            // 0x3c0 for indices 6 to 9. Input with every element except updatedAt gives 0x1fff,
            // and 0x1fff and 0x3c3f is 0x1c3f, so this throws. Input with only the ten required
            // elements gives exactly 0x3c3f and passes, with the four optional values left null.
            throwMissingFieldException(seen, 0x3c3f, descriptor)
        }
        // The !! assertions cannot throw once the mask check passes, since each required string's
        // bit is set only after that string is decoded.
        return EncryptedPluginContent(
            name = name!!,
            description = description!!,
            emoji = emoji!!,
            colorHex = colorHex!!,
            systemPrompt = systemPrompt!!,
            parameterDefaults = parameterDefaults!!,
            temperature = temperature,
            topP = topP,
            topK = topK,
            repeatPenalty = repeatPenalty,
            greeting = greeting!!,
            suggestedPrompts = suggestedPrompts!!,
            createdAt = createdAt,
            updatedAt = updatedAt,
        )
    }

    /**
     * Elements are written in index order, and only the optional indices 6 to 9 may be left out.
     */
    override fun serialize(encoder: Encoder, value: EncryptedPluginContent) {
        val output = encoder.beginStructure(descriptor)
        // Serialize `name` field...
        output.encodeStringElement(descriptor, 0, value.name)
        // Serialize `description` field...
        output.encodeStringElement(descriptor, 1, value.description)
        // Serialize `emoji` field...
        output.encodeStringElement(descriptor, 2, value.emoji)
        // Serialize `colorHex` field...
        output.encodeStringElement(descriptor, 3, value.colorHex)
        // Serialize `systemPrompt` field...
        output.encodeStringElement(descriptor, 4, value.systemPrompt)
        // Serialize `parameterDefaults` field...
        output.encodeStringElement(descriptor, 5, value.parameterDefaults)
        // Each of the four nullable numbers is written when it is non-null, or as an explicit null
        // when the format encodes defaults; otherwise it is absent from the output and decodes
        // back to null.
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.temperature != null) {
            output.encodeNullableSerializableElement(descriptor, 6, Float.serializer(), value.temperature)
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.topP != null) {
            output.encodeNullableSerializableElement(descriptor, 7, Float.serializer(), value.topP)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.topK != null) {
            output.encodeNullableSerializableElement(descriptor, 8, Int.serializer(), value.topK)
        }
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.repeatPenalty != null) {
            output.encodeNullableSerializableElement(descriptor, 9, Float.serializer(), value.repeatPenalty)
        }
        // Serialize `greeting` field...
        output.encodeStringElement(descriptor, 10, value.greeting)
        // Serialize `suggestedPrompts` field...
        output.encodeStringElement(descriptor, 11, value.suggestedPrompts)
        // Serialize `createdAt` field...
        output.encodeLongElement(descriptor, 12, value.createdAt)
        // Serialize `updatedAt` field...
        output.encodeLongElement(descriptor, 13, value.updatedAt)
        output.endStructure(descriptor)
    }

    /**
     * The class has no type parameters, so there are no serializers to supply.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
