/*
 * The main tabs as a side rail, for the wide layout: one entry per BottomNavItem with its icon,
 * label and unread badge, the current route selected, and the item's own colour when it has one.
 */
package com.example.streamingapp.presentation.screens

import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.streamingapp.presentation.theme.CinematicPalette
import com.example.streamingapp.presentation.theme.toPersianDigits

@Composable
fun CinematicNavigationRail(
    items: List<BottomNavItem>,
    currentRoute: String?,
    onSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    NavigationRail(modifier = modifier, containerColor = CinematicPalette.surface) {
        items.forEach { item ->
            NavigationRailItem(
                selected = item.route == currentRoute,
                onClick = { onSelected(item.route) },
                icon = {
                    BadgedBox(badge = { if (item.badgeCount > 0) Badge { Text(item.badgeCount.toPersianDigits()) } }) {
                        Icon(item.icon, contentDescription = item.label)
                    }
                },
                label = { Text(item.label) },
                colors = NavigationRailItemDefaults.colors(
                    selectedIconColor = item.selectedColor ?: CinematicPalette.accentLight,
                    selectedTextColor = item.selectedColor ?: CinematicPalette.accentLight,
                ),
            )
        }
    }
}
