/*
 * Draws one privacy policy section as a collapsible, full-width NeonPanel inside a lazy list. The
 * expanded flag is held in saveable state. The panel's toggle callback flips that flag, and
 * PolicySectionContent also receives it, along with the section, its index and a fixed list of
 * icons.
 */
package com.example.streamingapp.presentation.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Cookie
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.Sync
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier

import com.example.streamingapp.domain.model.PrivacyPolicySection

internal class PolicySectionItem(private val items: List<PrivacyPolicySection>) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val section = items[index]
        // The flag is keyed by section.key, so it survives recreation and stays with the section
        // rather than its position. Indexes 0 and 1 start expanded, and index 2 onward starts
        // collapsed.
        val expanded = rememberSaveable(section.key) { mutableStateOf(index < 2) }
        // The same seven icons, always in this order, are rebuilt on every composition and passed
        // as a whole list together with the index.
        val icons =
            listOf(
                Icons.Outlined.Person,
                Icons.Outlined.Settings,
                Icons.Outlined.Share,
                Icons.Outlined.Shield,
                Icons.Outlined.Tune,
                Icons.Outlined.Cookie,
                Icons.Outlined.Sync,
            )

        NeonPanel(
            modifier = Modifier.fillMaxWidth(),
            expanded = expanded.value,
            onToggleExpanded = { expanded.value = !expanded.value },
            content = {
                PolicySectionContent(section, icons, index, expanded)
            },
        )
    }
}
