/*
 * Carries the server's answer on whether the user will be notified.
 */
package com.example.streamingapp.data.remote

data class NotifyResponse(
    val willBeNotified: Boolean,
)
