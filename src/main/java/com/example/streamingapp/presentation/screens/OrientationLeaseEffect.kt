/*
 * Closes the held orientation lease when the effect is disposed, giving up its hold on screen
 * orientation.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.runtime.DisposableEffectResult

import com.example.streamingapp.presentation.ScreenOrientation

class OrientationLeaseEffect(
    private val orientationLease: ScreenOrientation.Lease
) : DisposableEffectResult {
    override fun dispose() {
        orientationLease.close()
    }
}
