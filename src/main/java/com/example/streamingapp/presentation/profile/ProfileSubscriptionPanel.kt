/*
 * Renders the subscription row from ProfileUiState by choosing a title and a subtitle according to
 * whether subscription data is present, active or lifetime. Both texts are recomputed from
 * uiState.value on every recomposition. A load error only changes the title when no subscription
 * object exists.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.streamingapp.domain.model.SubscriptionStatus
import com.example.streamingapp.presentation.theme.isoToJalali

// Subscription summary row: plan title, status line and a chevron.
@Composable
internal fun ProfileSubscriptionPanel(uiState: State<ProfileUiState>) {
    // Items sit 6dp apart and are vertically centred against the two-line text column.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Icon(Icons.Outlined.WorkspacePremium, null, Modifier.size(23.dp), tint = Color(0xFFFFD52A))
        // weight(1f) gives the column all remaining width, which keeps the chevron pinned at the
        // row's end however long the plan name is.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            val subscription = uiState.value.subscription
            // The error title appears only when an error is set and subscription is null. An error
            // alongside cached subscription data still shows the plan.
            val title = if (uiState.value.subscriptionError != null && subscription == null) "اطلاعات اشتراک دریافت نشد"
            else {
                val planLabel = if (subscription != null && subscription.status === SubscriptionStatus.ACTIVE) {
                    val planName = subscription.planName
                    // Adds the prefix only when planName lacks it. A name already starting with it
                    // is shown unchanged rather than doubled.
                    if (planName.startsWith("اشتراک")) planName else "اشتراک $planName"
                } else "تهیهٔ اشتراک"
                planLabel
            }
            Text(title, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // Lifetime is checked only for active subscriptions, and lifetime ones show a fixed
            // line with no end date.
            val subtitle = if ((subscription != null && subscription.status === SubscriptionStatus.ACTIVE) && subscription.isLifetime) "فعال • بدون تاریخ انقضا"
            else {
                // If isoToJalali returns null for endDate, the raw endDate string is shown
                // instead. Inactive or missing subscriptions get the generic status text.
                val statusLabel = if (subscription != null && subscription.status === SubscriptionStatus.ACTIVE) "فعال تا ${isoToJalali(subscription.endDate)?.toDisplayString() ?: subscription.endDate}"
                else "مشاهدهٔ وضعیت و پلن\u200cها"
                statusLabel
            }
            Text(subtitle, color = profileLilac, fontSize = 9.sp)
        }
        // The chevron uses the same lilac tint as the subtitle.
        Icon(Icons.Outlined.ChevronLeft, null, Modifier.size(18.dp), tint = profileLilac)
    }
}
