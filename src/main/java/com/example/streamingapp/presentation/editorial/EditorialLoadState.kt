/*
 * Load state that starts as loading with no content, and also carries error text, an unavailable
 * flag, and identity and content keys.
 */
package com.example.streamingapp.presentation.editorial

internal data class EditorialLoadState<T>(
    val content: T? = null,
    val loading: Boolean = true,
    val error: String? = null,
    val unavailable: Boolean = false,
    val identity: String = "",
    val contentKey: String = "",
)
