/*
 * Groups every action one discovery card can trigger, impressions included, into one value.
 */
package com.example.streamingapp.presentation.discovery

data class DiscoveryCardCallbacks(
    val onOpen: () -> Unit,
    val onWhy: () -> Unit,
    val onLike: () -> Unit,
    val onDislike: () -> Unit,
    val onSave: () -> Unit,
    val onSeen: () -> Unit,
    val onImpression: () -> Unit,
)
