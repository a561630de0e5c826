/*
 * Supplies a row's content for an incoming follow request: the requester's display name as plain
 * Text in the default style.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.example.streamingapp.domain.model.social.IncomingFollowRequest

internal class FollowRequestNameLabel(
    private val request: IncomingFollowRequest,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(request.displayName)
    }
}
