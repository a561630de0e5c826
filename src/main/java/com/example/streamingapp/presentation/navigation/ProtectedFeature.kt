/*
 * Names four app features as enum constants with no data or behaviour.
 */
package com.example.streamingapp.presentation.navigation

enum class ProtectedFeature {
    CHAT,
    ONLINE_PLAYBACK,
    DOWNLOAD,
    SUBSCRIPTION_PURCHASE
}
