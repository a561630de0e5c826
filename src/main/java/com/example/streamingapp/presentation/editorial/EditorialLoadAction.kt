/*
 * Wraps a suspending load in a plain callback that starts it on the given scope.
 */
package com.example.streamingapp.presentation.editorial

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun editorialLoadAction(
    scope: CoroutineScope,
    load: suspend () -> Unit,
): () -> Unit {
    return {
        scope.launch { load() }
    }
}
