/*
 * Four categories that a broadcast message can carry in its type field.
 */
package com.example.streamingapp.domain.model

enum class BroadcastMessageType {
    INFO,
    PROMO,
    UPDATE,
    WARNING,
}
