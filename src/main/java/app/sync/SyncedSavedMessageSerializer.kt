/*
 * Converts SyncedSavedMessageDto to and from a kotlinx.serialization format, mapping the camelCase
 * properties to snake_case element names such as user_id and is_deleted. deserialize collects
 * elements by index into locals and a bit mask, rejects unknown indices, and requires id, user_id
 * and encrypted_data. serialize writes those three always and the other three only when set or
 * when defaults are requested.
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
object SyncedSavedMessageSerializer : GeneratedSerializer<SyncedSavedMessageDto> {
   override val descriptor: SerialDescriptor

   init {
      // The count of 6 must match the addElement calls; each element's position is its index
      // below, and only the last three are optional.
      val serialDescriptor = PluginGeneratedSerialDescriptor("com.veldafen.ai.data.supabase.SyncedSavedMessageDto", this, 6)
      serialDescriptor.addElement("id", false)
      serialDescriptor.addElement("user_id", false)
      serialDescriptor.addElement("encrypted_data", false)
      serialDescriptor.addElement("saved_at", true)
      serialDescriptor.addElement("updated_at", true)
      serialDescriptor.addElement("is_deleted", true)
      descriptor = serialDescriptor
   }

   override fun typeParametersSerializers(): Array<KSerializer<*>> {
      return emptyArray()
   }

   /**
    * Order matches the descriptor indices: three strings, two nullable strings, then a Boolean.
    */
   override fun childSerializers(): Array<KSerializer<*>> {
      val stringSerializer = String.serializer()
      return arrayOf<KSerializer<*>>(
         stringSerializer,
         stringSerializer,
         stringSerializer,
         stringSerializer.nullable,
         stringSerializer.nullable,
         Boolean.serializer()
      )
   }

   override fun deserialize(decoder: Decoder): SyncedSavedMessageDto {
      val descriptor: SerialDescriptor = this.descriptor
      val composite = decoder.beginStructure(descriptor)
      var seenMask = 0
      // isDeleted stays false when is_deleted is absent from the input.
      var isDeleted = false
      var id: String? = null
      var userId: String? = null
      var encryptedData: String? = null
      var savedAt: String? = null
      var updatedAt: String? = null
      var reading = true

      while (reading) {
         // -1 (DECODE_DONE) ends the loop; an index above 5 is rejected as an unknown field.
         val index = composite.decodeElementIndex(descriptor)
         when (index) {
            -1 -> reading = false
            0 -> {
               id = composite.decodeStringElement(descriptor, 0)
               seenMask = seenMask or 1
            }
            1 -> {
               userId = composite.decodeStringElement(descriptor, 1)
               seenMask = seenMask or 2
            }
            2 -> {
               encryptedData = composite.decodeStringElement(descriptor, 2)
               seenMask = seenMask or 4
            }
            3 -> {
               savedAt = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), savedAt)
               seenMask = seenMask or 8
            }
            4 -> {
               updatedAt = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), updatedAt)
               seenMask = seenMask or 0x10
            }
            5 -> {
               isDeleted = composite.decodeBooleanElement(descriptor, 5)
               seenMask = seenMask or 0x20
            }
            else -> throw UnknownFieldException(index)
         }
      }

      composite.endStructure(descriptor)
      // id, user_id and encrypted_data are required
      if (7 != (seenMask and 7)) {
         // 7 covers bits 1, 2 and 4. A row with id, user_id and saved_at but no encrypted_data has
         // seenMask 0xB; 0xB and 7 is 3, not 7, so the missing-field exception is raised.
         throwMissingFieldException(seenMask, 7, descriptor)
      }
      // The non-null casts hold because the mask check guarantees all three were read.
      return SyncedSavedMessageDto(
         id as String,
         userId as String,
         encryptedData as String,
         savedAt,
         updatedAt,
         isDeleted
      )
   }

   override fun serialize(encoder: Encoder, value: SyncedSavedMessageDto) {
      val descriptor: SerialDescriptor = this.descriptor
      val composite = encoder.beginStructure(descriptor)
      composite.encodeStringElement(descriptor, 0, value.id)
      composite.encodeStringElement(descriptor, 1, value.userId)
      composite.encodeStringElement(descriptor, 2, value.encryptedData)
      // saved_at and updated_at are left out when null unless the format encodes defaults, and
      // then decode back to null.
      if (composite.shouldEncodeElementDefault(descriptor, 3) || value.savedAt != null) {
         composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.savedAt)
      }

      if (composite.shouldEncodeElementDefault(descriptor, 4) || value.updatedAt != null) {
         composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.updatedAt)
      }

      // is_deleted is written only when true or when defaults are requested, so with default
      // settings a false flag is omitted and decodes back to false.
      if (composite.shouldEncodeElementDefault(descriptor, 5) || value.isDeleted) {
         composite.encodeBooleanElement(descriptor, 5, value.isDeleted)
      }

      composite.endStructure(descriptor)
   }
}
