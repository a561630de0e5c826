/*
 * Shows a modal dialog, laid out right to left, that offers to continue in the web: a hero image
 * overlapping a gradient card, an optional message, a list of option rows, an optional error line,
 * and two pill buttons. The caller owns all state: it passes sending and failed and gets back
 * onOpen and onDismiss, so the popup itself never decides when to close. BrowserWatchPopup builds
 * the card and hands each list entry to BrowserWatchPopupRow and each button to
 * BrowserWatchAction. Each row decodes its own small inline icon in the background and shows a
 * built-in vector icon until that succeeds or if it fails.
 */
package com.example.streamingapp.presentation.details

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ClosedCaption
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.VideoLibrary
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.example.streamingapp.R
import com.example.streamingapp.data.editorial.BrowserWatchItem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Text colours shared by the card and by BrowserWatchPopupRow and BrowserWatchAction, so the
 * title, row and button text match.
 */
private val popupText = Color(0xFFF4F0FF)
private val popupSecondary = Color(0xFFD4D0EF)
private val popupBorder = Color(0xFF504183)

/**
 * Renders the whole popup, with sending disabling only the primary button and failed adding an
 * error line above the buttons; the Close button and outside taps still call onDismiss while
 * sending.
 */
@Composable
fun BrowserWatchPopup(
    message: String,
    items: List<BrowserWatchItem>,
    sending: Boolean = false,
    failed: Boolean = false,
    onDismiss: () -> Unit,
    onOpen: () -> Unit
) {
    // Turning off the platform default width lets the dialog window span the screen, so the
    // BoxWithConstraints below measures the full window rather than a platform-capped dialog
    // width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false
        )
    ) {
        // Forcing Rtl mirrors every Row here, so the primary button and each row's icon sit on the
        // right whatever the device locale is.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            val shape = RoundedCornerShape(24.dp)
            BoxWithConstraints(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The card takes 80% of the available width but never more than 470dp, for example
                // 400dp gives 320dp and 700dp gives 560dp, capped to 470dp.
                val cardWidth = (maxWidth * 0.80f).coerceAtMost(470.dp)
                // The 22dp cut from maxHeight keeps a margin around the card, and verticalScroll
                // lets a long item list scroll instead of overflowing the window.
                Box(
                    modifier = Modifier
                        .width(cardWidth)
                        .heightIn(max = maxHeight - 22.dp)
                        .verticalScroll(rememberScrollState()),
                    contentAlignment = Alignment.TopCenter
                ) {
                    // The 39dp outer top padding pushes the card down, and the 104dp inner top
                    // padding keeps the heading below the hero image, which is drawn over the
                    // card's top edge; clip comes before background and border so both follow the
                    // rounded shape.
                    Column(
                        modifier = Modifier
                            .padding(top = 39.dp)
                            .fillMaxWidth()
                            .clip(shape)
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        Color(0xFF30266D),
                                        Color(0xFF15152F),
                                        Color(0xFF19183C)
                                    )
                                )
                            )
                            .border(
                                width = 1.dp,
                                brush = Brush.linearGradient(
                                    listOf(
                                        Color(0xFF9B64FD),
                                        popupBorder,
                                        Color(0xFF302F73)
                                    )
                                ),
                                shape = shape
                            )
                            .padding(horizontal = 13.dp)
                            .padding(top = 104.dp, bottom = 19.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "تماشا در وب",
                            color = popupText,
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                        // The message block and its spacing appear only for non-blank text, so an
                        // empty message leaves no gap under the heading.
                        if (message.isNotBlank()) {
                            Spacer(Modifier.height(6.dp))
                            Text(
                                text = message,
                                color = popupSecondary,
                                style = MaterialTheme.typography.bodyMedium,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.padding(horizontal = 5.dp)
                            )
                        }

                        if (items.isNotEmpty()) {
                            Spacer(Modifier.height(16.dp))
                            val optionsShape = RoundedCornerShape(15.dp)
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(optionsShape)
                                    .background(
                                        Brush.verticalGradient(
                                            listOf(Color(0xFF242349), Color(0xFF17162F))
                                        )
                                    )
                                    .border(1.dp, Color(0xFF353258), optionsShape)
                                    .padding(4.dp)
                            ) {
                                // Dividers go only between rows, never above the first, and only
                                // the last row of a list with two or more entries is highlighted:
                                // with three items index 2 is highlighted, while a single item at
                                // index 0 is not.
                                items.forEachIndexed { index, item ->
                                    if (index > 0) {
                                        HorizontalDivider(
                                            color = Color(0xFF343154),
                                            modifier = Modifier.padding(horizontal = 5.dp)
                                        )
                                    }
                                    BrowserWatchPopupRow(
                                        item = item,
                                        index = index,
                                        highlighted = index == items.lastIndex && index > 0
                                    )
                                }
                            }
                        }

                        // The error line depends only on failed, so it stays visible until the
                        // caller clears that flag, even while a new send is running.
                        if (failed) {
                            Spacer(Modifier.height(8.dp))
                            Text(
                                text = "رفتن به وب انجام نشد. دوباره تلاش کنید.",
                                color = Color(0xFFFFB4CB),
                                style = MaterialTheme.typography.bodySmall,
                                textAlign = TextAlign.Center
                            )
                        }

                        Spacer(Modifier.height(17.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(7.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // In the Rtl row this button comes first, on the right, and takes 1.7
                            // of 2.7 weight shares, roughly 63% of the width left after the 7dp
                            // gap.
                            BrowserWatchAction(
                                text = "در وب ببین",
                                primary = true,
                                enabled = !sending,
                                modifier = Modifier.weight(1.7f),
                                onClick = onOpen
                            )
                            // Close is always enabled, so the user can leave even while sending is
                            // true.
                            BrowserWatchAction(
                                text = "بستن",
                                primary = false,
                                enabled = true,
                                modifier = Modifier.weight(1f),
                                onClick = onDismiss
                            )
                        }
                    }

                    // Declared after the card inside the same Box, so it draws on top; with
                    // TopCenter alignment and a -8dp offset it spans from 8dp above the Box to
                    // 170dp, overlapping the card, which starts at 39dp.
                    Image(
                        painter = painterResource(R.drawable.browser_watch_hero),
                        contentDescription = null,
                        modifier = Modifier
                            .width(190.dp)
                            .height(178.dp)
                            .offset(y = (-8).dp)
                    )
                }
            }
        }
    }
}

