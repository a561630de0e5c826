/*
 * Closes the given ScreenOrientation lease when the Compose effect that holds it is disposed.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.runtime.DisposableEffectResult
import com.example.streamingapp.presentation.ScreenOrientation

class OrientationLeaseDisposable(
    private val orientationLease: ScreenOrientation.Lease
) : DisposableEffectResult {
    override fun dispose() {
        orientationLease.close()
    }
}
