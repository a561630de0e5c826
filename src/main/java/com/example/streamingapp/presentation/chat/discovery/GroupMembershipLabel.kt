/*
 * Button label content whose text depends on the group's membership state: one fixed string when
 * it equals exactly "member", and the other string for any other value, including different
 * casing.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.PublicGroupDiscovery

class GroupMembershipLabel(
    private val group: PublicGroupDiscovery
) {
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        Text(if (group.membershipState == "member") "ورود به گفتگو" else "عضویت")
    }
}
