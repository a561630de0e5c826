/*
 * Pairs a title, subtitle and glyph with the action for that entry.
 */
package com.example.streamingapp.presentation.profile

internal data class ProfileTile(
    val title: String,
    val subtitle: String,
    val icon: ProfileGlyph,
    val action: () -> Unit,
)
