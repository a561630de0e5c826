/*
 * Bundles a layout load state with a loading-more flag and a load-more callback.
 */
package com.example.streamingapp.presentation.editorial

import com.example.streamingapp.data.editorial.EditorialLayout

data class EditorialLayoutPages(
    val state: EditorialLoadState<EditorialLayout>,
    val loadingMore: Boolean,
    val more: () -> Unit,
)
