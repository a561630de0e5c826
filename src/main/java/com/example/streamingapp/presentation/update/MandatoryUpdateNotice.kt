/*
 * Shows a full-screen update notice as a Compose overlay: a tinted scrim, a scrollable card with
 * fixed heading text, optional release notes, and state-driven detail, progress and one primary
 * button. The button's label and action come from the UI model derived from UpdateState, and the
 * chosen UpdateUiAction goes unchanged to onAction. Back press (only while visible), a scrim tap
 * and the close button all call onDismiss. Release-note rows decode an optional inline base64 PNG
 * icon off the main thread and fall back to a vector icon. A separate pointer modifier watches
 * each gesture in the final pass and reports still, single-finger taps whose press a child
 * consumed.
 */
package com.example.streamingapp.presentation.update

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.example.streamingapp.R
import com.example.streamingapp.domain.update.UpdateManifest
import com.example.streamingapp.domain.update.UpdateReleaseNote
import com.example.streamingapp.domain.update.UpdateState
import com.example.streamingapp.presentation.performance.LocalMotionPolicy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Reports a single-finger tap that did not move past touch slop and whose press was consumed by a child.
fun Modifier.observeUpdateNoticeActions(
    onHandledTap: () -> Unit
): Modifier = pointerInput(Unit) {
    // Each gesture gets fresh tracking state, so a report depends only on that one
    // press-to-release sequence.
    awaitEachGesture {
        // The final pass runs after children have handled the event, and requireUnconsumed = false
        // lets the down through even after a child such as a clickable has consumed it; isConsumed
        // then shows what the children decided.
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Final)
        var sawConsumedPress = down.isConsumed
        var moved = false
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Final)
            val pressedCount = event.changes.count { it.pressed }
            // A second pressed pointer marks the gesture as moved, so multi-finger gestures are
            // never reported.
            if (pressedCount > 1) moved = true
            // If the original pointer is gone from the event, the gesture ends with no report.
            val change = event.changes.firstOrNull { it.id == down.id } ?: return@awaitEachGesture
            // Consumption is sticky: one consumed event for the tracked pointer is enough for the
            // whole gesture.
            sawConsumedPress = sawConsumedPress || change.isConsumed
            // Distance is measured from the down position and the flag also sticks; with an 8px
            // slop, a 10px drift counts as moved even if the finger comes back to where it
            // started.
            moved = moved || (change.position - down.position).getDistance() > viewConfiguration.touchSlop
            if (!change.pressed) {
                // The up is detected whether or not it was consumed, but a report also needs a
                // consumed press and no movement.
                if (change.changedToUpIgnoreConsumed() && sawConsumedPress && !moved) {
                    onHandledTap()
                }
                // Release ends the gesture whether or not a tap was reported.
                return@awaitEachGesture
            }
        }
    }
}

