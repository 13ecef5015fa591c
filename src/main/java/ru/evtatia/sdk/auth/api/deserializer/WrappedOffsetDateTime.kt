package ru.evtatia.sdk.auth.api.deserializer

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.threeten.bp.OffsetDateTime

/** A moment the API sends as ISO-8601 text, e.g. "2025-01-31T10:15:30+03:00". */
@Serializable(with = WrappedOffsetDateTime.Serializer::class)
data class WrappedOffsetDateTime(val value: OffsetDateTime) : java.io.Serializable {
    object Serializer : KSerializer<WrappedOffsetDateTime> {
        override val descriptor = PrimitiveSerialDescriptor("WrappedOffsetDateTime", PrimitiveKind.STRING)
        override fun serialize(encoder: Encoder, value: WrappedOffsetDateTime) = encoder.encodeString(value.value.toString())
        override fun deserialize(decoder: Decoder) = WrappedOffsetDateTime(OffsetDateTime.parse(decoder.decodeString()))
    }
}
