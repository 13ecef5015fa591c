/*
 * Wraps an OffsetDateTime so it is written and read as ISO-8601 text with its offset. A malformed
 * string throws from parse, which ApiClient turns into TechnicalFailure.
 */
package ru.evtatia.sdk.auth.api.deserializer

import kotlinx.serialization.*
import kotlinx.serialization.descriptors.*
import kotlinx.serialization.encoding.*
import org.threeten.bp.OffsetDateTime

@Serializable(with = WrappedOffsetDateTime.Serializer::class)
data class WrappedOffsetDateTime(val value: OffsetDateTime) : java.io.Serializable {
    object Serializer : KSerializer<WrappedOffsetDateTime> {
        override val descriptor = PrimitiveSerialDescriptor("WrappedOffsetDateTime", PrimitiveKind.STRING)
        override fun serialize(encoder: Encoder, value: WrappedOffsetDateTime) = encoder.encodeString(value.value.toString())
        override fun deserialize(decoder: Decoder) = WrappedOffsetDateTime(OffsetDateTime.parse(decoder.decodeString()))
    }
}
