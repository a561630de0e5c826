/*
 * Draws one row of a lazy list of incoming follow requests. The row index selects a request, which
 * is shown inside a CinematicCard with zero padding, and the card content receives both callbacks.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.social.IncomingFollowRequest
import com.example.streamingapp.presentation.theme.CinematicCard

private class CinemaHubRequestItem4(
    private val items: List<IncomingFollowRequest>,
    private val onOpenProfile: (String) -> Unit,
    private val onReviewFollowRequest: (IncomingFollowRequest, Boolean) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            // The index must be within items, because an out-of-range index throws.
            val request = items[index]
            CinematicCard(contentPadding = 0.dp) {
                // The card content, not this row, decides when to call onReviewFollowRequest and
                // which Boolean to pass with the request.
                CinemaHubRequestCardContent(
                    request = request,
                    onOpenProfile = onOpenProfile,
                    onReviewFollowRequest = onReviewFollowRequest
                )
            }
        }
}
