/*
 * Distinguishes whether a message was written by the user or support.
 */
package com.example.streamingapp.domain.model

enum class MessageAuthor {
    USER,
    SUPPORT
}
