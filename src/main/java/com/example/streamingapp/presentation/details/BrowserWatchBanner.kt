/*
 * Shows a button for watching a title in the browser, plus a popup that explains the steps and
 * starts an activation. Server state comes from rememberFreshServerValue as a pair of the response
 * and the elapsed-realtime moment it was requested. Activation, cancellation and the server state
 * all feed one local deadline, activeUntilElapsed, which decides whether the button looks active.
 * lastMutationAt holds the time of the latest local change, so older responses cannot overwrite
 * it. activate runs in the composition's coroutine scope and reports back only through the setter
 * lambdas it is given.
 */
package com.example.streamingapp.presentation.details

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.widget.Toast

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.OpenInBrowser
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp

import com.example.streamingapp.data.editorial.BrowserWatchItem
import com.example.streamingapp.data.editorial.BrowserWatchTitle
import com.example.streamingapp.data.editorial.EditorialRepository
import com.example.streamingapp.presentation.components.rememberFreshServerValue

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun BrowserWatchBanner(
    repository: EditorialRepository,
    title: BrowserWatchTitle,
    enabled: Boolean,
) {
    // Every remembered value below is keyed on this pair, so changing the repository identity or
    // the title resets the popup, the flags, the URL and the deadline.
    val sessionKey = repository.identityKey to title
    // A deadline on the SystemClock.elapsedRealtime clock; 0 means inactive.
    val activeUntilElapsed = remember(sessionKey) { mutableLongStateOf(0L) }
    val lastMutationAt = remember(sessionKey) { mutableLongStateOf(0L) }
    var popupOpen by remember(sessionKey) { mutableStateOf(false) }
    var working by remember(sessionKey) { mutableStateOf(false) }
    var activationFailed by remember(sessionKey) { mutableStateOf(false) }
    var activationUrl by remember(sessionKey) { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val configured = enabled && repository.authenticated
    // The request time is taken before the call, so a response counts from when it was asked for,
    // not from when it arrived.
    val stateLoad = remember(repository, title) {
        suspend {
            val requestedAt = SystemClock.elapsedRealtime()
            repository.browserWatch(title) to requestedAt
        }
    }
    val state = rememberFreshServerValue(sessionKey, configured, load = stateLoad)

    LaunchedEffect(state) {
        val loaded = state ?: return@LaunchedEffect
        // A response requested before the latest local change is stale.
        if (loaded.second < lastMutationAt.longValue) return@LaunchedEffect
        // The seconds are clamped to 0..7200; for example, 9000 becomes 7200, and a request at
        // 10_000 then gives a deadline of 7_210_000.
        val seconds = loaded.first.activeForSeconds.coerceIn(0, 7_200)
        activeUntilElapsed.longValue = loaded.second + seconds * 1_000L
    }
    // This effect restarts whenever the deadline changes and sleeps until it passes. Resetting the
    // deadline to 0 recomposes the button as inactive. The URL is kept while a request is in
    // flight, so that request's result is not erased.
    LaunchedEffect(activeUntilElapsed.longValue) {
        val delayMillis = activeUntilElapsed.longValue - SystemClock.elapsedRealtime()
        if (delayMillis > 0L) delay(delayMillis)
        activeUntilElapsed.longValue = 0L
        if (!working) activationUrl = null
    }
    // When there is no state, or the title is not available, nothing is drawn and the popup and
    // failure flags are reset once for this session key.
    val currentState = state?.first?.takeIf { it.available } ?: run {
        LaunchedEffect(sessionKey) {
            popupOpen = false
            activationFailed = false
        }
        return
    }
    val activeUntilMillis = activeUntilElapsed.longValue
    // This is evaluated at composition; the timer effect above forces a recomposition at expiry by
    // writing 0.
    val active = activeUntilMillis > SystemClock.elapsedRealtime()
    FilledTonalButton(
        onClick = {
            if (active) {
                working = true
                scope.launch {
                    try {
                        // lastMutationAt is updated only after the server confirms the cancel, so
                        // a load requested before this moment is ignored by the state effect.
                        repository.cancelBrowserWatch(title)
                        lastMutationAt.longValue = SystemClock.elapsedRealtime()
                        activeUntilElapsed.longValue = 0L
                        activationUrl = null
                    } catch (error: CancellationException) {
                        throw error
                    } catch (_: Exception) {
                        Toast.makeText(
                            context,
                            "لغو درخواست انجام نشد. دوباره تلاش کنید.",
                            Toast.LENGTH_SHORT,
                        ).show()
                    } finally {
                        working = false
                    }
                }
            } else {
                // Activation starts as soon as the popup opens, without opening the browser, so a
                // URL may already be ready when the user confirms.
                popupOpen = true
                activate(
                    scope = scope,
                    setWorking = { working = it },
                    setFailed = { activationFailed = it },
                    repository = repository,
                    title = title,
                    context = context,
                    setActivationUrl = { activationUrl = it },
                    setLastMutationAt = { lastMutationAt.longValue = it },
                    setActiveUntilElapsed = { activeUntilElapsed.longValue = it },
                    isPopupOpen = { popupOpen },
                    closePopup = { popupOpen = false },
                )
            }
        },
        enabled = !working,
        modifier = Modifier.semantics {
            // Gives accessibility services the on or off state, since otherwise only the icon and
            // border show it.
            stateDescription = if (active) {
                "درخواست تماشا در وب فعال است"
            } else {
                "درخواست تماشا در وب فعال نیست"
            }
        },
        border = if (active) BorderStroke(1.dp, Color(0xFF72E6A3)) else null,
        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 3.dp),
    ) {
        val borderColor = Color(0xFF72E6A3)
        Icon(
            imageVector = if (active) Icons.Outlined.Check else Icons.Outlined.OpenInBrowser,
            contentDescription = null,
            modifier = Modifier.size(19.dp),
            tint = if (active) borderColor else LocalContentColor.current,
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = if (active) "دیدن در مرورگر" else "در مرورگر ببین",
            style = MaterialTheme.typography.labelLarge,
        )
    }
    if (popupOpen) {
        // Uses the structured items when present and non-empty, and otherwise wraps each plain
        // bullet in a BrowserWatchItem.
        val browserItems = currentState.items.orEmpty().ifEmpty {
            currentState.bullets.map { bullet -> BrowserWatchItem(bullet) }
        }
        BrowserWatchPopup(
            message = currentState.message,
            items = browserItems,
            sending = working,
            failed = activationFailed,
            onDismiss = { popupOpen = false },
            onOpen = {
                val readyUrl = activationUrl?.takeIf { active }
                if (readyUrl == null) {
                    // No usable URL exists (none yet, or the deadline has passed), so a new
                    // activation is requested and the browser opens when it returns.
                    activate(
                        scope = scope,
                        setWorking = { working = it },
                        setFailed = { activationFailed = it },
                        repository = repository,
                        title = title,
                        context = context,
                        setActivationUrl = { activationUrl = it },
                        setLastMutationAt = { lastMutationAt.longValue = it },
                        setActiveUntilElapsed = { activeUntilElapsed.longValue = it },
                        isPopupOpen = { popupOpen },
                        closePopup = { popupOpen = false },
                        openWhenReady = true,
                    )
                } else {
                    // openBrowser throws for a URL that fails its checks, or when no activity can
                    // handle it; either case shows the failure state and leaves the popup open.
                    try {
                        openBrowser(context, readyUrl)
                        popupOpen = false
                    } catch (_: Exception) {
                        activationFailed = true
                    }
                }
            },
        )
    }
}

