/*
 * A DisposableEffect result whose disposal does nothing, for effects that need no cleanup.
 */
package com.example.streamingapp.presentation.navigation

import androidx.compose.runtime.DisposableEffectResult

private class EmptyDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
