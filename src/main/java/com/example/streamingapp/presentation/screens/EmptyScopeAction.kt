/*
 * Supplies a coroutine block that ignores its scope and returns at once.
 */
package com.example.streamingapp.presentation.screens

import kotlinx.coroutines.CoroutineScope

/** Coroutine body that does nothing. */
private class EmptyScopeAction {
    suspend operator fun invoke(scope: CoroutineScope) = Unit
}
