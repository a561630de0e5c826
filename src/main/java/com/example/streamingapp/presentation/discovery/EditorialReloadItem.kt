/*
 * Renders a lazy-list item holding a section reload button, and tapping it calls the editorial
 * refresh callback given at construction.
 */
package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.example.streamingapp.presentation.components.SectionReloadButton

internal class EditorialReloadItem(
    private val onEditorialRefresh: () -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionReloadButton(onClick = onEditorialRefresh)
    }
}
