/*
 * Holds one person's display data for a ribbon row, with online flag.
 */
package com.example.streamingapp.presentation.chat.discovery

internal data class PeopleRibbonEntry(
    val uid: String,
    val name: String,
    val avatarUrl: String,
    val subtitle: String,
    val isOnline: Boolean,
)
