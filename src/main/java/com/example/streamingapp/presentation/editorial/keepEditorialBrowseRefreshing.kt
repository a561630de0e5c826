/*
 * Passing true for reset makes the first load replace any earlier pages, and the call never
 * returns normally.
 */
package com.example.streamingapp.presentation.editorial

import kotlinx.coroutines.awaitCancellation

// Loads the feed from scratch, then suspends until the surrounding effect is cancelled.
internal suspend fun keepEditorialBrowseRefreshing(
    load: suspend (reset: Boolean) -> Unit,
) {
    load(true)
    awaitCancellation()
}