/**
 * Draws one option row: an accent-tinted icon tile, then the title and an optional detail line
 * filling the remaining width.
 */
@Composable
private fun BrowserWatchPopupRow(
    item: BrowserWatchItem,
    index: Int,
    highlighted: Boolean
) {
    // The highlighted colour overrides the alternating one; otherwise odd indices get the second
    // accent and even indices the third, so index 3 takes the odd colour and index 4 the even one.
    val accent = when {
        highlighted -> Color(0xFFFF8AE1)
        index % 2 == 1 -> Color(0xFFD39BFF)
        else -> Color(0xFF7BE8FF)
    }
    Row(
        modifier = Modifier
            .then(
                if (highlighted) {
                    // Only the highlighted row gets a clipped background, and it is applied before
                    // the padding so the tint also covers the padded area.
                    Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFF322243))
                } else Modifier
            )
            .fillMaxWidth()
            .padding(horizontal = 6.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val icon = item.iconPng

        // produceState starts at null and restarts whenever iconPng changes, so the fallback
        // vector shows until decoding finishes and stays if the result is null.
        val bitmap by produceState<ImageBitmap?>(null, icon) {

            // Validation and decoding run on the IO dispatcher, keeping Base64 and bitmap work off
            // the main thread. A null or empty value, one of 16,001 characters or more, or one not
            // starting with the fixed prefix is rejected before any decoding.
            value = withContext(Dispatchers.IO) {

                // اعتبارسنجی Base64
                val safeIcon = icon
                    ?.takeIf { it.isNotEmpty() }
                    ?.takeIf { it.length < 16_001 }
                    ?.takeIf { it.startsWith("iVBORw0KGgo") }

                safeIcon?.let { raw ->

                    try {

                        // NO_WRAP matches a single-line encoding; the 16,000-character cap limits
                        // the decoded data to about 12,000 bytes, since every 4 characters yield 3
                        // bytes.
                        val bytes = Base64.decode(
                            raw,
                            Base64.NO_WRAP
                        )

                        // بررسی سایز واقعی PNG
                        val options = BitmapFactory.Options().apply {
                            inJustDecodeBounds = true
                        }

                        // With inJustDecodeBounds set, this call only fills outWidth and outHeight
                        // and allocates no pixels, so oversized images are rejected cheaply.
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)

                        // Both sides must be between 1 and 96 pixels; undecodable data leaves a
                        // dimension at -1, so it falls outside the range and is rejected here too.
                        if (
                            options.outWidth !in 1..96 ||
                            options.outHeight !in 1..96
                        ) {
                            // The labelled return leaves only the withContext block, making the
                            // produced value null and keeping the fallback icon.
                            return@withContext null
                        }

                        // decode واقعی
                        BitmapFactory.decodeByteArray(
                            bytes,
                            0,
                            bytes.size
                        )?.asImageBitmap()

                    } catch (_: Throwable) {
                        // Any exception or error from decoding, including invalid Base64 or
                        // running out of memory, becomes null instead of crashing the composition.
                        null
                    }
                }
            }
        }

        Box(
            modifier = Modifier
                .size(33.dp)
                .clip(RoundedCornerShape(9.dp))
                .background(accent.copy(alpha = 0.17f)),
            contentAlignment = Alignment.Center
        ) {
            // Copying the delegated state into a local val lets the null check smart-cast it to a
            // non-null ImageBitmap.
            val img = bitmap
            if (img != null) {
                Image(
                    bitmap = img,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
            } else {
                // The fallback icon cycles through four vectors by position; for example index 5
                // gives 5 % 4 = 1 and shows PersonOutline, while index 4 wraps to VideoLibrary.
                val fallbackVector = when (index % 4) {
                    1 -> Icons.Outlined.PersonOutline
                    2 -> Icons.Outlined.ClosedCaption
                    3 -> Icons.Outlined.Devices
                    else -> Icons.Outlined.VideoLibrary
                }

                Icon(
                    imageVector = fallbackVector,
                    contentDescription = null,
                    modifier = Modifier.size(23.dp),
                    tint = accent
                )
            }
        }
        // The weight gives the text all the width the fixed 33dp tile does not use. The title is
        // always shown; the detail line appears only when detail is non-null and non-blank.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = item.title,
                color = popupText,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold
            )
            item.detail?.takeIf { it.isNotBlank() }?.let { detail ->
                Text(
                    text = detail,
                    color = popupSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Draws a pill-shaped button, with the primary style adding a gradient fill, a lighter border and
 * a leading play icon.
 */
@Composable
private fun BrowserWatchAction(
    text: String,
    modifier: Modifier,
    enabled: Boolean,
    primary: Boolean,
    onClick: () -> Unit
) {
    // A corner size of 50 percent rounds each end into a full semicircle, giving a pill at any
    // width.
    val shape = RoundedCornerShape(50)
    val brush = if (primary) {
        Brush.horizontalGradient(listOf(Color(0xFF9B51F3), Color(0xFF273DF5), Color(0xFF0DCBF3)))
    } else {
        Brush.horizontalGradient(listOf(Color(0xFF31294F), Color(0xFF201A38)))
    }
    // clickable comes after clip, so the press ripple is confined to the pill; when enabled is
    // false clicks are ignored, but the colours here do not change.
    val border = if (primary) Color(0xFF98D9FA) else Color(0xFF6950A0)
    Row(
        modifier = modifier
            .heightIn(min = 45.dp)
            .clip(shape)
            .background(brush)
            .border(1.dp, border, shape)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 5.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the primary button gets the play icon and its 4dp gap, which in Rtl sit to the
        // right of the label.
        if (primary) {
            Icon(Icons.Outlined.PlayArrow, null, Modifier.size(20.dp), tint = popupText)
            Spacer(Modifier.width(4.dp))
        }
        Text(
            text = text,
            color = popupText,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}
