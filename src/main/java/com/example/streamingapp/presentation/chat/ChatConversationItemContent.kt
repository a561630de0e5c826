/*
 * Adds one lazy-list row for each incoming watch request. Each row is a rounded card that shows
 * the requester's avatar and display name next to Accept and Decline buttons. Each row reads its
 * request from the list by index. Content types come from ChatConversationItemsDefault3 wrapping
 * ChatConversationItemsDefault1, which gives null for every index, so all rows share one type.
 * Both buttons hand the same request object to PublicWatchSessionController.respondToWatchRequest
 * and differ only in the boolean flag.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.streamingapp.domain.model.social.IncomingWatchRequest
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.player.PublicWatchSessionController

/**
 * One card per incoming watch request, with buttons to accept or decline it.
 */
internal fun LazyListScope.chatConversationItemContent(
    items: List<IncomingWatchRequest>,
    publicWatchController: PublicWatchSessionController
) {
    // No key is given, so rows are identified by position. The content-type function maps each
    // index to its item and then to null.
    items(
        count = items.size,
        contentType = ChatConversationItemsDefault3(ChatConversationItemsDefault1, items)
    ) { index ->
        val request = items[index]
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = Color(0xF0182135),
            tonalElevation = 8.dp
        ) {
            Row(
                modifier = Modifier.padding(10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                MovieBoxImage(
                    request.requester.publicUid,
                    request.requester.displayName,
                    Modifier.size(34.dp).clip(CircleShape),
                    imageUrl = request.requester.avatarUrl
                )
                // Weight 1f gives the name the leftover width in the row, which pushes the two
                // buttons to the end.
                Text(
                    request.requester.displayName,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold
                )
                // The Accept button passes true, and the Decline button below passes false with
                // the same request object.
                TextButton(onClick = { publicWatchController.respondToWatchRequest(request, true) }) {
                    Text("Accept")
                }
                TextButton(onClick = { publicWatchController.respondToWatchRequest(request, false) }) {
                    Text("Decline")
                }
            }
        }
    }
}
