/*
 * Hides the status and navigation bars while this composable is active and enabled, and restores
 * them when it is disposed. The hide is a posted Runnable that runs at start, whenever the window
 * regains focus and on every ON_RESUME. Each run checks the disposed flag, window focus and
 * resumed state again. Bar visibility and swipe behavior are captured when the effect starts so
 * that disposal can put them back.
 */
package com.example.streamingapp.presentation.player

import android.app.Activity
import android.view.ViewTreeObserver
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Permits playback to use the full display while active.
 * [WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE] keeps the bars
 * reachable but transient, and the lifecycle guard avoids a late hide command after
 * playback leaves the foreground.
 */
@Composable
fun PlayerSystemBars(activity: Activity?, enabled: Boolean = true) {
    val view = LocalView.current
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(activity, enabled, view, lifecycleOwner) {
        val window = activity?.window
        if (!enabled || window == null) return@DisposableEffect onDispose { }

        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // These values are captured once per effect run. If the root insets are not yet available,
        // both bars are assumed visible and will be shown on disposal.
        val previousBehavior = controller.systemBarsBehavior
        val insets = ViewCompat.getRootWindowInsets(view)
        val statusVisible = insets?.isVisible(WindowInsetsCompat.Type.statusBars()) ?: true
        val navigationVisible = insets?.isVisible(WindowInsetsCompat.Type.navigationBars()) ?: true

        // This is set in onDispose so that a hide already queued on the view does nothing after
        // disposal.
        var destroyed = false
        val hideBars = Runnable {
            if (!destroyed && view.hasWindowFocus() && lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                controller.hide(WindowInsetsCompat.Type.systemBars())
            }
        }
        val focusListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
            if (hasFocus) view.post(hideBars)
        }
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) view.post(hideBars)
        }

        view.viewTreeObserver.addOnWindowFocusChangeListener(focusListener)
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        view.post(hideBars)

        onDispose {
            destroyed = true
            // The queued hide and both listeners are removed before restoring, so that no later
            // hide can undo the restored bars.
            view.removeCallbacks(hideBars)
            // A ViewTreeObserver that is no longer alive throws if it is modified, so the removal
            // is skipped once the view tree has gone away.
            if (view.viewTreeObserver.isAlive) {
                view.viewTreeObserver.removeOnWindowFocusChangeListener(focusListener)
            }
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
            controller.systemBarsBehavior = previousBehavior
            if (statusVisible) controller.show(WindowInsetsCompat.Type.statusBars()) else controller.hide(WindowInsetsCompat.Type.statusBars())
            if (navigationVisible) controller.show(WindowInsetsCompat.Type.navigationBars()) else controller.hide(WindowInsetsCompat.Type.navigationBars())
        }
    }
}
