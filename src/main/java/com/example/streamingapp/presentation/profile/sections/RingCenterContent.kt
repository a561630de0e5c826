/*
 * Centre of the subscription ring: the days left in large type over a small caption, or an
 * infinity sign for a lifetime plan.
 */
package com.example.streamingapp.presentation.profile.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import com.example.streamingapp.domain.model.UserSubscription
import com.example.streamingapp.presentation.theme.toPersianDigits

@Composable
internal fun RingCenterContent(subscription: UserSubscription) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = if (subscription.isLifetime) "∞" else subscription.remainingDays.toPersianDigits(),
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            text = if (subscription.isLifetime) "دائمی" else "روز مانده",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
