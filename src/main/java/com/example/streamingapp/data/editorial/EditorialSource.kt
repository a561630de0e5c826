/*
 * Optional provenance for an editorial item; every field defaults to null, so callers may set any
 * subset.
 */
package com.example.streamingapp.data.editorial

data class EditorialSource(
    val platform: String? = null,
    val author: String? = null,
    val attribution: String? = null,
    val license: String? = null,
    val url: String? = null,
    val originalCaption: String? = null,
    val editedCaption: String? = null,
)
