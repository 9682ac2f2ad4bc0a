package br.com.zenteria.h6finance.core.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/*
 * Serializadores tolerantes: o backend às vezes manda números como string ("12.50"),
 * booleanos como 1/0 ou "true", e ids como número. Decodificam qualquer primitivo JSON no
 * tipo pedido; na escrita usam o tipo nativo.
 */

/** Conteúdo do primitivo JSON ("12", "true", "abc"); objetos e listas viram o JSON em texto. */
private fun Decoder.flexContent(): String? {
    if (this !is JsonDecoder) return decodeString()
    return when (val el = decodeJsonElement()) {
        is JsonNull -> null
        is JsonPrimitive -> el.content
        else -> el.toString()
    }
}

object FlexStringSerializer : KSerializer<String> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexString", PrimitiveKind.STRING)
    override fun deserialize(decoder: Decoder): String = decoder.flexContent().orEmpty()
    override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value)
}

object FlexDoubleSerializer : KSerializer<Double> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexDouble", PrimitiveKind.DOUBLE)
    override fun deserialize(decoder: Decoder): Double {
        val s = decoder.flexContent()?.trim() ?: return 0.0
        return s.toDoubleOrNull() ?: s.replace(",", ".").toDoubleOrNull() ?: if (s == "true") 1.0 else 0.0
    }
    override fun serialize(encoder: Encoder, value: Double) = encoder.encodeDouble(value)
}

object FlexIntSerializer : KSerializer<Int> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexInt", PrimitiveKind.INT)
    override fun deserialize(decoder: Decoder): Int = FlexDoubleSerializer.deserialize(decoder).toInt()
    override fun serialize(encoder: Encoder, value: Int) = encoder.encodeInt(value)
}

object FlexBoolSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("FlexBool", PrimitiveKind.BOOLEAN)
    override fun deserialize(decoder: Decoder): Boolean {
        val s = decoder.flexContent()?.trim()?.lowercase() ?: return false
        return JsonPrimitive(s).booleanOrNull ?: (s.toDoubleOrNull()?.let { it != 0.0 } ?: false)
    }
    override fun serialize(encoder: Encoder, value: Boolean) = encoder.encodeBoolean(value)
}
