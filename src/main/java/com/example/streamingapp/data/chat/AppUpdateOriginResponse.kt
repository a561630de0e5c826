/*
 * Maps an update-origin payload to an UpdateOriginConfiguration only when the payload is complete
 * and uses a known schema.
 */
package com.example.streamingapp.data.chat

import com.example.streamingapp.domain.update.UpdateOriginConfiguration

data class AppUpdateOriginResponse(
    val schema: Int? = null,
    val version: Long? = null,
    val origin: String? = null,
    val automaticFailover: Boolean = false
) {
    /**
     * Returns null when version or origin is missing, or when schema is anything but 1, including
     * null.
     */
    fun configuration(): UpdateOriginConfiguration? {
        val validVersion = version ?: return null
        val validOrigin = origin ?: return null
        if (schema != 1) return null
        return UpdateOriginConfiguration(
            schema = 1,
            version = validVersion,
            origin = validOrigin,
            automaticFailover = automaticFailover
        )
    }
}
