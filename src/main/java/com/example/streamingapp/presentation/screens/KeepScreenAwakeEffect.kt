/*
 * On disposal, restores the keep-screen-on flag to its earlier value: it re-adds the flag if the
 * window originally had it and clears it otherwise. A null window does nothing.
 */
package com.example.streamingapp.presentation.screens

import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult

class KeepScreenAwakeEffect(
    private val originallyKeptAwake: Boolean,
    private val window: Window?
) : DisposableEffectResult {
    override fun dispose() {
        if (originallyKeptAwake) window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