/**
 * Marks the banner as working, clears any earlier failure, then calls the server in scope. On
 * success it stores the URL, the mutation time and the new deadline. working is cleared on every
 * path.
 */
private fun activate(
    scope: CoroutineScope,
    setWorking: (Boolean) -> Unit,
    setFailed: (Boolean) -> Unit,
    repository: EditorialRepository,
    title: BrowserWatchTitle,
    context: Context,
    setActivationUrl: (String) -> Unit,
    setLastMutationAt: (Long) -> Unit,
    setActiveUntilElapsed: (Long) -> Unit,
    isPopupOpen: () -> Boolean,
    closePopup: () -> Unit,
    openWhenReady: Boolean = false,
) {
    // Set synchronously, before the coroutine starts, so the button is disabled at once.
    setWorking(true)
    setFailed(false)
    scope.launch {
        try {
            val requestedAt = SystemClock.elapsedRealtime()
            val activation = repository.activateBrowserWatch(title)
            setActivationUrl(activation.url)
            // The deadline counts from when the request was sent, not from when the response
            // arrived.
            val mutationAt = SystemClock.elapsedRealtime()
            setLastMutationAt(mutationAt)
            val seconds = activation.activeForSeconds.coerceIn(0, 7_200)
            setActiveUntilElapsed(requestedAt + seconds * 1_000L)
            // Only open the browser if the user is still waiting in the popup.
            if (openWhenReady && isPopupOpen()) {
                openBrowser(context, activation.url)
                closePopup()
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // This catches server errors and also openBrowser rejecting the returned URL.
            setFailed(true)
        } finally {
            setWorking(false)
        }
    }
}

/**
 * Opens the URL in an external browser activity.
 */
private fun openBrowser(context: Context, url: String) {
    val uri = Uri.parse(url)
    // Accepts only https with a non-blank host and no user info; anything else throws
    // IllegalArgumentException, which both callers catch and turn into the failure state.
    require(
        uri.scheme == "https" &&
            !uri.host.isNullOrBlank() &&
            uri.userInfo == null,
    )
    // CATEGORY_BROWSABLE limits resolution to activities that declare they can be opened from a
    // link.
    context.startActivity(
        Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE),
    )
}
