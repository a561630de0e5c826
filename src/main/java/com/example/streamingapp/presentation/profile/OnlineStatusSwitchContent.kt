/*
 * Shows one switch bound to the shared draft's showOnlineStatus; toggling writes a copied profile
 * back into the draft state.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.streamingapp.domain.model.social.SocialProfile

internal class OnlineStatusSwitchContent(
    private val draft: MutableState<SocialProfile>
) {
    @Composable
    operator fun ColumnScope.invoke() {
        SocialSwitch(
            label = "نمایش وضعیت آنلاین",
            checked = draft.value.showOnlineStatus,
            onChecked = remember(draft) {
                { checked: Boolean -> draft.value = draft.value.copy(showOnlineStatus = checked) }
            }
        )
    }
}
