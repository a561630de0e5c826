/*
 * Draws one row of benefit tiles for a plan list. Layout direction is forced to left-to-right, so
 * the tile order stays fixed in any locale. Three tiles always show. A fourth, for chat, goes
 * third in the row when the ChatAccessPolicy allows it. Each tile takes an equal share of the
 * row's width.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FileDownload
import androidx.compose.material.icons.outlined.LocalMovies
import androidx.compose.material.icons.outlined.PeopleOutline
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.example.streamingapp.domain.model.chat.ChatAccessPolicy

@Composable
internal fun LazyItemScope.PlanBenefitsItem(policy: ChatAccessPolicy) {
    // Overriding LocalLayoutDirection here also makes everything inside each tile lay out left to
    // right, not just the Row.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        // spacedBy puts 8dp only between tiles and not at the edges, so four tiles leave 24dp of
        // gaps and three leave 16dp.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) on every tile splits the leftover width evenly. With four tiles, each
            // gets a quarter of the width after 30dp of padding and 24dp of gaps.
            BenefitTile(
                icon = Icons.Outlined.FileDownload,
                color = Color(0xFF18DE81),
                title = "دانلود",
                subtitle = "بدون محدودیت",
                modifier = Modifier.weight(1f),
            )
            BenefitTile(
                icon = Icons.Outlined.LocalMovies,
                color = Color(0xFF5381FF),
                title = "فیلم و سریال",
                subtitle = "دسترسی کامل",
                modifier = Modifier.weight(1f),
            )
            // The chat tile only appears when chat is available somewhere in the app
            if (policy.chatGloballyEnabled || policy.showChatEntry) {
                // When this tile is left out, the weights are shared over three children, so each
                // remaining tile widens to a third.
                BenefitTile(
                    icon = Icons.Outlined.PeopleOutline,
                    color = Color(0xFFFFAE38),
                    title = "گفتگو",
                    subtitle = "با کاربران",
                    modifier = Modifier.weight(1f),
                )
            }
            BenefitTile(
                icon = Icons.Outlined.StarOutline,
                color = Color(0xFFEC52B4),
                title = "محتوای اختصاصی",
                subtitle = "ویژه اعضا",
                modifier = Modifier.weight(1f),
            )
        }
    }
}
