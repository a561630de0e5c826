/*
 * Lays out the two actions of a sent request card side by side: a follow button and a cancel
 * button. Each button gets half the row width through weight(1f) and a minimum height of 48 dp.
 * Each also gets a test tag built from the request's publicUid, so tests can find the buttons for
 * one specific request.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.chat.FriendRequest
import com.example.streamingapp.domain.model.social.CanonicalSocialProfile

@Composable
private fun SentChatRequestCardActions(
    profile: CanonicalSocialProfile?,
    followBusy: Boolean,
    request: FriendRequest,
    onFollow: () -> Unit,
    cancelBusy: Boolean,
    onCancel: () -> Unit,
) = Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(10.dp),
    verticalAlignment = Alignment.Top,
) {
    // profile and followBusy are passed unchanged to RequestFollowButton, which receives the
    // tagged modifier and onFollow.
    RequestFollowButton(profile, followBusy, Modifier.weight(1f).heightIn(min = 48.dp).testTag("sent-request-follow-${request.publicUid}"), onFollow)
    // Disabled while cancelBusy is true, so onCancel cannot fire again during that time.
    OutlinedButton(
        onClick = onCancel,
        modifier = Modifier.weight(1f).heightIn(min = 48.dp).testTag("sent-request-cancel-${request.publicUid}"),
        enabled = !cancelBusy,
        shape = RoundedCornerShape(14.dp),
    ) { SentChatRequestButtonText("Cancel request") }
}
