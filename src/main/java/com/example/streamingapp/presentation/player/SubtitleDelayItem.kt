/*
 * Renders a subtitle-timing row for a lazy list: a divider, a label with the current delay and
 * three buttons below it. The delay is fixed when the item is built. The buttons only report
 * through callbacks, so the caller must build a new item with the updated delay to change the
 * label.
 */
package com.example.streamingapp.presentation.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SubtitleDelayItem(
    private val delayMs: Long,
    private val onAdjustDelay: (Long) -> Unit,
    private val onResetDelay: () -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A plus sign is added only for positive values. For example, 500 shows "+500 ms",
            // -250 shows "-250 ms" because its sign comes from the number itself, and 0 shows "0
            // ms".
            Text(
                text = "زمان‌بندی زیرنویس · ${if (delayMs > 0) "+" else ""}$delayMs ms",
            )
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // Both step buttons pass a relative change of 250 ms rather than a new absolute
                // delay, so the caller must add it to its stored value.
                TextButton(onClick = { onAdjustDelay(-250L) }) { Text("-250ms") }
                // Reset is disabled while the delay is already zero.
                TextButton(onClick = onResetDelay, enabled = delayMs != 0L) { Text("ریست") }
                TextButton(onClick = { onAdjustDelay(250L) }) { Text("+250ms") }
            }
        }
    }

}
