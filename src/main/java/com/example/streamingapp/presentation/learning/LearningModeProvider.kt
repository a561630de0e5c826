/*
 * Supplies learning mode to a Compose subtree. It reads the enabled flag from
 * LearningModePreferences and exposes it through one composition local, and a controller that
 * writes to those preferences through another. Changes made through the controller go to the
 * preferences, whose isEnabled flow feeds the enabled value that children read.
 */
package com.example.streamingapp.presentation.learning

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext

import com.example.streamingapp.data.learning.LearningModePreferences
import com.example.streamingapp.domain.model.LearningModeController

val LocalLearningModeEnabled = staticCompositionLocalOf { false }
/**
 * Has no usable default, so reading it outside LearningModeProvider throws.
 */
val LocalLearningModeController = staticCompositionLocalOf<LearningModeController> {
    error("LearningModeController not provided")
}

@Composable
fun LearningModeProvider(
    onEvent: (String) -> Unit = {},
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    val prefs = remember { LearningModePreferences(context) }
    // Created once per prefs instance, so it keeps the onEvent from the composition that created
    // it.
    val controller = remember(prefs) {
        object : LearningModeController {
            override fun enable(source: String) {
                prefs.setEnabled(true)
                // Enabling also resets the nudge dismiss count; disable leaves that count
                // unchanged.
                prefs.resetNudgeDismissCount()
                onEvent(source)
            }

            override fun disable() {
                prefs.setEnabled(false)
            }

            override fun enableForCurrentMovie(movieId: String) {
                prefs.setCurrentMovieId(movieId)
                prefs.setEnabled(true)
                onEvent("current_movie")
            }
        }
    }
    val state by prefs.isEnabled.collectAsState()

    CompositionLocalProvider(
        LocalLearningModeEnabled provides state,
        LocalLearningModeController provides controller
    ) {
        content()
    }
}
