/*
 * Renders one row of a lazy list of friend requests, found by index in a list captured at
 * construction. Each call reads the shared UI state and the received flag, asks the view model to
 * ensure the requester's profile, then draws either a tappable summary card for a received request
 * or a sent-request card whose actions go back to the view model.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.chat.FriendRequest
import com.example.streamingapp.presentation.components.MovieBoxImage
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors

class ChatRequestsItemContent(
    private val items: List<FriendRequest>,
    private val stateDelegate: State<FriendRequestsUiState>,
    private val viewModel: FriendRequestsViewModel,
    private val receivedDelegate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val state by stateDelegate
        val received by receivedDelegate
        // The index must be in range for items, which is fixed at construction, so it has to be
        // the same list the lazy list was built from or this throws.
        val request = items[index]
        val userId = request.user.publicUid
        val loading = state.isLoading
        // Keyed on the user id and the loading flag, so the effect restarts when the row shows
        // another user or loading toggles; it passes the state read in that composition.
        LaunchedEffect(userId, loading) {
            viewModel.loadRelationship(userId)
        }
        // received comes from shared mutable state, so changing it recomposes every row into the
        // other layout.
        if (received) {
            // Compact card prompting the user to review the request
            OutlinedCard(
                onClick = { viewModel.selectIncoming(request.publicUid) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    MovieBoxImage(
                        request.user.publicUid,
                        request.user.displayName,
                        Modifier.size(52.dp).clip(CircleShape),
                        remoteUrl = request.user.avatarUrl,
                    )
                    Text(
                        text = request.user.displayName,
                        modifier = Modifier.weight(1f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Text(
                        text = "بررسی درخواست",
                        color = LocalMovieBoxColors.current.socialAccent,
                    )
                }
            }
        } else {
            // busy holds two kinds of id: the user's id marks a follow in progress, and the
            // request's own id marks a cancel in progress. profile is null while the map has no
            // entry for that user.
            SentChatRequestCard(
                request = request,
                profile = state.profiles[request.user.publicUid],
                followBusy = request.user.publicUid in state.busy,
                cancelBusy = request.publicUid in state.busy,
                onFollow = { viewModel.follow(request.user.publicUid) },
                onCancel = { viewModel.cancelSent(request.publicUid) },
            )
        }
    }
}
