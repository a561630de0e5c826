/*
 * Shows a dialog that fetches an install link through a suspending loader, then shows a spinner,
 * an error with a retry button, or the link with a copy-to-clipboard button. The loader runs in a
 * LaunchedEffect keyed on an attempt counter, so incrementing that counter restarts the fetch. The
 * effect writes the loading, failed and link state, and that state decides which branch the dialog
 * body renders.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Android
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import java.util.concurrent.CancellationException

@Composable
fun AppShareDialog(
    loadLink: suspend () -> String,
    onDismiss: () -> Unit,
) {
    val clipboard = LocalClipboardManager.current
    var link by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var failed by remember { mutableStateOf(false) }
    var copied by remember { mutableStateOf(false) }
    // The attempt value is used only as the effect key, so only a change matters: going from 0 to
    // 1 relaunches the load.
    var attempt by remember { mutableIntStateOf(0) }
    // rememberUpdatedState lets the running effect call the newest loadLink without restarting
    // when a recomposition passes a new lambda.
    val currentLoader by rememberUpdatedState(loadLink)

    LaunchedEffect(attempt) {
        // Both flags are reset at the start of every run so a retry shows the spinner instead of
        // the previous error.
        loading = true
        failed = false
        try {
            // require throws for a blank result, and the generic catch turns that into the failed
            // state, so a blank link never reaches the copy branch.
            link = currentLoader().also { require(it.isNotBlank()) }
        } catch (cause: CancellationException) {
            // Rethrowing cancellation keeps an effect that was cancelled by a new attempt, or by
            // leaving composition, from being recorded as a failure.
            throw cause
        } catch (e: Exception) {
            failed = true
        } finally {
            loading = false
        }
    }

    // Tapping outside and the close button both only call onDismiss. The caller must remove this
    // composable to hide the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("بستن") } },
        icon = {
            Icon(
                Icons.Outlined.Android,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
            )
        },
        title = { Text("لینک نصب اندروید") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("لینک دانلود آخرین نسخهٔ اپ", color = profileLilac)
                // Loading is checked first, so while a retry runs, the error and any earlier link
                // stay hidden.
                when {
                    loading -> CircularProgressIndicator(Modifier.size(26.dp))
                    failed -> {
                        Text("لینک دانلود دریافت نشد؛ دوباره تلاش کنید.")
                        TextButton(onClick = { attempt += 1 }) { Text("تلاش مجدد") }
                    }
                    else -> {
                        // This branch is reached only after a successful load has set link, and
                        // orEmpty just satisfies its nullable type.
                        Text(link.orEmpty(), color = Color.White)
                        FilledTonalButton(
                            onClick = {
                                clipboard.setText(AnnotatedString(link.orEmpty()))
                                copied = true
                            },
                        ) {
                            Icon(Icons.Outlined.ContentCopy, contentDescription = "کپی لینک", modifier = Modifier.size(19.dp))
                            Spacer(Modifier.width(8.dp))
                            // Nothing resets copied, so the label stays in its copied form for as
                            // long as the dialog remains composed.
                            Text(if (copied) "کپی شد" else "کپی لینک")
                        }
                    }
                }
            }
        },
        containerColor = profileInk,
        titleContentColor = Color.White,
        textContentColor = profileLilac,
    )
}
