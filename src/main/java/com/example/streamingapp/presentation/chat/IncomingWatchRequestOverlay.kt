/*
 * Renders an incoming shared-watch request as a floating rounded card with the requester's avatar,
 * a prompt naming them, and accept and reject buttons. The composable holds no state: it only
 * reads the request and forwards taps to the caller's callbacks, so hiding the card after a choice
 * is up to the caller.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.IncomingWatchRequest
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

@Composable
fun IncomingWatchRequestOverlay(
    request: IncomingWatchRequest,
    onAccept: () -> Unit,
    onReject: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The nearly opaque elevated color at alpha 0.96, together with the tonal and shadow
    // elevation, sets the card apart from whatever lies beneath it.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = LocalMovieBoxColors.current.surfaceElevated.copy(alpha = 0.96f),
        tonalElevation = 10.dp,
        shadowElevation = 10.dp
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // publicUid is passed as the image title, while displayName feeds the accessibility
            // description, and the 44dp circle clip makes the avatar round.
            MovieBoxImage(
                stableKey = request.requester.publicUid,
                title = "تصویر ${request.requester.displayName}",
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape),
                remoteUrl = request.requester.avatarUrl
            )
            // weight(1f) gives the prompt the remaining row width, so both buttons keep their
            // place at the end.
            Text(
                text = "درخواست تماشای مشترک از ${request.requester.displayName}",
                modifier = Modifier.weight(1f)
            )
            TextButton(onClick = onAccept) { Text("قبول") }
            TextButton(onClick = onReject) { Text("رد") }
        }
    }
}
