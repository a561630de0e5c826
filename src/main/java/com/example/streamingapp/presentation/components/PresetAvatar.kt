/*
 * Pairs a stable string avatar id with its drawable resource id.
 */
package com.example.streamingapp.presentation.components

data class PresetAvatar(val id: String, val resourceId: Int)
