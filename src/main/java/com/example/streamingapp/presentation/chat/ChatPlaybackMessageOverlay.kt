/*
 * Shows an incoming watch-session chat message as a floating notice over playback, where the user
 * can mark it read or send a reply, and removes itself once it has faded out. A
 * MutableTransitionState drives visibility. Every path that hides the notice, a successful action
 * or the timeout, only sets its target to false. A separate effect waits for the exit fade to
 * settle and then calls onDismiss, so the caller drops the overlay only once it is fully hidden.
 * Reply and read both go through one local launcher that blocks overlapping calls and shows
 * failures as inline error text.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.WatchSessionMessage
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ChatPlaybackMessageOverlay(
    message: WatchSessionMessage,
    onReply: suspend (WatchSessionMessage, String) -> Boolean,
    onRead: suspend (WatchSessionMessage) -> Boolean,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    timeoutMillis: Long = 5_000L
) {
    val colors = LocalMovieBoxColors.current
    val motion = LocalMotionPolicy.current
    // The motion policy scales a 200 ms fade, so durationScale 1.5 gives 300 ms, and a very small
    // scale is floored at 1 ms. With motion disabled the duration is 0, so visibility changes
    // apply without a visible fade.
    val animationMillis = if (motion.motionEnabled) (200 * motion.durationScale).toInt().coerceAtLeast(1) else 0
    // Starting at false with the target set to true makes AnimatedVisibility play the enter fade
    // on first composition instead of showing the notice at once.
    val visible = remember { MutableTransitionState(false).apply { targetState = true } }
    var replying by remember { mutableStateOf(false) }
    var replyText by remember { mutableStateOf("") }
    var pending by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val replyFocus = remember { FocusRequester() }
    // These wrappers let the launched coroutine and the effects call the latest callbacks from the
    // caller without restarting on recomposition.
    val currentOnRead = rememberUpdatedState(onRead)
    val currentOnReply = rememberUpdatedState(onReply)
    val currentOnDismiss = rememberUpdatedState(onDismiss)

    // Ignores calls while another action is in flight and ignores blank replies. On success it
    // starts the exit fade. A false result or an exception shows the error text and keeps the
    // notice open, and finally always clears pending.
    fun perform(read: Boolean) {
        if (pending || (!read && replyText.isBlank())) return
        pending = true; error = null
        scope.launch {
            try {
                // The reply is trimmed before sending, while the blank check above already rejects
                // text made only of whitespace.
                val success = if (read) currentOnRead.value(message) else currentOnReply.value(message, replyText.trim())
                if (success) visible.targetState = false else error = "عملیات انجام نشد؛ دوباره تلاش کنید"
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (_: Exception) { error = "عملیات انجام نشد؛ دوباره تلاش کنید" } finally { pending = false }
        }
    }

    // Opening the reply row moves keyboard focus into the field.
    LaunchedEffect(replying) { if (replying) replyFocus.requestFocus() }
    // Auto-hide after the timeout unless the user is replying or an action is pending.
    LaunchedEffect(replying, pending, visible.targetState) {
        // Because replying and pending are keys, starting a reply or an action cancels a running
        // delay. When pending clears after a failure, the full timeout starts again.
        if (!replying && !pending && visible.targetState) {
            // A zero or negative timeout becomes a 1 ms wait.
            delay(timeoutMillis.coerceAtLeast(1L))
            visible.targetState = false
        }
    }
    // This fires only when the transition is idle with both current and target false, which means
    // the exit fade has finished. The initial state, current false and target true, does not
    // match.
    LaunchedEffect(visible.isIdle, visible.currentState, visible.targetState) {
        if (visible.isIdle && !visible.currentState && !visible.targetState) currentOnDismiss.value()
    }

    AnimatedVisibility(
        visibleState = visible,
        modifier = modifier,
        enter = fadeIn(animationSpec = tween(animationMillis)),
        exit = fadeOut(animationSpec = tween(animationMillis))
    ) {
        // The polite live region lets accessibility services announce the notice without
        // interrupting current speech.
        Surface(
            modifier = Modifier.testTag("playback_message_notice")
                .semantics { liveRegion = LiveRegionMode.Polite },
            shape = RoundedCornerShape(18.dp),
            color = colors.surfaceElevated,
            shadowElevation = 8.dp,
            border = BorderStroke(1.dp, colors.socialAccent.copy(alpha = 0.45f))
        ) {
            // The height is capped at 280 dp and the content scrolls, so the reply field and error
            // text stay reachable on short screens.
            Column(
                modifier = Modifier.heightIn(max = 280.dp).verticalScroll(rememberScrollState()).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    MovieBoxImage(message.senderPublicUid, "تصویر ${message.senderDisplayName}", Modifier.size(36.dp).clip(CircleShape), remoteUrl = message.senderAvatarUrl)
                    Text(message.senderDisplayName, color = colors.socialAccent, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Text(message.content, style = MaterialTheme.typography.bodyMedium, maxLines = 3, overflow = TextOverflow.Ellipsis)
                if (replying) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The field is disabled while pending, so the text cannot change during a
                        // request.
                        OutlinedTextField(replyText, { replyText = it }, modifier = Modifier.weight(1f).focusRequester(replyFocus).testTag("playback_notice_reply"), enabled = !pending, placeholder = { Text("پاسخ خود را بنویسید") }, maxLines = 3, shape = RoundedCornerShape(12.dp))
                        // The enabled check repeats perform's guard, so the button looks inactive
                        // whenever a press would be ignored.
                        FilledIconButton(onClick = { perform(false) }, modifier = Modifier.size(48.dp), enabled = !pending && replyText.isNotBlank()) { Icon(Icons.AutoMirrored.Rounded.Send, "ارسال پاسخ پخش") }
                    }
                }
                error?.let { Text(it, color = colors.error, style = MaterialTheme.typography.labelSmall) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // This only reveals the reply field. Setting replying also stops the auto-hide
                    // timer through the effect above.
                    TextButton(onClick = { replying = true }, modifier = Modifier.heightIn(min = 48.dp), enabled = !pending) { Text("پاسخ") }
                    TextButton(onClick = { perform(true) }, modifier = Modifier.heightIn(min = 48.dp), enabled = !pending) { Text("خوانده‌شد") }
                    if (pending) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                }
            }
        }
    }
}
