/*
 * Undoes view setup when the Compose effect is disposed: it removes the given global-layout
 * listener and clears the view's window-insets animation callback.
 */
package com.example.streamingapp.presentation.chat

import android.view.View
import android.view.ViewTreeObserver
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.ViewCompat

class ViewDisposable(
    private val view: View,
    private val listener: ViewTreeObserver.OnGlobalLayoutListener
) : DisposableEffectResult {
    override fun dispose() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        ViewCompat.setWindowInsetsAnimationCallback(view, null)
    }
}
