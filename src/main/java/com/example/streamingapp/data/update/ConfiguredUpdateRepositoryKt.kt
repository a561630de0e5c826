/*
 * Parses JSON fragments of the update envelope into domain values: a strict origin configuration
 * and a lenient network policy.
 */
@file:JvmName("ConfiguredUpdateRepositoryKt")

package com.example.streamingapp.data.update

import com.example.streamingapp.domain.update.UpdateFailureReason
import com.example.streamingapp.domain.update.UpdateManifestException
import com.example.streamingapp.domain.update.UpdateOriginConfiguration
import com.google.gson.JsonObject

@Throws(UpdateManifestException::class)
fun parseUpdateOriginConfiguration(value: JsonObject?): UpdateOriginConfiguration {
    // schema and version must be JSON numbers and are read back as their text, so a quoted "1" is
    // rejected.
    fun string(name: String) = value?.get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asString
    val schema = string("schema")
    val version = string("version")
    val origin = value?.get("origin")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString
    // A null object fails here too, because every field then reads as null.
    if (schema != "1" || version == null || !version.matches(Regex("0|[1-9][0-9]*")) || origin == null) {
        throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST)
    }
    // A version that matches the pattern but exceeds Long, such as 9223372036854775808, still
    // fails here. automaticFailover is true only when it is given as the boolean true.
    return UpdateOriginConfiguration(
        1,
        version = version.toLongOrNull() ?: throw UpdateManifestException(UpdateFailureReason.INVALID_MANIFEST),
        origin = origin,
        automaticFailover = value?.get("automaticFailover")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean == true,
    )
}

/** Reads the Android network posture. Missing or malformed fields fall back to each flag's default. */
internal fun JsonObject?.toNetworkAccessPolicy(): AndroidNetworkAccessPolicy {
    // Example: "allowPlaybackVpn": "no" is not a boolean, so it reads as its default of true.
    fun flag(name: String, default: Boolean) =
        this?.get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean ?: default
    return AndroidNetworkAccessPolicy(
        flag("allowAppVpn", false),
        flag("allowPlaybackVpn", true),
        flag("allowDownloadVpn", true),
        // Whether "allowAppVpn" was explicitly given as a boolean.
        this?.get("allowAppVpn")?.let { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean } == true,
    )
}