@Composable
fun MandatoryUpdateNotice(
    visible: Boolean,
    manifest: UpdateManifest,
    state: UpdateState,
    onDismiss: () -> Unit,
    onAction: (UpdateUiAction) -> Unit
) {
    // The motion policy supplies durationScale and motionEnabled, which decide how and whether the
    // sheet animates.
    val motion = LocalMotionPolicy.current
    // Tied to visible so a hidden notice never intercepts the back press.
    BackHandler(enabled = visible, onBack = onDismiss)

    // The 270 ms base is scaled, for example 0.5 gives 135 ms, and a scale of 0 is raised to 1 ms.
    val animationDuration = (270 * motion.durationScale).toInt().coerceAtLeast(1)
    AnimatedVisibility(
        visible = visible,
        modifier = Modifier.fillMaxSize(),
        enter = if (motion.motionEnabled) {
            // An offset equal to the full height starts the content just below the bottom edge, so
            // it slides up into place; the exit reverses this.
            slideInVertically(
                animationSpec = tween(durationMillis = animationDuration)
            ) { fullHeight -> fullHeight }
        } else {
            // With motion disabled the notice appears and disappears at once.
            EnterTransition.None
        },
        exit = if (motion.motionEnabled) {
            slideOutVertically(
                animationSpec = tween(durationMillis = animationDuration)
            ) { fullHeight -> fullHeight }
        } else {
            ExitTransition.None
        }
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Remembered so the source survives recomposition; with indication = null, a scrim tap
            // shows no ripple.
            val scrimSource = remember {
                MutableInteractionSource()
            }
            // The scrim is declared before the card, so the card draws above it and gets touches
            // first; only taps outside the card reach this click and dismiss.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(Color(0xB5070815))
                    .clickable(interactionSource = scrimSource, indication = null, onClick = onDismiss)
            )
            // Forcing right-to-left flips every Start/End in the card: Start-aligned text and rows
            // run from the right, and TopEnd places the close button on the left.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // The width is capped at 440dp, and the height at 90% of the constrained maxHeight; an
            // 800dp-tall screen gives at most 720dp.
            Box(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .widthIn(max = 440.dp)
                    .fillMaxWidth()
                    .heightIn(max = maxHeight * 0.9f),
                contentAlignment = Alignment.TopStart
            ) {
                val cardShape = RoundedCornerShape(28.dp)
                // The outer 28dp top padding drops the card below the image's top. The scroll sits
                // inside the clip, so content scrolls within the rounded shape, and the 108dp
                // inner top padding scrolls with it. Content starts 136dp below the box top, while
                // the 145dp image reaches 9dp past that.
                Column(
                    modifier = Modifier
                        .padding(top = 28.dp)
                        .fillMaxWidth()
                        .clip(cardShape)
                        .background(
                            Brush.linearGradient(
                                listOf(
                                    Color(0xFF2C2459),
                                    Color(0xFF10132B),
                                    Color(0xFF171632)
                                )
                            )
                        )
                        .border(1.dp, Color(0xFF6754A0), cardShape)
                        .verticalScroll(rememberScrollState())
                        .padding(start = 16.dp, top = 108.dp, end = 16.dp, bottom = 22.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text("به‌روزرسانی اجباری", color = Color(0xFFF0E8FF), style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center, fontWeight = FontWeight.Bold)
                    // A null noticeText falls back to a fixed sentence.
                    Text(
                        text = manifest.noticeText ?: "برای پخش و دانلود، لازم است نسخهٔ جدید را نصب کنید.",
                        color = Color(0xFFD8D3EC),
                        textAlign = TextAlign.Center
                    )
                    // The whole notes section, heading included, is left out when there are no
                    // notes.
                    if (manifest.releaseNotes.isNotEmpty()) {
                        Column(
                            modifier = Modifier.fillMaxWidth().background(Color(0xFF252346), RoundedCornerShape(16.dp)).padding(8.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text("تغییرات این نسخه", style = MaterialTheme.typography.titleSmall, color = Color(0xFFE9DBFF), modifier = Modifier.padding(8.dp))
                            manifest.releaseNotes.forEach { note -> ReleaseNoteRow(note) }
                        }
                    }
                    // toUiModel supplies detail, progress and primaryAction; each part below
                    // renders only when it is present.
                    val model = state.toUiModel()
                    // The detail line is shown for every state except UpdateAvailable.
                    if (state !is UpdateState.UpdateAvailable) {
                        Text(
                            text = model.detail,
                            color = Color(0xFFD8D3EC),
                            style = MaterialTheme.typography.bodySmall,
                            textAlign = TextAlign.Center
                        )
                    }
                    // A null progress shows no bar.
                    model.progress?.let { LinearProgressIndicator(progress = { it }, modifier = Modifier.fillMaxWidth()) }
                    // A null action shows no button; any action besides the four listed gets the
                    // retry label.
                    model.primaryAction?.let { action ->
                        val primaryLabel = when (action) {
                            UpdateUiAction.DOWNLOAD -> "همین حالا به‌روزرسانی کن"
                            UpdateUiAction.INSTALL -> "نسخهٔ جدید را نصب کن"
                            UpdateUiAction.CANCEL -> "لغو دریافت"
                            UpdateUiAction.OPEN_SETTINGS -> "فعال‌کردن اجازهٔ نصب"
                            else -> "تلاش دوباره"
                        }
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(cardShape)
                                .background(
                                    Brush.horizontalGradient(
                                        listOf(Color(0xFF9D50F8), Color(0xFF4449EF), Color(0xFF00BCE8))
                                    )
                                )
                                .clickable(role = Role.Button) {
                                    // The click forwards the captured action unchanged, so what
                                    // happens next rests with the caller.
                                    onAction(action)
                                }
                                .padding(14.dp),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Every action shows the same download icon.
                            Icon(Icons.Outlined.Download, null, tint = Color.White)
                            Spacer(modifier = Modifier.width(6.dp))
                            Text(
                                text = primaryLabel,
                                textAlign = TextAlign.Center,
                                color = Color.White,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
                // Declared after the card, so the image draws over its top edge at the box's top
                // center.
                AsyncImage(
                    model = R.drawable.android_update_cloud_phone,
                    contentDescription = null,
                    modifier = Modifier.align(Alignment.TopCenter).size(145.dp)
                )
                // Under the forced right-to-left direction, TopEnd puts the button on the left,
                // and the 30dp top padding lines it up with the card's edge at 28dp.
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.align(Alignment.TopEnd).padding(top = 30.dp)
                ) {
                    Icon(
                        Icons.Outlined.Close,
                        contentDescription = "بستن",
                        tint = Color(0xFFD8D3EC)
                    )
                }
            }
            }
        }
    }
}

@Composable
private fun ReleaseNoteRow(note: UpdateReleaseNote) {
    // Only the exact string "warning" chooses the warning colours and icon; any other value,
    // including null, gets the info styling.
    val warning = note.icon == "warning"
    val tint = if (warning) Color(0xFFFF76BF) else Color(0xFF64E2FF)
    // Keyed on iconPng, so a changed string restarts the decode; the null initial value shows the
    // vector icon until decoding finishes or fails.
    val iconImage by produceState<ImageBitmap?>(initialValue = null, key1 = note.iconPng) {
        value = note.iconPng?.let { encoded ->
            withContext(Dispatchers.IO) {
                // Malformed base64 or a failed decode turns into null instead of an exception.
                runCatching {
                    Base64.decode(encoded, Base64.NO_WRAP)
                        // Only accept PNG data (checked by its signature) no larger than 128x128.
                        .takeIf { bytes ->
                            bytes.take(8).toByteArray()
                                .contentEquals(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
                        }
                        ?.also { bytes ->
                            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                            // A bounds-only decode reads the header size without allocating
                            // pixels; if the header is unreadable, the size values are not set to
                            // a positive size, so the range check rejects it.
                            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
                            // A 128x128 image passes, while 129x64 or a zero width ends the whole
                            // block with null.
                            if (bounds.outWidth !in 1..128 || bounds.outHeight !in 1..128) return@runCatching null
                        }
                        ?.let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap() }
                }.getOrNull()
            }
        }
    }
        Row(
        modifier = Modifier.fillMaxWidth()
            .background(if (warning) Color(0xFF3B2448) else Color(0xFF161A35), RoundedCornerShape(12.dp))
            .padding(10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier.size(36.dp).background(tint.copy(alpha = .14f), RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.Center
        ) {
            // A decoded bitmap is drawn at 24dp; otherwise the warning or info vector icon is
            // tinted to match the row.
            iconImage?.let { Image(it, contentDescription = null, modifier = Modifier.size(24.dp)) }
                ?: Icon(
                    imageVector = if (warning) Icons.Outlined.WarningAmber else Icons.Outlined.Info,
                    contentDescription = null,
                    tint = tint
                )
        }
        // Start padding separates the text from the icon box, and under the inherited
        // right-to-left direction it falls on the icon's side.
        Column(modifier = Modifier.padding(start = 9.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(note.title, color = Color.White, style = MaterialTheme.typography.titleSmall)
            // A blank detail is left out so no empty second line is laid out.
            if (note.detail.isNotBlank()) {
                Text(note.detail, color = Color(0xFFD8D3EC), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
