/*
 * Converts EncryptedNotebookMessageContent to and from any kotlinx.serialization format through a
 * fixed list of ten indexed elements. The descriptor built in init fixes each element's index and
 * marks which are optional, and childSerializers lists the matching serializers in that same
 * order. deserialize reads elements in whatever order the format delivers them, records each in a
 * bit mask, then checks the mask for the required fields. serialize always writes the required
 * fields and writes the nullable ones only when non-null or when the format asks for defaults.
 */
package app.sync

import kotlinx.serialization.ExperimentalSerializationApi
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

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object EncryptedNotebookMessageContentSerializer : GeneratedSerializer<EncryptedNotebookMessageContent> {
   override val descriptor: SerialDescriptor

   init {
      // The count of 10 must equal the number of addElement calls, and each element's position
      // here is the index used by deserialize and serialize. The true flag marks an element
      // optional, matching a default in the data class.
      val serialDescriptor = PluginGeneratedSerialDescriptor("com.veldafen.ai.data.supabase.EncryptedNotebookMessageContent", this, 10)
      serialDescriptor.addElement("role", false)
      serialDescriptor.addElement("content", false)
      serialDescriptor.addElement("thinkingContent", true)
      serialDescriptor.addElement("imagePath", true)
      serialDescriptor.addElement("documentPath", true)
      serialDescriptor.addElement("documentName", true)
      serialDescriptor.addElement("createdAt", false)
      serialDescriptor.addElement("tokenCount", true)
      serialDescriptor.addElement("elapsedMs", true)
      serialDescriptor.addElement("ttftMs", true)
      descriptor = serialDescriptor
   }

   override fun typeParametersSerializers(): Array<KSerializer<*>> {
      return emptyArray()
   }

   /**
    * Order must match the element indices: 0 and 1 are strings, 2 to 5 nullable strings, 6 a Long,
    * 7 a nullable Int, 8 and 9 nullable Longs.
    */
   override fun childSerializers(): Array<KSerializer<*>> {
      val stringSerializer = String.serializer()
      val longSerializer = Long.serializer()
      return arrayOf<KSerializer<*>>(
         stringSerializer,
         stringSerializer,
         stringSerializer.nullable,
         stringSerializer.nullable,
         stringSerializer.nullable,
         stringSerializer.nullable,
         longSerializer,
         Int.serializer().nullable,
         longSerializer.nullable,
         longSerializer.nullable
      )
   }

   override fun deserialize(decoder: Decoder): EncryptedNotebookMessageContent {
      val descriptor: SerialDescriptor = this.descriptor
      val composite = decoder.beginStructure(descriptor)
      var tokenCount: Int? = null
      var role: String? = null
      var content: String? = null
      var thinkingContent: String? = null
      var imagePath: String? = null
      var documentPath: String? = null
      var documentName: String? = null
      // This 0 is never returned, because a missing createdAt fails the mask check after the loop.
      var createdAt = 0L
      var reading = true
      // Bit for element i is set once it is read, for example role sets 1 and createdAt sets 0x40.
      var seenMask = 0
      var elapsedMs: Long? = null
      var ttftMs: Long? = null

      while (reading) {
         val index = composite.decodeElementIndex(descriptor)
         // decodeElementIndex returns -1 (DECODE_DONE) when the structure has no more elements,
         // and any index outside 0 to 9 is rejected as an unknown field.
         when (index) {
            -1 -> reading = false
            0 -> {
               role = composite.decodeStringElement(descriptor, 0)
               seenMask = seenMask or 1
            }
            1 -> {
               content = composite.decodeStringElement(descriptor, 1)
               seenMask = seenMask or 2
            }
            2 -> {
               thinkingContent = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), thinkingContent)
               seenMask = seenMask or 4
            }
            3 -> {
               imagePath = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), imagePath)
               seenMask = seenMask or 8
            }
            4 -> {
               documentPath = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), documentPath)
               seenMask = seenMask or 0x10
            }
            5 -> {
               documentName = composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), documentName)
               seenMask = seenMask or 0x20
            }
            6 -> {
               createdAt = composite.decodeLongElement(descriptor, 6)
               seenMask = seenMask or 0x40
            }
            7 -> {
               tokenCount = composite.decodeNullableSerializableElement(descriptor, 7, Int.serializer(), tokenCount)
               seenMask = seenMask or 0x80
            }
            8 -> {
               elapsedMs = composite.decodeNullableSerializableElement(descriptor, 8, Long.serializer(), elapsedMs)
               seenMask = seenMask or 0x100
            }
            9 -> {
               ttftMs = composite.decodeNullableSerializableElement(descriptor, 9, Long.serializer(), ttftMs)
               seenMask = seenMask or 0x200
            }
            else -> throw UnknownFieldException(index)
         }
      }

      // The structure is closed before validation, so the missing-field check sees every element
      // the input supplied.
      composite.endStructure(descriptor)
      // role, content and createdAt are required
      if (67 != (seenMask and 0x43)) {
         // 0x43 is 1 | 2 | 0x40 = 67. Input with role and content but no createdAt gives seenMask
         // 3; 3 and 0x43 is 3, not 67, so the missing-field exception is thrown with the mask and
         // the required bits.
         throwMissingFieldException(seenMask, 67, descriptor)
      }
      // The casts cannot meet null because bits 1 and 2 were confirmed by the mask check.
      return EncryptedNotebookMessageContent(
         role as String,
         content as String,
         thinkingContent,
         imagePath,
         documentPath,
         documentName,
         createdAt,
         tokenCount,
         elapsedMs,
         ttftMs
      )
   }

   override fun serialize(encoder: Encoder, value: EncryptedNotebookMessageContent) {
      val descriptor: SerialDescriptor = this.descriptor
      val composite = encoder.beginStructure(descriptor)
      composite.encodeStringElement(descriptor, 0, value.role)
      composite.encodeStringElement(descriptor, 1, value.content)
      // Each nullable field is written only when non-null or when the format requests defaults, so
      // with default settings a null is left out and decodes back to its null default.
      if (composite.shouldEncodeElementDefault(descriptor, 2) || value.thinkingContent != null) {
         composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.thinkingContent)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 3) || value.imagePath != null) {
         composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.imagePath)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 4) || value.documentPath != null) {
         composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.documentPath)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 5) || value.documentName != null) {
         composite.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.documentName)
      }

      // createdAt, like role and content, is written unconditionally because it has no default.
      composite.encodeLongElement(descriptor, 6, value.createdAt)
      if (composite.shouldEncodeElementDefault(descriptor, 7) || value.tokenCount != null) {
         composite.encodeNullableSerializableElement(descriptor, 7, Int.serializer(), value.tokenCount)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 8) || value.elapsedMs != null) {
         composite.encodeNullableSerializableElement(descriptor, 8, Long.serializer(), value.elapsedMs)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 9) || value.ttftMs != null) {
         composite.encodeNullableSerializableElement(descriptor, 9, Long.serializer(), value.ttftMs)
      }

      composite.endStructure(descriptor)
   }
}
