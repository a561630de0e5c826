/*
 * Lists the possible subscription states, from ACTIVE through UNKNOWN.
 */
package com.example.streamingapp.domain.model

enum class SubscriptionStatus {
    ACTIVE,
    EXPIRED,
    NONE,
    PENDING,
    CANCELLED,
    SUSPENDED,
    REVOKED,
    UNKNOWN
}
