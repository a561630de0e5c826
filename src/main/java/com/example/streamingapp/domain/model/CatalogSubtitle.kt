/*
 * Describes one subtitle track with its language, MIME type, default and forced flags.
 */
package com.example.streamingapp.domain.model

data class CatalogSubtitle(
    val id: String,
    val logicalUri: String,
    val language: String?,
    val label: String?,
    val mimeType: String,
    val isDefault: Boolean,
    val forced: Boolean
)
