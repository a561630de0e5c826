/*
 * Draws a public-playback toggle for one title, and draws nothing when chat use is not allowed.
 * Its on/off state is not kept here: it is read from two shared flows on PublicPlaybackPreference,
 * the enabled flag and the uid of the active title. Every tap goes to
 * PublicPlaybackPreference.set, and the control redraws only when those flows emit. Compact mode
 * draws one row with a hint, a divider and a switch. The full mode draws a labelled row with an
 * eye icon toggle above a longer hint.
 */
package com.example.streamingapp.presentation.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.example.streamingapp.presentation.chat.LocalChatAccessPolicy

@Composable
fun PublicPlaybackControl(
    isEnabled: Boolean,
    titlePublicUid: String,
    modifier: Modifier = Modifier,
    contentType: String = "movie",
    compact: Boolean = false,
) {
    // The chat access policy comes from the composition local, so whatever encloses this control
    // decides whether it shows at all.
    val chatAccessPolicy = LocalChatAccessPolicy.current
    // The early return emits no layout, so the caller gets no placeholder and no reserved space.
    if (!chatAccessPolicy.canUseChat) return

    // Checked only while public playback is on for this very title.
    val visibility by PublicPlaybackPreference.enabled.collectAsState()
    val activeContentUid by PublicPlaybackPreference.titlePublicUid.collectAsState()
    // The toggle counts as on only when both values match. For example, if enabled is true and the
    // active uid is "a", a control for uid "b" shows off even though public playback is on.
    val isContextActive = visibility && activeContentUid == titlePublicUid

    if (compact) {
        Row(
            modifier = modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With weight 1f the hint fills whatever width the divider and switch leave. When
            // isEnabled is false the hint shows the sign-in message instead of describing the
            // feature.
            Text(
                text = if (isEnabled) {
                    "با روشن کردن این گزینه، کاربران دیگر می‌توانند برای تماشای این عنوان در چت درخواست بدهند."
                } else {
                    "برای پخش عمومی وارد حساب شوید."
                },
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            VerticalDivider(
                modifier = Modifier
                    .height(30.dp)
                    .padding(end = 12.dp),
                color = Color(0xFF514B66),
            )
            // The checked value comes only from the collected shared state, and the lambda sets no
            // local state. The switch moves only after PublicPlaybackPreference emits new values.
            // Setting enabled to isEnabled blocks taps when it is false.
            Switch(
                checked = isContextActive,
                onCheckedChange = {
                    PublicPlaybackPreference.set(it, isEnabled, titlePublicUid, contentType)
                },
                enabled = isEnabled,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = Color(0xFF9D28ED),
                ),
            )
        }
        // Returning here keeps compact mode from also drawing the full column below.
        return
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "نمایش من به کاربران آنلاین",
                modifier = Modifier.weight(1f),
            )
            if (compact) {
                Switch(
                    checked = isContextActive,
                    onCheckedChange = {
                        PublicPlaybackPreference.set(
                            it,
                            isEnabled,
                            titlePublicUid,
                            contentType,
                        )
                    },
                    enabled = isEnabled,
                )
            } else {
                // This toggle sends the same four arguments to set as the compact switch, so both
                // layouts change the same shared state.
                IconToggleButton(
                    checked = isContextActive,
                    onCheckedChange = {
                        PublicPlaybackPreference.set(
                            it,
                            isEnabled,
                            titlePublicUid,
                            contentType,
                        )
                    },
                    enabled = isEnabled,
                ) {
                    // The icon and its contentDescription both follow isContextActive, so screen
                    // readers announce the same state that the eye icon shows.
                    Icon(
                        imageVector = if (isContextActive) {
                            Icons.Outlined.Visibility
                        } else {
                            Icons.Outlined.VisibilityOff
                        },
                        contentDescription = if (isContextActive) {
                            "نمایش من به کاربران آنلاین فعال است"
                        } else {
                            "نمایش من به کاربران آنلاین غیرفعال است"
                        },
                    )
                }
            }
        }
        // This hint sits under the labelled row in the smaller bodySmall style. Like the compact
        // hint, it switches to the sign-in message when isEnabled is false.
        Text(
            text = if (isEnabled) {
                "با روشن کردن این گزینه کاربران دیگر می‌توانند برای تماشای این عنوان در چت درخواست بدهند. این گزینه پس از ۸ ساعت خودکار خاموش می‌شود؛ پخش عنوان دیگر آن را خاموش نمی‌کند."
            } else {
                "برای پخش عمومی وارد حساب شوید."
            },
            modifier = Modifier.padding(end = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
