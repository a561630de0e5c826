/*
 * Builds a single line of text for a discovery group: its name, then its member count passed
 * through toPersianDigits.
 */
package com.example.streamingapp.presentation.chat.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.streamingapp.domain.model.social.PublicGroupDiscovery
import com.example.streamingapp.presentation.theme.toPersianDigits

@Composable
internal fun RowScope.GroupMemberLabel(group: PublicGroupDiscovery) {
    Text("${group.name} • ${group.memberCount.toPersianDigits()} عضو")
}
