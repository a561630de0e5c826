/*
 * Wraps DiscoveryHomeTeaser as a lazy-list item lambda and passes the three navigation callbacks
 * through unchanged; the LazyItemScope argument is ignored, so the teaser uses no item-scope
 * modifiers.
 */
package com.example.streamingapp.presentation.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class DiscoveryHomeTeaserItem(
    private val onDiscoveryClick: () -> Unit,
    private val onBlogClick: () -> Unit,
    private val onDictionaryClick: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        DiscoveryHomeTeaser(
            onDiscoveryClick = onDiscoveryClick,
            onBlogClick = onBlogClick,
            onDictionaryClick = onDictionaryClick,
        )
    }
}
