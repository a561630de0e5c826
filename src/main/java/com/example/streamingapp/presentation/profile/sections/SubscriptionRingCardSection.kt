/*
 * Renders one tappable card that summarises the user's subscription in one of three states: a load
 * failure with no data, no subscription, or a progress ring for an existing one. The state is
 * chosen from the nullable subscription together with the optional loadError, so the caller can
 * keep passing old data while a reload fails. In the ring state, a progress fraction and a colour
 * are worked out from status, the lifetime flag and the day counts, then passed to RingChart,
 * which draws RingCenterContent in its centre.
 */
package com.example.streamingapp.presentation.profile.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.SubscriptionStatus
import com.example.streamingapp.domain.model.UserSubscription
import com.example.streamingapp.presentation.profile.charts.RingChart
import com.example.streamingapp.presentation.theme.CinematicCard
import com.example.streamingapp.presentation.theme.CinematicButton
import com.example.streamingapp.presentation.theme.LocalMovieBoxColors
import com.example.streamingapp.presentation.theme.isoToJalali

/**
 * Tapping anywhere on the card, or the button in the no-subscription state, calls onTap. onRetry
 * is only reachable when loadError is non-null, and it defaults to a no-op.
 */
@Composable
fun SubscriptionRingCard(
    subscription: UserSubscription?,
    onTap: () -> Unit,
    modifier: Modifier = Modifier,
    loadError: String? = null,
    onRetry: () -> Unit = {},
) {
    val colors = LocalMovieBoxColors.current
    // contentPadding is zero because the inner Column adds its own 20.dp padding, which avoids
    // doubling the inset.
    CinematicCard(
        modifier = modifier.fillMaxWidth(),
        onClick = onTap,
        contentPadding = 0.dp,
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The full error view replaces everything only when there is no subscription to show.
            // With a subscription present, the error drops to the small retry button at the bottom
            // of the ring view.
            if (loadError != null && subscription == null) {
                Text(
                    text = loadError,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(12.dp))
                CinematicButton(
                    label = "\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647",
                    onClick = onRetry,
                )
            } else if (subscription == null || subscription.status == SubscriptionStatus.NONE) {
                // A null subscription and status NONE render the same message. Both route their
                // button to onTap, not onRetry.
                Text(
                    text = "\u0627\u0634\u062a\u0631\u0627\u06a9 \u0646\u062f\u0627\u0631\u06cc\u062f",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(12.dp))
                CinematicButton(
                    label = "\u062a\u0647\u06cc\u0647 \u0627\u0634\u062a\u0631\u0627\u06a9",
                    onClick = onTap,
                )
            } else {
                // The fraction is remainingDays over totalDays, converted to float first so
                // integer division cannot collapse it to 0. For example, 45 remaining of 90 gives
                // 0.5. Any status other than ACTIVE, or a totalDays of zero or less, gives an
                // empty ring. Lifetime subscriptions always get a full ring.
                val progress = when {
                    subscription.status != SubscriptionStatus.ACTIVE -> 0f
                    subscription.isLifetime -> 1f
                    subscription.totalDays > 0 ->
                        subscription.remainingDays.toFloat() / subscription.totalDays
                    else -> 0f
                }
                // Thresholds are strict: 6 days remaining is error, 7 to 29 is warning, and 30 or
                // more is success. Inactive subscriptions are greyed out whatever their day count.
                val ringColor = when {
                    subscription.status != SubscriptionStatus.ACTIVE -> colors.onSurfaceVariant
                    subscription.isLifetime -> colors.success
                    subscription.remainingDays < 7 -> colors.error
                    subscription.remainingDays < 30 -> colors.warning
                    else -> colors.success
                }

                RingChart(
                    progress = progress,
                    trackColor = MaterialTheme.colorScheme.surfaceVariant,
                    progressColor = ringColor,
                    strokeWidth = 14.dp,
                    size = 140.dp,
                ) {
                    RingCenterContent(subscription = subscription)
                }

                Spacer(Modifier.height(12.dp))

                Text(
                    text = subscription.planName,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface,
                )

                Spacer(Modifier.height(4.dp))

                // When isoToJalali returns null, the raw endDate string is shown instead.
                val jalaliEnd = isoToJalali(subscription.endDate)
                // Lifetime subscriptions show fixed text rather than an end date, although the
                // conversion above still runs.
                Text(
                    text = if (subscription.isLifetime) {
                        "\u0628\u062f\u0648\u0646 \u062a\u0627\u0631\u06cc\u062e \u0627\u0646\u0642\u0636\u0627 \u2022 \u06f1\u06f0\u06f0\u066a"
                    } else {
                        "\u062a\u0627 ${jalaliEnd?.toDisplayString() ?: subscription.endDate}"
                    },
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                if (loadError != null) {
                    // Uses the same label as the error-state button, but here it is drawn as a
                    // lighter TextButton beneath the existing data.
                    TextButton(onClick = onRetry) { Text("\u062a\u0644\u0627\u0634 \u062f\u0648\u0628\u0627\u0631\u0647") }
                }
            }
        }
    }
}

@Preview
@Composable
private fun SubscriptionRingCardPreview() {
    // The subscription is built positionally with ACTIVE status, so the preview exercises the ring
    // branch with no load error.
    SubscriptionRingCard(
        subscription = UserSubscription(
            "gold_6m",
            "\u0627\u0634\u062a\u0631\u0627\u06a9 \u0637\u0644\u0627\u06cc\u06cc",
            "2025-12-01",
            "2026-08-01",
            SubscriptionStatus.ACTIVE,
            true,
            243,
            50,
        ),
        onTap = {},
    )
}
