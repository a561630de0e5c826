/*
 * The method, relative path and string fields of one call built by PushTokenRegistrationContract.
 */
package com.example.streamingapp.data.notifications

data class PushTokenRegistrationRequest(
    val method: String,
    val path: String,
    val fields: Map<String, String>
)
