/*
 * An unchecked exception that may carry a blockerName string.
 */
package com.example.streamingapp.domain.model.chat

class ChatAccessRevoked(
    val blockerName: String? = null,
) : RuntimeException()
