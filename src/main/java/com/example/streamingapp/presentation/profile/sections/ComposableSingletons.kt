/*
 * Holds ready-made composable lambdas, each drawing one fixed Persian label or icon, grouped into
 * a nested object per profile card; because each is a stored val in an object, every caller reuses
 * the same lambda instance.
 */
package com.example.streamingapp.presentation.profile.sections

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {

    internal object SubscriptionRingCardKt {
        /**
         * The RowScope receiver means this can only fill a row-scoped content slot, such as a
         * button's content; the text reports a failed subscription update and offers a retry.
         */
        internal val retryUpdateLabel: @Composable RowScope.() -> Unit = {
            Text(
                "به‌روزرسانی اشتراک ناموفق بود؛ تلاش دوباره",
            )
        }
    }

    internal object ProfileHeaderSectionKt {
        /**
         * The string is the icon's content description for accessibility, and the onSurfaceVariant
         * tint follows the active theme's colors.
         */
        internal val editProfileIcon: @Composable () -> Unit = {
            Icon(
                Icons.Outlined.Edit,
                "ویرایش پروفایل",
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }

    internal object WatchHistoryTimelineCardKt {
        internal val viewAllLabel: @Composable RowScope.() -> Unit = {
            Text(
                "مشاهده همه",
                style = MaterialTheme.typography.labelMedium,
            )
        }

        /**
         * The 16 dp size is smaller than Icon's default of 24 dp, keeping the remove action
         * compact.
         */
        internal val removeFromHistoryIcon: @Composable () -> Unit = {
            Icon(
                Icons.Outlined.Close,
                "حذف از تاریخچه",
                modifier = Modifier.size(16.dp),
            )
        }
    }

    internal object BroadcastMessagesCardKt {
        /**
         * Same text and style as the watch history viewAllLabel, but kept as a separate instance owned
         * by this card.
         */
        internal val viewAllLabel: @Composable RowScope.() -> Unit = {
            Text(
                "مشاهده همه",
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }

    internal object LearningProgressCardKt {
        internal val detailsLabel: @Composable RowScope.() -> Unit = {
            Text(
                "جزئیات",
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}
