package com.example.streamingapp.presentation.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp

/**
 * Draws the label and chevron for a collapsible "deeper exploration" row. Both read one shared
 * expanded flag, so they always switch together. Nothing here changes the flag; the enclosing row
 * is responsible for toggling it.
 */
internal class IntelligenceToggleContent(
    private val intelligenceExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            if (intelligenceExpanded.value) "کاوش عمیق‌تر · نمایش کمتر" else "کاوش عمیق‌تر · نمایش بیشتر",
            modifier = Modifier.weight(1f),
            fontSize = 12.sp
        )
        // The second argument is the icon's content description for accessibility, and it flips
        // along with the icon.
        Icon(
            if (intelligenceExpanded.value) {
                Icons.Outlined.ExpandLess
            } else {
                Icons.Outlined.ExpandMore
            },
            if (intelligenceExpanded.value) "بستن" else "باز کردن"
        )
    }
}
