/*
 * Draws the profile card that summarises the user's current subscription as one lazy-list item,
 * with a symbol on the left and three stacked text lines on the right. Every line is chosen only
 * from the given UserSubscription, by its status, isLifetime flag, planName and remainingDays. The
 * card holds no state of its own and simply redraws when a new subscription is passed in.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.streamingapp.domain.model.SubscriptionStatus
import com.example.streamingapp.domain.model.UserSubscription
import com.example.streamingapp.presentation.theme.toPersianDigits

@Composable
internal fun LazyItemScope.CurrentPlanItem(subscription: UserSubscription) {
    // Modifier order matters here. The first padding is an outer margin, clip comes before
    // background so the gradient follows the rounded corners, and the last padding insets the
    // content inside the border.
    Row(
        modifier = Modifier
            .padding(horizontal = 15.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(
                Brush.horizontalGradient(listOf(Color(0xFF321B51), Color(0xFF201A30)))
            )
            .border(1.dp, Color(0xFF613484), RoundedCornerShape(16.dp))
            .padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        NeonSymbol(NeonCrown, Neon, 57.dp)
        // Weight 1 makes the text column take all the width left after the symbol and the spacing.
        Column(
            modifier = Modifier.weight(1.0f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Only ACTIVE picks the first header, and every other status shares the second.
            Text(
                if (subscription.status == SubscriptionStatus.ACTIVE) {
                    "\u0627\u0634\u062A\u0631\u0627\u06A9 \u0641\u0639\u0627\u0644 \u0634\u0645\u0627"
                } else {
                    "\u0648\u0636\u0639\u06CC\u062A \u0627\u0634\u062A\u0631\u0627\u06A9 \u0634\u0645\u0627"
                },
                color = Color(0xFFE0CEE9),
                fontSize = 12.0.sp
            )
            // A lifetime plan shows a fixed title instead of planName.
            Text(
                if (subscription.isLifetime) {
                    "\u0646\u0627\u0645\u062D\u062F\u0648\u062F"
                } else {
                    subscription.planName
                },
                fontWeight = FontWeight.Black,
                fontSize = 19.0.sp
            )
            // Status is tested before isLifetime, so a lifetime plan that is not ACTIVE shows only
            // its status label. An active, dated plan with remainingDays 12 shows 12 passed
            // through toPersianDigits, followed by the status label.
            Text(
                if (subscription.status != SubscriptionStatus.ACTIVE) {
                    subscription.status.persianLabel
                } else if (subscription.isLifetime) {
                    "\u0628\u062F\u0648\u0646 \u062A\u0627\u0631\u06CC\u062E \u0627\u0646\u0642\u0636\u0627 \u2022 \u062F\u0633\u062A\u0631\u0633\u06CC \u06F1\u06F0\u06F0\u066A \u0641\u0639\u0627\u0644"
                } else {
                    "${subscription.remainingDays.toPersianDigits()} \u0631\u0648\u0632 \u0628\u0627\u0642\u06CC\u200C\u0645\u0627\u0646\u062F\u0647 \u2022 ${
                        subscription.status.persianLabel
                    }"
                },
                color = Color(0xFFCEC2E5),
                fontSize = 12.0.sp
            )
        }
    }
}
