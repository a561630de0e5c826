/*
 * Renders a row under a playlist's details: five star buttons that fill the leftover width, then a
 * send button for a comment draft. The caller owns the draft text and the in-flight flag as
 * MutableState. This row reads them to decide what is enabled and which labels to show. It writes
 * them before and after each send.
 */
package com.example.streamingapp.presentation.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.SocialPlaylistDetail
import com.example.streamingapp.presentation.components.CinemaSendIcon

/**
 * onSend must always call its completion callback, or sending stays true and every control in the
 * row stays disabled.
 */
internal class PlaylistCommentRowContent(
    private val playlist: SocialPlaylistDetail,
    private val body: MutableState<String>,
    private val onRate: (Int) -> Unit,
    private val sending: MutableState<Boolean>,
    private val onSend: (String, (Boolean) -> Unit) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                (1..5).forEach { value ->
                    val canRate = !sending.value && canRateOrReactToPlaylist(playlist.visibility)
                    // canRate depends only on sending and the visibility check, so all five stars
                    // are enabled or disabled together.
                    IconButton(
                        onClick = { onRate(value) },
                        modifier = Modifier.size(34.dp),
                        enabled = canRate,
                    ) {
                        // A null myRating counts as 0, so every star shows as an outline. With
                        // myRating 3, stars 1–3 are filled amber and stars 4–5 are grey outlines.
                        Icon(
                            imageVector = if (value <= (playlist.myRating ?: 0)) Icons.Filled.Star else Icons.Filled.StarBorder,
                            contentDescription = "$value ستاره",
                            modifier = Modifier.size(25.dp),
                            tint = Color(if (value <= (playlist.myRating ?: 0)) 0xFFFFB62B else 0xFF73738D),
                        )
                    }
                }
            }
            // A null commentsEnabled counts as enabled, so only an explicit false hides the
            // button.
            if (playlist.commentsEnabled != false) {
                // Setting sending before onSend blocks a second tap while the first send is
                // pending. The draft is trimmed before sending, and blank drafts never enable the
                // button.
                Button(
                    onClick = {
                        sending.value = true
                        onSend(body.value.trim()) { ok ->
                            sending.value = false
                            // A failed send keeps the draft so it can be sent again.
                            if (ok) body.value = ""
                        }
                    },
                    enabled = !sending.value && body.value.isNotBlank(),
                ) {
                    // While sending, the icon and its spacer are dropped and only the in-progress
                    // label shows.
                    if (!sending.value) {
                        Icon(
                            imageVector = CinemaSendIcon,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                        )
                        Spacer(Modifier.width(5.dp))
                    }
                    Text(if (sending.value) "در حال ثبت…" else "ارسال")
                }
            }
        }
    }
}
