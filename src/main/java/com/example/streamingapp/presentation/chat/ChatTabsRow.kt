/*
 * Draws one CinematicPillTab per entry of tabs in a row with 8 dp gaps. It marks the entry equal
 * to visibleTab as selected and reports taps through onSelectTab.
 */
package com.example.streamingapp.presentation.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.example.streamingapp.presentation.theme.CinematicPillTab

@Composable
internal fun ChatTabsRow(
    tabs: List<ChatInfoTab>,
    visibleTab: ChatInfoTab,
    onSelectTab: (ChatInfoTab) -> Unit,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Pills follow the list's order, and a duplicate entry gives two pills that are selected
        // together.
        for (tab in tabs) {
            // Every ChatInfoTab constant needs a label here, since this when is an expression with
            // no else branch.
            val label = when (tab) {
                ChatInfoTab.HOME -> "\u062e\u0627\u0646\u0647"
                ChatInfoTab.ACTIVITY -> "\u0641\u0639\u0627\u0644\u06cc\u062a"
                ChatInfoTab.TO_WATCH -> "\u0628\u0631\u0627\u06cc \u062a\u0645\u0627\u0634\u0627"
                ChatInfoTab.WATCHED -> "\u062a\u0645\u0627\u0634\u0627\u0634\u062f\u0647"
                ChatInfoTab.POSTS -> "\u067e\u0633\u062a\u200c\u0647\u0627"
                ChatInfoTab.MEMBERS -> "\u0627\u0639\u0636\u0627"
            }
            // Each pill's lambda captures its own tab, and if visibleTab is missing from tabs, no
            // pill is selected.
            CinematicPillTab(
                label = label,
                selected = visibleTab == tab,
                onClick = { onSelectTab(tab) },
            )
        }
    }
}
