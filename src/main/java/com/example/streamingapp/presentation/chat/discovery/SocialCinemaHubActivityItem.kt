/*
 * Returns an index-based content lambda for the following-activity feed. Each call reads the item
 * at the index and picks one of two layouts. Items that qualify are repackaged as a
 * SocialReviewFeedItem for ReviewFeedCard. All other items become a card row with an avatar, a
 * name, one text line, an optional badge and a button that opens the review thread. All navigation
 * goes through the callbacks passed in. The index must be within items, or the lookup throws.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.example.streamingapp.R
import com.example.streamingapp.domain.model.social.FollowingActivityItem
import com.example.streamingapp.domain.model.social.SocialReviewFeedItem
import com.example.streamingapp.presentation.components.RatingBadge
import com.example.streamingapp.presentation.theme.CinematicCard
import com.example.streamingapp.presentation.theme.LuxuryDimensions
import com.example.streamingapp.presentation.theme.cinematicColors

/**
 * Social feed row of the activity list.
 *
 * Items with a review context and a non-blank body render as review cards;
 * all others render as a plain activity card.
 */
private fun socialCinemaHubActivityItem(
    items: List<FollowingActivityItem>,
    onOpenPlaylist: (String) -> Unit,
    onOpenTitle: (String?) -> Unit,
    onOpenProfile: (String) -> Unit,
    onOpenReview: (String) -> Unit
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    val context = item.context
    val body = item.body
    if (context != null && !body.isNullOrBlank()) {
        // The local context and body are used here because the check above has already proved them
        // non-null and non-blank. The review uid falls back to activityUid when subjectUid is
        // null. This branch never uses onOpenReview.
        ReviewFeedCard(
            item = SocialReviewFeedItem(
                reviewUid = item.subjectUid ?: item.activityUid,
                type = item.type,
                body = body,
                actor = item.actor,
                context = context,
                occurredAt = item.occurredAt
            ),
            onOpenPlaylist = onOpenPlaylist,
            onOpenTitle = onOpenTitle,
            onOpenProfile = onOpenProfile
        )
    } else {
        // Zero content padding lets the row set its own spacing between avatar, text and actions.
        CinematicCard(contentPadding = 0.dp) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(LuxuryDimensions.SpaceSmall)
            ) {
                SocialAvatar(
                    displayName = item.actor.displayName,
                    photoUrl = item.actor.photoUrl,
                    modifier = Modifier
                )
                // Weight 1f gives the text column all the width that is left over. Long names and
                // text are then cut off with an ellipsis, and the badge and button stay at the end
                // of the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(LuxuryDimensions.SpaceXxs)
                ) {
                    Text(
                        text = item.actor.displayName,
                        style = MaterialTheme.typography.titleSmall,
                        color = cinematicColors().textPrimary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The text is chosen in this order: a non-blank body, then summary, then the
                    // fallback string. For example, a body of "  " with a null summary shows the
                    // fallback string.
                    Text(
                        text = item.body?.takeIf { it.isNotBlank() }
                            ?: item.summary
                            ?: stringResource(R.string.social_activity_fallback),
                        style = MaterialTheme.typography.bodySmall,
                        color = cinematicColors().textSecondary,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The badge appears only for a positive engagement score. The rating is capped
                    // at 10 but the raw score is still passed, so a score of 14 gives rating 10
                    // and score 14.
                    if (item.metrics.engagementScore > 0) {
                        Spacer(modifier = Modifier.width(LuxuryDimensions.SpaceSmall))
                        RatingBadge(rating = item.metrics.engagementScore.coerceAtMost(10), score = item.metrics.engagementScore)
                    }
                    Spacer(modifier = Modifier.width(LuxuryDimensions.SpaceXs))
                    // The review target prefers subjectActivityUid, then subjectUid, then
                    // activityUid. The test tag includes activityUid, so each row's button gets
                    // its own tag.
                    OutlinedButton(
                        onClick = { onOpenReview(item.subjectActivityUid ?: item.subjectUid ?: item.activityUid) },
                        modifier = Modifier.testTag(SocialContractTags.REACTION_BUTTON_PREFIX + "activity_${item.activityUid}")
                    ) {
                        // A positive interaction count is shown as the label, so 3 shows "3". Zero
                        // or less shows the comment action string.
                        Text(
                            text = item.metrics.interactionCount.takeIf { it > 0 }?.toString()
                                ?: stringResource(R.string.review_comment_action),
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }
    }
}
